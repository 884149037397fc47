/*
 * A DatePicker that validates as a time and emits an AnyTime picker script showing only hours,
 * minutes and AM/PM instead of a date.
 */
package net.raldarel.common.html;

import org.apache.log4j.Logger;

public class TimePicker extends DatePicker {
	
	private static Logger log = Logger.getLogger(TimePicker.class);

	public TimePicker(String name, String label, boolean required, String doesNotExistError, String invalidError) {
		super(name, label, required, Validation.TIME, doesNotExistError, invalidError);
	}
	
	public TimePicker(String name, String label, boolean required, String doesNotExistError, String invalidError, int width) {
		super(name, label, required, Validation.TIME, doesNotExistError, invalidError, width);
	}

	@Override
	protected String getAnyTimeScript(Object value) {
		// Whether the popup opens below the field comes from isForceBelow() and is written into
		// the options as a quoted string.
		String forceBelow = isForceBelow() ? ", forcebelow: \"true\"" : ", forcebelow: \"false\"";
		String setField = "";
		String resetField = "";
		
		// The picker attaches to the element whose id is the field name.
		return "<script>" + setField + "AnyTime.picker( \"" + getName() + 
			   "\",{ format: \"%h:%i %p\"" + forceBelow + "} );" + resetField + "</script>";
			   		
	}
}
