package net.raldarel.common.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offers a blank entry followed by the months "01" to "12" as two-digit strings.
 */
public class CCMonthSelect  extends Select {
    private Map<String, String> labelValues;
    
    /**
     * 
     * @param name
     * @param label
     * @param required if the field is NOT required but has a value, please validate it
     */
    public CCMonthSelect(String name, String label, boolean required) {
        // Constructors that take no Validation default to Validation.STRING.
        super(name, label, required, Validation.STRING, "*Please select an option", "");
        // Every constructor rebuilds the month list, so each instance owns its own map.
        labelValues = initializePossibleValues();
    }
    
    /**
     * 
     * @param name
     * @param label
     * @param required if the field is NOT required but has a value, please validate it
     * @param doesNotExistError
     * @param invalidError
     */
    public CCMonthSelect(String name, String label, boolean required, String doesNotExistError, String invalidError) {
        super(name, label, required, Validation.STRING, doesNotExistError, invalidError);
        labelValues = initializePossibleValues();
    }
    
    /**
     * 
     * @param name
     * @param label
     * @param required if the field is NOT required but has a value, please validate it
     * @param validation
     * @param doesNotExistError
     * @param invalidError
     */
    public CCMonthSelect(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError) {
        super(name, label, required, validation, doesNotExistError, invalidError);
        labelValues = initializePossibleValues();
    }
    
    /**
     * 
     * @param name
     * @param label
     * @param required if the field is NOT required but has a value, please validate it
     * @param doesNotExistError
     * @param invalidError
     * @param width width of a field
     */
    public CCMonthSelect(String name, String label, boolean required, String doesNotExistError, String invalidError, int width) {
        super(name, label, required, Validation.STRING, doesNotExistError, invalidError, width);
        labelValues = initializePossibleValues();
    }
    
    /**
     * 
     * @param name
     * @param label
     * @param required if the field is NOT required but has a value, please validate it
     * @param validation
     * @param doesNotExistError
     * @param invalidError
     * @param width width of a field
     */
    public CCMonthSelect(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError, int width) {
        super(name, label, required, validation, doesNotExistError, invalidError, width);
        labelValues = initializePossibleValues();
    }
    
    public Map<String, String> getPossibleValues() {
        // labelValues is set in every constructor. This fallback only applies if it was later set
        // to null, and then it returns an empty map.
        if (labelValues == null) {
            labelValues = new LinkedHashMap<String,String>();
        }
        return labelValues;
    }

    public Map<String,String> initializePossibleValues() {
        Map<String,String> values = new LinkedHashMap<String,String>();
        // The blank first entry means nothing is preselected, so a required field left at this
        // choice gets the not-exists error.
        values.put("", "");
        // Keys keep the leading zero. "01" and "1" are different values, and the LinkedHashMap
        // keeps the order January to December.
        values.put("01", "01");
        values.put("02", "02");
        values.put("03", "03");
        values.put("04", "04");
        values.put("05", "05");
        values.put("06", "06");
        values.put("07", "07");
        values.put("08", "08");
        values.put("09", "09");
        values.put("10", "10");
        values.put("11", "11");
        values.put("12", "12");
        return values;
    }
}
