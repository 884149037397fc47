package net.raldarel.common.html;

import java.util.Map;

import net.raldarel.common.FormatUtility;

/**
 * This class is used to render an HTML text box whose behavior includes rendering a list of matching options for the users to select from
 * The options are stored in a JavaScript array that are matched to the characters supplied in the text box
 * <ol>
 *  <li>This class does NOT render the necessary JavaScript array for the list of values it matches</li>
 *  <li>This class will render necessary JavaScript for use in a select action</li>
 *  <li>To add the array to the page use the AutoCompleteArrays element</li>
 * </ol>
 *
 */
public class AutoCompleteText extends Input {
	
	public static final String ABSOLUTE = "absolute";
	public static final String RELATIVE = "relative";
	
	private String autoCompleteArray;
	private String position = ABSOLUTE;
	private boolean readOnly;

	/**
	 * AutoCompleteText Constructor
	 * @param name - the name of the input element and form property
	 * @param label - the name of the label rendered out for this field
	 * @param required - whether a value is required
	 * @param validation - the type of validation to perform on the typed value
	 * @param doesNotExistError - the error message to use if no value is supplied
	 * @param invalidError - the error message to use if the typed value does not validate based on the supplied validation type
	 * @param autoCompleteArray - the variable name for JavaScript array to match for this input element
	 */
	public AutoCompleteText(String name, String label, boolean required,
			Validation validation, String doesNotExistError,
			String invalidError, String autoCompleteArray) {
		super(name, label, required, validation, doesNotExistError, invalidError);
		this.autoCompleteArray = autoCompleteArray;
	}

	public AutoCompleteText(String name, String label, boolean required,
			Validation validation, String doesNotExistError,
			String invalidError, String autoCompleteArray, String position) {
		this(name,label,required,validation,doesNotExistError,invalidError, autoCompleteArray);
		this.setPosition(position);
	}
	
	/**
	 * AutoCompleteText Constructor
	 * @param name - the name of the input element and form property
	 * @param label - the name of the label rendered out for this field
	 * @param required - whether a value is required
	 * @param validation - the type of validation to perform on the typed value
	 * @param doesNotExistError - the error message to use if no value is supplied
	 * @param invalidError - the error message to use if the typed value does not validate based on the supplied validation type
	 * @param autoCompleteArray - the variable name for JavaScript array to match for this input element
	 * @param width - the width of the input text field
	 */
	public AutoCompleteText(String name, String label, boolean required,
			Validation validation, String doesNotExistError,
			String invalidError, String autoCompleteArray, int width) {
		super(name, label, required, validation, doesNotExistError, invalidError, width);
		this.autoCompleteArray = autoCompleteArray;
	}
	
	/*
	 * (non-Javadoc)
	 * @see net.raldarel.common.html.Input#getHtml(java.lang.Object, java.util.Map)
	 */
	@Override
	public String getHtml(Object value, Map<String, String> errors) {
		String readOnlyString = this.readOnly?" readonly=\"true\" ":"";
		StringBuilder string = new StringBuilder();
		String listener = this.getName() + "listener";
		string.append("<input autocomplete=\"off\" size=\"" + this.getFieldWidth() + "\" type=\"text\" name=\"" + this.getName() + "\" id=\"" + this.getName() + "\" value=\"" + this.formatValue(value) + "\"" + readOnlyString);
		for(Map.Entry<String, String> entry : this.getAttributes().entrySet()){
			String attribute = entry.getKey();
			String attributeValue = entry.getValue();
			string.append(" " + attribute + "=\"" + attributeValue + "\" ");
		}
		string.append("/>");
		if(errors.containsKey(this.getName())){
			string.append("<font color=\"red\">" + errors.get(this.getName()) + "</font>");
		} else if(this.isRequired()){
			string.append(" * ");
		}
		
		if(!this.isReadOnly()){
			string.append("<script>"
					+ " var " + listener 
					+ " = new actb(document.getElementById('" + this.getName() + "'),"  
					+ this.autoCompleteArray + ", '" + this.getPosition() + "');" 
					+ "</script>");
		}
		return string.toString();
	}

	/**
	 * @param autoCompleteArray the autoCompleteArray to set
	 */
	public void setAutoCompleteArray(String autoCompleteArray) {
		this.autoCompleteArray = autoCompleteArray;
	}

	/**
	 * @return the autoCompleteArray
	 */
	public String getAutoCompleteArray() {
		return autoCompleteArray;
	}
	/*
	 * (non-Javadoc)
	 * @see net.raldarel.common.html.Input#formatValue(java.lang.Object)
	 */
	@Override
	protected String formatValue(Object value) {
		
		String formattedValue = super.formatValue(value);
		formattedValue = FormatUtility.getHtmlValue(formattedValue);
		return formattedValue;
	}

	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @param position - the position to set; either "relative" or "absolute"; default is absolute
	 */
	public void setPosition(String position) {
		this.position = position;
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
