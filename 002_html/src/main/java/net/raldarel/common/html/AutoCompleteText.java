package net.raldarel.common.html;

import java.util.Map;

import net.raldarel.common.FormatUtility;

/**
 * Text input that, when editable, also emits a script binding the client-side actb autocomplete to
 * the field.
 */
public class AutoCompleteText extends Input {
  private String autoCompleteArray;
  public static final String ABSOLUTE = "absolute";
  public static final String RELATIVE = "relative";
  /**
   * Used whenever a constructor without a position argument is called.
   */
  private String position = ABSOLUTE;
  private boolean readOnly;

  public AutoCompleteText(String name, String label, boolean required,
      Validation validation, String doesNotExistError, String invalidError,
      String autoCompleteArray, String position) {
    this(name, label, required, validation, doesNotExistError, invalidError,
        autoCompleteArray);
    setPosition(position);
  }

  public AutoCompleteText(String name, String label, boolean required, Validation validation,
      String doesNotExistError, String invalidError, String autoCompleteArray) {
    super(name, label, required, validation, doesNotExistError, invalidError);
    // Inserted verbatim into the generated script, so it must be a JavaScript array expression or
    // variable name.
    this.autoCompleteArray = autoCompleteArray;
  }

  public AutoCompleteText(String name, String label, boolean required, Validation validation,
      String doesNotExistError, String invalidError, String autoCompleteArray, int width) {
    super(name, label, required, validation, doesNotExistError, invalidError, width);
    this.autoCompleteArray = autoCompleteArray;
  }

  public String getHtml(Object value, Map<String, String> errors) {
    String readOnlyString = readOnly ? " readonly=\"true\" " : "";
    StringBuilder html = new StringBuilder();
    // Becomes a script variable name, e.g. field "city" gives "citylistener", so the field name
    // must fit a JavaScript identifier.
    String listener = getName() + "listener";
    html.append("<input autocomplete=\"off\" size=\""+getFieldWidth()+"\" type=\"text\" name=\"" + getName() + "\" "
        + "id=\"" + getName() + "\" " + "value=\"" + (formatValue(value)) + "\"" + readOnlyString);
    for (Map.Entry<String, String> entry : getAttributes().entrySet()) {
      String attribute = entry.getKey();
      String attributeValue = entry.getValue();
      html.append(" " + attribute + "=\"" + attributeValue + "\" ");
    }
    html.append("/>");

    // A field error replaces the required marker; only one of them is shown.
    if (errors.containsKey(getName()))
      html.append("<font color=\"red\">" + errors.get(getName()) + "</font>");
    else if (isRequired())
      html.append(" * ");
    // Attach the client-side autocomplete script to editable fields only
    if (!isReadOnly())
      html.append("<script>window.alert("+autoCompleteArray+"); var " + listener + " = new actb(document.getElementById('" + getName() + "')," + autoCompleteArray + ", '" + getPosition()+"');</script>");
    return html.toString();
  }
  
  public void setAutoCompleteArray(String autoCompleteArray){
    this.autoCompleteArray=autoCompleteArray;
  }
  
  public String getAutoCompleteArray(){
    return autoCompleteArray;
  }
  /**
   * Escape after base formatting because the result lands inside a quoted value attribute.
   */
  protected String formatValue(Object value){
    String formattedValue = super.formatValue(value);
    formattedValue = FormatUtility.getHtmlValue(formattedValue);
    return formattedValue;
  }

  public String getPosition() {
    return position;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }
}
