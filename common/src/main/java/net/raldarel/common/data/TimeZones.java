package net.raldarel.common.data;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * a utility class to map time zone codes to actual TimeZone objects
 * 
 */
public class TimeZones {
    //  The only contstant values needed since they are the mapped values
    private static final String EST = "EST";
    private static final String CST = "CST";
    private static final String MST = "MST";
    private static final String PST = "PST";
    private static final String AKST = "AKST";
    private static final String HST = "HST";
    
    /**
     * Runs at class load. The code constants above are compile-time constants, so they already
     * hold their values when this map is built.
     */
    private static Map<String, TimeZone> timeZones = getTimeZones();
    
    /** The display order of the time zone codes */
    public static final String[] TIME_ZONE_ORDER = {EST, CST, MST, PST, AKST, HST};
    
    /**
     * Looks up the the Java TimeZone based on the passed timezone
     * @param timeZone the actual mapped timezone constants
     * @return TimeZone instance (US/Eastern, etc)
     */
    public static TimeZone getTimeZones(String timeZone) {
        // Returns null for any code not in the map, including null, lowercase codes and daylight
        // forms such as "EDT".
        return timeZones.get(timeZone);
    }

    /**
     * Map the basic timezone <b>constants</b> onto real Java objects
     * 
     * @return the mapping
     */
    private static Map<String, TimeZone> getTimeZones() {
        // Each call builds a new map, but it is called only once, from the static field
        // initialiser above.
        Map<String, TimeZone> timeZones = new HashMap<String, TimeZone>();
        timeZones.put(EST, TimeZone.getTimeZone("US/Eastern"));
        timeZones.put(CST, TimeZone.getTimeZone("US/Central"));
        timeZones.put(MST,TimeZone.getTimeZone("US/Mountain"));
        timeZones.put(PST, TimeZone.getTimeZone("US/Pacific"));
        timeZones.put(AKST, TimeZone.getTimeZone("US/Alaska"));
        timeZones.put(HST, TimeZone.getTimeZone("US/Hawaii"));
        return timeZones;
    }

    /**
     * A mapping of a state code to a time zone, ever so helpful
     * 
     * @return the mapping 
     */
    public static Map<String,String> getTimezonesByState() {
        // Builds a new map on every call, so a caller may change its copy without affecting
        // others. Each state or DC maps to exactly one code. Pass that code to
        // getTimeZones(String) to get the TimeZone. An unlisted code such as a territory returns
        // null.
        Map<String,String> timezonesByState = new HashMap<String,String>();
        timezonesByState.put("AL", CST);
        timezonesByState.put("AK", AKST);
        timezonesByState.put("AZ", MST);
        timezonesByState.put("AR", CST);
        timezonesByState.put("CA", PST);
        timezonesByState.put("CO", MST);
        timezonesByState.put("CT", EST);
        timezonesByState.put("DC", EST);
        timezonesByState.put("DE", EST);
        timezonesByState.put("FL", EST);
        timezonesByState.put("GA", EST);
        timezonesByState.put("HI", HST);
        timezonesByState.put("ID", MST);
        timezonesByState.put("IL", CST);
        timezonesByState.put("IN", EST);
        timezonesByState.put("IA", CST);
        timezonesByState.put("KS", CST);
        timezonesByState.put("KY", EST);
        timezonesByState.put("LA", CST);
        timezonesByState.put("ME", EST);
        timezonesByState.put("MD", EST);
        timezonesByState.put("MA", EST);
        timezonesByState.put("MI", EST);
        timezonesByState.put("MN", CST);
        timezonesByState.put("MS", CST);
        timezonesByState.put("MO", CST);
        timezonesByState.put("MT", MST);
        timezonesByState.put("NE", CST);
        timezonesByState.put("NV", PST);
        timezonesByState.put("NH", EST);
        timezonesByState.put("NJ", EST);
        timezonesByState.put("NM", MST);
        timezonesByState.put("NY", EST);
        timezonesByState.put("NC", EST);
        timezonesByState.put("ND", CST);
        timezonesByState.put("OH", EST);
        timezonesByState.put("OK", CST);
        timezonesByState.put("OR", PST);
        timezonesByState.put("PA", EST);
        timezonesByState.put("RI", EST);
        timezonesByState.put("SC", EST);
        timezonesByState.put("SD", CST);
        timezonesByState.put("TN", CST);
        timezonesByState.put("TX", CST);
        timezonesByState.put("UT", MST);
        timezonesByState.put("VA", EST);
        timezonesByState.put("VT", EST);
        timezonesByState.put("WA", PST);
        timezonesByState.put("WV", EST);
        timezonesByState.put("WI", CST);
        timezonesByState.put("WY", MST);
        return timezonesByState;
    }

}
