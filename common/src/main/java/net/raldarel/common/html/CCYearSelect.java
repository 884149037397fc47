/*
 * A select element for a year, offering a blank option followed by the current year and the next
 * seven, each year used as both key and label. Every constructor forwards its arguments to Select,
 * using Validation.STRING where no validation is given, and then fills labelValues once. The year
 * list is therefore fixed when the object is built, not when it is rendered.
 */
package net.raldarel.common.html;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class CCYearSelect extends Select{

	private Map<String, String> labelValues;
	
	public CCYearSelect(String name, String label, boolean required) {
		super(name, label, required, Validation.STRING, "*Please select an option", "");
		this.labelValues =  initializePossibleValues();
	}

	public CCYearSelect(String name, String label, boolean required,
			String doesNotExistError, String invalidError) {
		super(name, label, required, Validation.STRING, doesNotExistError, invalidError);
		this.labelValues =  initializePossibleValues();
	}
	
	public CCYearSelect(String name, String label, boolean required,
			Validation validation, String doesNotExistError, String invalidError) {
		super(name, label, required, validation, doesNotExistError, invalidError);
		this.labelValues =  initializePossibleValues();
	}
	
	public CCYearSelect(String name, String label, boolean required,
			String doesNotExistError, String invalidError, int width) {
		super(name, label, required, Validation.STRING, doesNotExistError, invalidError, width);
		this.labelValues =  initializePossibleValues();
	}	
	public CCYearSelect(String name, String label, boolean required,
			Validation validation, String doesNotExistError, String invalidError, int width) {
		super(name, label, required, validation, doesNotExistError, invalidError, width);
		this.labelValues =  initializePossibleValues();
	}
	
	@Override
	public Map<String, String> getPossibleValues() {
        // Falls back to an empty ordered map when labelValues is null, so callers never get null.
        if (this.labelValues == null) {
        	this.labelValues = new LinkedHashMap<String, String>();
        }
        return this.labelValues;
    }
	
    public Map<String, String> initializePossibleValues() {
        Map<String, String> values = new LinkedHashMap<String, String>();
        DateTime date = new DateTime();
        // The empty key is inserted first into the LinkedHashMap, so the blank choice comes before
        // the years.
        values.put("", "");
        // Eight passes: if the current year is Y, the keys are "", then Y through Y+7, in that
        // order.
        for (int i = 0; i< 8; i++) {
            values.put(new StringBuilder().append(date.getYear()).toString(), new StringBuilder().append(date.getYear()).toString());
            date = date.plusYears(1);
        }
        return values;
    }	
}
