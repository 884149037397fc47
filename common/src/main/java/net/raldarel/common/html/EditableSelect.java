/*
 * Renders a text input that a client-side createEditableSelect call turns into an editable
 * drop-down. The options are kept as one semicolon-terminated string, built once in the
 * constructor by formatOptions or replaced later through setAutoCompleteArray, and written into a
 * selectBoxOptions attribute. getHtml then appends extra attributes, an error or required marker,
 * and the script call. The script call finds the field as document.formName.name, so formName must
 * match the name of the enclosing form.
 */
package net.raldarel.common.html;

import java.util.Map;

import net.raldarel.common.FormatUtility;

public class EditableSelect extends Input {
    /**
     * Options are joined as "a;b;c;" with a trailing semicolon; the first option becomes the
     * default value when getHtml receives null.
     */
    private String options;
    private String formName;
    
    public EditableSelect(String name, String label, boolean required, Validation validation,
            String doesNotExistError, String invalidError, String[] options, String formName) {
        super(name, label, required, validation, doesNotExistError, invalidError);
        this.options = formatOptions(options);
        this.formName = formName;
    }

    public EditableSelect(String name, String label, boolean required, Validation validation,
            String doesNotExistError, String invalidError, String[] options, String formName,
            int width) {
        super(name, label, required, validation, doesNotExistError, invalidError, width);
        this.options = formatOptions(options);
        this.formName = formName;
    }
    
    @Override
    public String getHtml(Object value, Map<String, String> errors) {
        StringBuilder html = new StringBuilder();
        String stringValue = (String) value;
        // With no value, the first option becomes the shown value: for options {"Yes","No"} the
        // string "Yes;No;" splits to ["Yes","No"] and "Yes" is used. The value must be a String or
        // null, since it is cast.
        if (stringValue == null) {
            stringValue = options.split(";")[0];
        }
        
        html.append(new StringBuilder("<input size=\"").append(getFieldWidth())
                .append("\" type=\"text\" name=\"").append(getName())
                .append("\" id=\"").append(getName()).append("\" value=\"")
                .append(FormatUtility.getHtmlValue(formatValue(stringValue)))
                .append("\" selectBoxOptions=\"").append(options)
                .append("\"").toString());
        
        for (Map.Entry<String, String> entry : getAttributes().entrySet()) {
            String attribute = entry.getKey();
            String attributeValue = entry.getValue();
            html.append(
                    new StringBuilder(" ").append(attribute).append("=\"").append(attributeValue)
                    .append("\" ").toString());
        }
        
        html.append("/>");
        
        // An error message for this field replaces the required marker, so at most one of the two
        // is shown.
        if (errors.containsKey(getName())) {
            html.append(new StringBuilder("<font color=\"red\">")
                    .append(errors.get(getName()))
                    .append("</font>").toString());
        } else  if (isRequired()) {
            html.append(" * ");
        }
        // The script is placed after the input so that the element already exists in the form when
        // the call runs.
        html.append(new StringBuilder("<script>")
                .append("createEditableSelect(document.").append(formName)
                    .append(".").append(getName())
                    .append(");")
                .append("</script>")
                .toString());
        return html.toString();
    }
    
    /**
     * Replaces the stored string as given, without going through formatOptions, so callers must
     * supply the semicolon-separated form themselves.
     */
    public void setAutoCompleteArray(String autoCompleteArray) {
        options = autoCompleteArray;
    }
    
    public String getAutoCompleteArray() {
        return options;
    }
    
    /**
     * Appends each option followed by a semicolon; an empty array yields an empty string.
     */
    private String formatOptions(String[] options) {
        StringBuilder formattedOptions = new StringBuilder();
        
        for (String option : options) {
            formattedOptions.append(option + ";");
        }
        
        return formattedOptions.toString();
    }
}
