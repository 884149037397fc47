/*
 * Renders a password input from Input's name, width and formatted value, followed by any extra
 * attributes and then either the field's error message or a required marker. The constructors fix
 * PASSWORD validation, which validate treats as a string of at least four characters. The
 * exception is the constructor taking a Validation, which replaces it after construction.
 */
package net.raldarel.common.html;

import java.util.Map;

import net.raldarel.common.FormatUtility;

public class Password extends Input {

	public Password(String name, String label, boolean required) {
		// Both error messages default to "*", so a failed check shows a red asterisk rather than
		// text.
		super(name, label, required, Validation.PASSWORD, "*", "*");
	}
	
	public Password(String name, String label, boolean required, Validation validation) {
        this(name, label, required);
        // Overrides the PASSWORD kind set by the delegated constructor.
        setValidation(validation);
    }
	
	public Password(String name, String label, boolean required, String doesNotExistError,
	        String invalidError) {
        super(name, label, required, Validation.PASSWORD, doesNotExistError, invalidError);
    }
	
	public Password(String name, String label, boolean required, String doesNotExistError,
	        String invalidError, int width) {
	    super(name, label, required, Validation.PASSWORD, doesNotExistError, invalidError, width);
	}

	@Override
	public String getHtml(Object value, Map<String, String> errors) {
		StringBuilder html = new StringBuilder();
		html.append(new StringBuilder("<input size=\"").append(getFieldWidth())
                .append("\" type=\"password\" name=\"").append(getName())
                .append("\" id=\"").append(getName()).append("\" value=\"")
                .append(FormatUtility.getHtmlValue(formatValue(value))).append("\"").toString());
		
		for (Map.Entry<String, String> entry : getAttributes().entrySet()) {
            String attribute = entry.getKey();
            String attributeValue = entry.getValue();
            html.append(
                    new StringBuilder(" ").append(attribute).append("=\"").append(attributeValue)
                    .append("\" ").toString());
        }
		
        html.append("/>");
        
        // As in EditableSelect, an error replaces the required marker, and isShowRequiredAsterisk
        // is not consulted.
        if (errors.containsKey(getName())) {
            html.append(new StringBuilder("<font color=\"red\">")
                    .append(errors.get(getName()))
                    .append("</font>").toString());
        } else if (isRequired()) {
            html.append(" * ");
        }
        
		return html.toString();
	}
}
