/*
 * Wraps the Google Maps geocoding, distance matrix and static map web services, and adds two
 * helpers that need no network: haversine distance and street-name abbreviation. Each service call
 * builds a parameter map that includes the shared API key and fetches it through HttpUtil. The
 * JSON responses are wrapped in a "response" root object so that XStream with the Jettison driver
 * can bind them to the google data classes. Geocode results then feed getType, getZipCode and
 * getCounty, which pull named address components, while getCoordinates chains geoCodeAddress into
 * a latitude/longitude pair.
 */
package net.raldarel.common.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

import java.util.HashMap;
import java.util.Map;

import net.raldarel.common.ValidationUtility;
import net.raldarel.common.data.ImageWrapper;
import net.raldarel.common.data.google.AccessPoints;
import net.raldarel.common.data.google.AddressComponents;
import net.raldarel.common.data.google.Distance;
import net.raldarel.common.data.google.DistanceMatrixElement;
import net.raldarel.common.data.google.DistanceMatrixResponse;
import net.raldarel.common.data.google.DistanceMatrixRow;
import net.raldarel.common.data.google.Duration;
import net.raldarel.common.data.google.GeoCodeResponse;
import net.raldarel.common.data.google.GeoCodeResults;
import net.raldarel.common.data.google.Geometry;
import net.raldarel.common.data.google.Location;
import net.raldarel.common.data.google.PlusCode;

import org.apache.log4j.Logger;

public class MapUtility {
    /**
     * Mean Earth radius in kilometres; the haversine central angle, in radians, is multiplied by
     * it to get a surface distance.
     */
    private static final int EARTH_RADIUS_KM    = 6371;
    /**
     * Applied only when the caller asks for miles; the kilometre result is multiplied by it.
     */
    private static final double MILES_PER_KM    = .621371;

    /**
     * Read once when the class is initialized and sent as the key parameter by all three service
     * calls.
     */
    private static final String GOOGLE_MAPS_API_KEY = PasswordManager.getInstance().getGoogleMapsAPIKey();

    /**
     * Compared by getType against the first entry of each address component's types array;
     * getCounty searches for this level-2 administrative area.
     */
    private static final String GOOGLE_COUNTY_TYPE = "administrative_area_level_2";
    /**
     * Used by getZipCode to find the postal code component.
     */
    private static final String GOOGLE_ZIP_CODE_TYPE = "postal_code";

    private static Logger log = Logger.getLogger(MapUtility.class);

    /**
     * System property naming the maps service's base address (scheme, host and port), in place of
     * the Google address each call names.
     */
    public static final String MAPS_BASE_URL_PROPERTY = "net.raldarel.maps.baseUrl";

    /**
     * Geocodes a free-text address. The base URL property is read on every call, so setting it
     * later redirects later calls. Returns null when binding the response throws.
     */
    public static GeoCodeResponse geoCodeAddress(String address) {
        String apiUrl = System.getProperty(MAPS_BASE_URL_PROPERTY, "https://maps.googleapis.com") + "/maps/api/geocode/json";
        Map<String,String> nvps = new HashMap<String,String>();
        GeoCodeResponse response = null;

        // Add the parameters we need to execute the call
        nvps.put("sensor", "false");
        nvps.put("address", address);
        nvps.put("key", GOOGLE_MAPS_API_KEY);

        // The raw JSON body; it is wrapped in a root object before XStream sees it.
        String json = HttpUtil.getWebPage(apiUrl, nvps);

        // We need to wrap our xml in a root node to be valid
        json = "{\"response\" : " + json + "}";

        // A fresh XStream is built per call; each alias ties a JSON key to the class its value
        // should bind to.
        XStream xstream = new XStream(new JettisonMappedXmlDriver());
        // Matches the "response" key added by the wrapping above, so the root object binds to
        // GeoCodeResponse.
        xstream.alias("response", GeoCodeResponse.class);
        xstream.alias("formatted_address", String.class);
        xstream.alias("address_components", AddressComponents.class);
        xstream.alias("geometry", Geometry.class);
        xstream.alias("long_name", String.class);
        xstream.alias("short_name", String.class);
        xstream.alias("plus_code", PlusCode.class);
        xstream.alias("access_points", AccessPoints.class);
        xstream.alias("access_point_type", String.class);
        xstream.alias("place_id", String.class);
        xstream.alias("segment_position", Double.class);
        xstream.alias("location", Location.class);
        xstream.alias("lat", Double.class);
        xstream.alias("lng", Double.class);

        // Implicit arrays let a JSON array bind to an array field of the same name. "types" occurs
        // both on address components and on whole results, so it is registered for both classes.
        xstream.addImplicitArray(AddressComponents.class, "types", String.class);
        xstream.addImplicitArray(GeoCodeResults.class, "types", String.class);
        xstream.addImplicitArray(GeoCodeResults.class, "postcode_localities", String.class);
        xstream.addImplicitArray(GeoCodeResponse.class, "results", GeoCodeResults.class);
        xstream.addImplicitArray(GeoCodeResults.class,  "address_components",     AddressComponents.class);
        xstream.addImplicitArray(GeoCodeResults.class, "access_points", AccessPoints.class);

        // Any binding failure is logged and swallowed, leaving response null; callers must check
        // for null, as getCoordinates does.
        try {

            // Take our api response and convert it to an object
            response = (GeoCodeResponse)xstream.fromXML(json);
        }
        catch (Exception e) {
            log.error(e,e);
        }

        return response;
    }

    /**
     * Requests the distance matrix between the origins and destinations strings, which are passed
     * through unchanged. Unlike geoCodeAddress, binding exceptions propagate to the caller rather
     * than being logged.
     */
    public static DistanceMatrixResponse getDistanceMatrix(String origins, String destinations) {
        String apiUrl = System.getProperty(MAPS_BASE_URL_PROPERTY, "https://maps.googleapis.com") + "/maps/api/distancematrix/json";
        Map<String,String> nvps = new HashMap<String,String>();

        // Add the parameters we need to execute the call
        nvps.put("sensor", "false");
        // The imperial units setting asks the service to express distance text in miles and feet.
        nvps.put("units", "imperial");
        nvps.put("origins", origins);
        nvps.put("destinations", destinations);
        nvps.put("key", GOOGLE_MAPS_API_KEY);
        String json = HttpUtil.getWebPage(apiUrl, nvps);

        // We need to wrap our xml in a root node to be valid
        json = "{\"response\" : " + json + "}";
        // Logs the whole wrapped response at info level on every call.
        log.info(json);
        XStream xstream = new XStream(new JettisonMappedXmlDriver());
        xstream.alias("response", DistanceMatrixResponse.class);
        xstream.alias("distance", Distance.class);
        xstream.alias("duration", Duration.class);
        xstream.alias("status", String.class);

        // The address lists and rows are top-level arrays; each row holds an elements array with
        // one element per destination.
        xstream.addImplicitArray(DistanceMatrixResponse.class, "origin_addresses", String.class);
        xstream.addImplicitArray(DistanceMatrixResponse.class, "destination_addresses", String.class);
        xstream.addImplicitArray(DistanceMatrixResponse.class, "rows", DistanceMatrixRow.class);
        xstream.addImplicitArray(DistanceMatrixRow.class, "elements", DistanceMatrixElement.class);

        // Take our api response and convert it to an object
        return (DistanceMatrixResponse)xstream.fromXML(json);
    }

    // Haversine distance, in kilometers or miles depending on inKM
    public static double getDistanceFromCoordinates(double lat1, double lon1, double lat2, double lon2, boolean inKM) {
        // The deltas are taken while the inputs are still in degrees, before the latitudes are
        // converted below.
        double dLat = Math.toRadians(lat2-lat1);
        double dLon = Math.toRadians(lon2-lon1);

        // Math.cos needs radians, so the latitudes are converted only after the deltas are
        // computed from the degree values.
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1) * Math.cos(lat2);
        // atan2 of sqrt(a) and sqrt(1-a) gives half the central angle, which is then doubled.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        double distance = EARTH_RADIUS_KM * c;

        distance = (inKM) ? distance : distance * MILES_PER_KM;

        return distance;
    }

    /**
     * Replaces recognized directional and street-type words with fixed abbreviations,
     * case-insensitively, and returns null for null input. A trailing space is appended so the
     * last word can match the whitespace-bounded pattern. No leading space is added, so a word at
     * the very start is left as written. Example: "123 Main street" becomes "123 Main street ", "
     * street " is replaced by " St ", and trimming gives "123 Main St".
     */
    public static String normalizeStreet(String street) {
        if (street == null) return null;
        String normalizedStreet = street + " ";
        Map<String, String> normalizationMap = getStreetNormalizationMap();

        for (Map.Entry<String, String> nameValuePair : normalizationMap.entrySet()) {
            // Dots in a key are escaped as [.] so "st." matches a literal period rather than any
            // character. (?i) makes the match case-insensitive. Every key is surrounded by \s, so
            // only whole words match.
            String regex = "(?i)\\s"+nameValuePair.getKey().replace(".", "[.]")+"\\s";
            // The replacement keeps a space on each side, so the words around it stay separated.
            normalizedStreet = normalizedStreet.replaceAll(regex, " "+nameValuePair.getValue()+" ");
        }

        // Removes the padding space and any spaces left at the ends by replacements.
        return normalizedStreet.trim();
    }

    /**
     * Builds a new map on every call. Keys are lowercase spellings, abbreviations or dotted
     * variants, and several keys share each standard form. Matching is case-insensitive, so the
     * case of a key does not matter.
     */
    private static Map<String,String> getStreetNormalizationMap () {
        Map<String,String> normalizationMap = new HashMap<>();

        // Cardinal Direction
        normalizationMap.put("south", "S");
        normalizationMap.put("s", "S");
        normalizationMap.put("s.", "S");
        normalizationMap.put("south east", "SE");
        normalizationMap.put("southeast", "SE");
        normalizationMap.put("s.e.", "SE");
        normalizationMap.put("se", "SE");
        normalizationMap.put("s.e", "SE");
        normalizationMap.put("se.", "SE");
        normalizationMap.put("south west", "SW");
        normalizationMap.put("southwest", "SW");
        normalizationMap.put("s.w.", "SW");
        normalizationMap.put("sw", "SW");
        normalizationMap.put("s.w", "SW");
        normalizationMap.put("sw.", "SW");
        normalizationMap.put("north", "N");
        normalizationMap.put("n.", "N");
        normalizationMap.put("n", "N");
        normalizationMap.put("north east", "NE");
        normalizationMap.put("northeast", "NE");
        normalizationMap.put("n.e.", "NE");
        normalizationMap.put("ne", "NE");
        normalizationMap.put("n.e", "NE");
        normalizationMap.put("ne.", "NE");
        normalizationMap.put("north west", "NW");
        normalizationMap.put("northwest", "NW");
        normalizationMap.put("n.w.", "NW");
        normalizationMap.put("nw", "NW");
        normalizationMap.put("n.w", "NW");
        normalizationMap.put("nw.", "NW");

        normalizationMap.put("west", "W");
        normalizationMap.put("w.", "W");
        normalizationMap.put("w", "W");
        normalizationMap.put("east", "E");
        normalizationMap.put("e.", "E");
        normalizationMap.put("e", "E");

        // Street Type
        normalizationMap.put("avenue", "Ave");
        normalizationMap.put("ave", "Ave");
        normalizationMap.put("av", "Ave");
        normalizationMap.put("aven", "Ave");
        normalizationMap.put("avenu", "Ave");
        normalizationMap.put("avnue", "Ave");
        normalizationMap.put("ave.", "Ave");
        normalizationMap.put("boulevard", "Blvd");
        normalizationMap.put("blvd", "Blvd");
        normalizationMap.put("bv", "Blvd");
        normalizationMap.put("boul", "Blvd");
        normalizationMap.put("boulv", "Blvd");
        normalizationMap.put("blvd.", "Blvd");
        normalizationMap.put("cir", "Cir");
        normalizationMap.put("circ", "Cir");
        normalizationMap.put("circl", "Cir");
        normalizationMap.put("circle", "Cir");
        normalizationMap.put("crcle", "Cir");
        normalizationMap.put("cir.", "Cir");
        normalizationMap.put("court", "Ct");
        normalizationMap.put("crt", "Ct");
        normalizationMap.put("ct", "Ct");
        normalizationMap.put("ct.", "Ct");
        normalizationMap.put("cove", "Cv");
        normalizationMap.put("cv", "Cv");
        normalizationMap.put("cv.", "Cv");
        normalizationMap.put("ck", "Crk");
        normalizationMap.put("cr", "Crk");
        normalizationMap.put("creek", "Crk");
        normalizationMap.put("crk", "Crk");
        normalizationMap.put("crk.", "Crk");
        normalizationMap.put("drive", "Dr");
        normalizationMap.put("drive.", "Dr");
        normalizationMap.put("driv", "Dr");
        normalizationMap.put("drv", "Dr");
        normalizationMap.put("dr", "Dr");
        normalizationMap.put("dr.", "Dr");
        normalizationMap.put("est", "Est");
        normalizationMap.put("estate", "Est");
        normalizationMap.put("est.", "Est");
        normalizationMap.put("exp", "Expy");
        normalizationMap.put("expr", "Expy");
        normalizationMap.put("express", "Expy");
        normalizationMap.put("expressway", "Expy");
        normalizationMap.put("expw", "Expy");
        normalizationMap.put("expy", "Expy");
        normalizationMap.put("expy.", "Expy");
        normalizationMap.put("fort", "Ft");
        normalizationMap.put("frt", "Ft");
        normalizationMap.put("ft", "Ft");
        normalizationMap.put("ft.", "Ft");
        normalizationMap.put("freeway", "Fwy");
        normalizationMap.put("freewy", "Fwy");
        normalizationMap.put("frway", "Fwy");
        normalizationMap.put("frwy", "Fwy");
        normalizationMap.put("fwy", "Fwy");
        normalizationMap.put("fwy.", "Fwy");
        normalizationMap.put("highway", "Hwy");
        normalizationMap.put("highwy", "Hwy");
        normalizationMap.put("hiway", "Hwy");
        normalizationMap.put("hiwy", "Hwy");
        normalizationMap.put("hway", "Hwy");
        normalizationMap.put("hwy", "Hwy");
        normalizationMap.put("hwy.", "Hwy");
        normalizationMap.put("jct", "Jct");
        normalizationMap.put("jction", "Jct");
        normalizationMap.put("jctn", "Jct");
        normalizationMap.put("junction", "Jct");
        normalizationMap.put("junctn", "Jct");
        normalizationMap.put("juncton", "Jct");
        normalizationMap.put("jct.", "Jct");
        normalizationMap.put("landing", "Lndg");
        normalizationMap.put("lndg", "Lndg");
        normalizationMap.put("lndng", "Lndg");
        normalizationMap.put("lndg.", "Lndg");
        normalizationMap.put("lane", "Ln");
        normalizationMap.put("la", "Ln");
        normalizationMap.put("ln", "Ln");
        normalizationMap.put("ln.", "Ln");
        normalizationMap.put("ldg", "Ldg");
        normalizationMap.put("ldge", "Ldg");
        normalizationMap.put("lodg", "Ldg");
        normalizationMap.put("lodge", "Ldg");
        normalizationMap.put("ldg.", "Ldg");
        normalizationMap.put("manor", "Mnr");
        normalizationMap.put("mnr", "Mnr");
        normalizationMap.put("mnr.", "Mnr");
        normalizationMap.put("mnt", "Mt");
        normalizationMap.put("mount", "Mt");
        normalizationMap.put("mt", "Mt");
        normalizationMap.put("mt.", "Mt");
        normalizationMap.put("mntain", "Mtn");
        normalizationMap.put("mntn", "Mtn");
        normalizationMap.put("mountain", "Mtn");
        normalizationMap.put("mtin", "Mtn");
        normalizationMap.put("mtn", "Mtn");
        normalizationMap.put("mtn.", "Mtn");
        normalizationMap.put("parkway", "Pkwy");
        normalizationMap.put("park way", "Pkwy");
        normalizationMap.put("parkwy", "Pkwy");
        normalizationMap.put("pkwy", "Pkwy");
        normalizationMap.put("pky", "Pkwy");
        normalizationMap.put("pkwy.", "Pkwy");
        normalizationMap.put("pl", "Pl");
        normalizationMap.put("place", "Pl");
        normalizationMap.put("pl.", "Pl");
        normalizationMap.put("plaza", "Plz");
        normalizationMap.put("plz", "Plz");
        normalizationMap.put("plza", "Plz");
        normalizationMap.put("plz.", "Plz");
        normalizationMap.put("po", "PO");
        normalizationMap.put("p.o", "PO");
        normalizationMap.put("p.o.", "PO");
        normalizationMap.put("point", "Pt");
        normalizationMap.put("pt", "Pt");
        normalizationMap.put("pt.", "Pt");
        normalizationMap.put("ridge", "Rdg");
        normalizationMap.put("rdge", "Rdg");
        normalizationMap.put("rdg", "Rdg");
        normalizationMap.put("rdg.", "Rdg");
        normalizationMap.put("road", "Rd");
        normalizationMap.put("rd", "Rd");
        normalizationMap.put("rd.", "Rd");
        normalizationMap.put("route", "Rte");
        normalizationMap.put("rte", "Rte");
        normalizationMap.put("rte.", "Rte");
        normalizationMap.put("st", "St");
        normalizationMap.put("str", "St");
        normalizationMap.put("street", "St");
        normalizationMap.put("strt", "St");
        normalizationMap.put("st.", "St");
        normalizationMap.put("saint", "St");
        normalizationMap.put("suite", "STE");
        normalizationMap.put("ste", "STE");
        normalizationMap.put("ste.", "STE");
        normalizationMap.put("smt", "Smt");
        normalizationMap.put("sumit", "Smt");
        normalizationMap.put("sumitt", "Smt");
        normalizationMap.put("summit", "Smt");
        normalizationMap.put("smt.", "Smt");
        normalizationMap.put("sq", "Sq");
        normalizationMap.put("sqr", "Sq");
        normalizationMap.put("sqre", "Sq");
        normalizationMap.put("squ", "Sq");
        normalizationMap.put("square", "Sq");
        normalizationMap.put("sq.", "Sq");
        normalizationMap.put("terrace", "Ter");
        normalizationMap.put("ter", "Ter");
        normalizationMap.put("terr", "Ter");
        normalizationMap.put("ter.", "Ter");
        normalizationMap.put("trace", "Trce");
        normalizationMap.put("trce", "Trce");
        normalizationMap.put("trce.", "Trce");
        normalizationMap.put("tr", "Trl");
        normalizationMap.put("trail", "Trl");
        normalizationMap.put("trails", "Trl");
        normalizationMap.put("trl", "Trl");
        normalizationMap.put("trls", "Trl");
        normalizationMap.put("trl.", "Trl");
        normalizationMap.put("tpk", "Tpke");
        normalizationMap.put("tpke", "Tpke");
        normalizationMap.put("trnpk", "Tpke");
        normalizationMap.put("trpk", "Tpke");
        normalizationMap.put("turnpike", "Tpke");
        normalizationMap.put("turnpk", "Tpke");
        normalizationMap.put("tpke.", "Tpke");
        normalizationMap.put("us", "U.S.");
        normalizationMap.put("u.s.", "U.S.");
        normalizationMap.put("crossing", "Xing");
        normalizationMap.put("crssing", "Xing");
        normalizationMap.put("crssng", "Xing");
        normalizationMap.put("xing", "Xing");
        normalizationMap.put("xing.", "Xing");
        normalizationMap.put("way", "Way");
        normalizationMap.put("wy", "Way");
        normalizationMap.put("wy.", "Way");

        return normalizationMap;
    }

    /**
     * Downloads a static map image of the given type, size and zoom, centred by a marker at the
     * coordinates. Returns null and logs an error when the binary fetch yields null.
     */
    public static ImageWrapper getMapImage(String latitude, String longitude, String size, String mapType, int zoom) {
        String apiUrl = System.getProperty(MAPS_BASE_URL_PROPERTY, "https://maps.googleapis.com") + "/maps/api/staticmap";
        Map<String, String> nvps = new HashMap<>();
        byte[] file = null;
        ImageWrapper imageWrapper = null;

        nvps.put("sensor", "false");
        nvps.put("size", size);
        nvps.put("maptype", mapType);
        // Marker spec: red colour, an empty label, then "lat,lng". The pipe separates the marker's
        // style fields from its location.
        nvps.put("markers", "color:red|label:|" + latitude + "," + longitude);
        nvps.put("key", GOOGLE_MAPS_API_KEY);
        // The int zoom is turned into a string by concatenation, because every parameter value is
        // a String.
        nvps.put("zoom", zoom+"");

        file = HttpUtil.getWebPageBinary(apiUrl, nvps);

        if (file != null) {
            // The image name joins the coordinates and size with pipes after a fixed prefix.
            imageWrapper = new ImageWrapper(file, "GoogleSatellite"+latitude+"|"+longitude+"|"+size);
        } else {
            log.error("Failed to pull satellite image "+latitude + " | " + longitude + " | " + size);
        }

        return imageWrapper;
    }

    /**
     * Returns the trimmed short_name of an address component whose first type equals the given
     * type, or null for a null result, null components or no match. A component only matches on
     * types[0]; other entries in its types array are ignored. The loop does not stop at a match,
     * so a later matching component with a valid short name replaces an earlier one.
     */
    public static String getType(GeoCodeResults geoCodeResult, String type) {
        String value = null;
        if (geoCodeResult == null || geoCodeResult.getAddress_components() == null) return value;

        AddressComponents[] address_components = geoCodeResult.getAddress_components();

        for (AddressComponents addressComponent : address_components) {
            if (addressComponent.getTypes() != null && addressComponent.getTypes().length > 0 && addressComponent.getTypes()[0].equals(type)) {

                // Components with a short name that fails the string check are skipped and leave
                // any earlier value in place.
                if (ValidationUtility.isValidString(addressComponent.getShort_name())) {
                    value = addressComponent.getShort_name().trim();
                }
            }
        }

        return value;
    }

    public static String getZipCode(GeoCodeResults geoCodeResult) {
        String zipCode = getType(geoCodeResult, GOOGLE_ZIP_CODE_TYPE);
        // A postal code that fails the zip-code check is reported as null rather than returned.
        zipCode = ValidationUtility.isValidZipcode(zipCode) ? zipCode : null;
        return zipCode;
    }

    public static String getCounty(GeoCodeResults geoCodeResult) {
        String county = getType(geoCodeResult, GOOGLE_COUNTY_TYPE);
        // Removes the text "County" wherever it appears and trims the rest, so "Travis County"
        // becomes "Travis". Invalid or missing values become null.
        county = ValidationUtility.isValidString(county) ? county.replace("County", "").trim() : null;
        return county;
    }

    /**
     * Geocodes the address and returns {latitude, longitude} from the first result. It only does
     * so when the response exists and its status is exactly "OK". Otherwise it logs the address
     * and returns null.
     */
    public static Double[] getCoordinates(String address) {
        GeoCodeResponse response = geoCodeAddress(address);
        Double[] coordinates = null;
        if (response != null && "OK".equals(response.getStatus())) {
            // Only the first result is used, even when the service returns several candidates.
            GeoCodeResults result = response.getResults()[0];
            Location location = result.getGeometry().getLocation();
            // Location values are unboxed into primitives here, then boxed again into the Double
            // array.
            double lat = location.getLat();
            double lng = location.getLng();
            coordinates = new Double[]{lat, lng};
        } else {
            log.error("Could not geocode address " + address);
        }
        return coordinates;
    }

}
