/*
 * Renders a text input for a date, followed by an error message or a required asterisk, and by
 * default a script that attaches the AnyTime picker to the input by its id. Constructors pass
 * Validation.DATE to Input unless one of the protected ones supplies another validation. The
 * script is left out when addScript is false or the field is read-only. forceBelow only changes
 * the option passed to the picker.
 */
package net.raldarel.common.html;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class renders an HTML text box with a pop-up calendar widget for selecting dates
 * You can set the forceBelow property to true to force the display below the text box
 * After the input element, the tag will add necessary JavaScript (based upon request) to enable the pop-up
 * 
 *
 */
public class DatePicker extends Input {
	
	/**
	 * Defaults to true, so the picker script is written unless it is turned off.
	 */
	private boolean addScript = true;
	private boolean forceBelow = false;
	private boolean readOnly;
	
	private static Logger log = Logger.getLogger(DatePicker.class);

	public DatePicker() {
		// Delegates with null name, label and messages and with required false.
		this(null, null, false, Validation.DATE, null, null);
	}
	
	public DatePicker(String name, String label, boolean required, String doesNotExistError,
			String invalidError, boolean forceBelow) {
		this(name, label, required, Validation.DATE, doesNotExistError, invalidError);
		this.setForceBelow(forceBelow);
	}
	public DatePicker(String name, String label, boolean required, String doesNotExistError,
			String invalidError) {
		super(name, label, required, Validation.DATE, doesNotExistError, invalidError);
	}
	
	public DatePicker(String name, String label, boolean required, String doesNotExistError,
			String invalidError, int width) {
		super(name, label, required, Validation.DATE, doesNotExistError, invalidError, width);
	}
	
	protected DatePicker(String name, String label, boolean required,
			Validation validation, String doesNotExistError, String invalidError){
		super(name, label, required, validation, doesNotExistError, invalidError);
	}
	
	protected DatePicker(String name, String label, boolean required,
			Validation validation, String doesNotExistError, String invalidError, int width){
		super(name, label, required, validation, doesNotExistError, invalidError, width);
	}
	
	@Override
	public String getHtml(Object value, Map<String, String> errors) {
		// readOnly adds the readonly attribute and, in the check further down, also suppresses the
		// picker script.
		String readOnlyString = readOnly?" readonly=\"true\" ":"";
		StringBuilder string = new StringBuilder();
		// The id and the name are both the element name; getAnyTimeScript passes the same name to
		// AnyTime.picker to find this input.
		string.append("<input autocomplete=\"off\" id=\"" + this.getName() + "\" size=\""+  this.getFieldWidth() +"\" type=\"text\" name=\"" + this.getName() + "\" value=\"" + this.formatValue(value) + "\"" + readOnlyString);
		for(Map.Entry<String, String> entry : this.getAttributes().entrySet()){
			String attribute = entry.getKey();
			String attributeValue = entry.getValue();
			string.append(" " + attribute + "=\"" + attributeValue + "\" ");
		}
		string.append("/>");
		// An error keyed by this name takes precedence over the asterisk; errors must not be null.
		if(errors.containsKey(this.getName())){
			string.append("<font color=\"red\">" + errors.get(this.getName()) + "</font>");
		} else if(this.isRequired() && this.isShowRequiredAsterisk()){
			string.append(" * ");
		}
		// A read-only field gets no picker, so its value cannot be changed through the pop-up.
		if(this.isAddScript() && !this.isReadOnly()){
			string.append(this.getAnyTimeScript(value));
		}
		return string.toString();
	}
	
	protected String getAnyTimeScript(Object value){
		// The picker receives forcebelow as the string "true" or "false", chosen from the field.
		String forceBelow = this.forceBelow?", forcebelow: \"true\"":", forcebelow: \"false\"";
		// The format asks the picker for month/day/two-digit year.
		return
				"<script>AnyTime.picker( \"" + this.getName() + "\"," +
						"{ format: \"%m/%d/%y\"" + forceBelow + "} );" +
					"</script>";
		               
	}

	public boolean isAddScript() {
		return addScript;
	}

	public void setAddScript(boolean addScript) {
		this.addScript = addScript;
	}

	public boolean isForceBelow() {
		return forceBelow;
	}

	public void setForceBelow(boolean forceBelow) {
		this.forceBelow = forceBelow;
	}

	/**
	 * @return the readOnly
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @param readOnly the readOnly to set
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

}
