package net.raldarel.common.html;

import java.util.Map;

import net.raldarel.common.FormatUtility;

import org.apache.log4j.Logger;

/**
 * Represents a single-line text box.
 */
public class Text extends Input
{
	@SuppressWarnings("unused")
	private static Logger log = Logger.getLogger(Text.class);
	private boolean readOnly;
	
	/**
	 * Constructs a new text box.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param validation
	 * 			  The level of validation that should be used		
	 */
	public Text(String name, boolean required, Validation validation)
	{
	    
		super(name, "", required, validation, "*", "*" + FormatUtility.getLabelFromFieldName(name) + " is in incorrect format");
	}
	
	/**
	 * Constructs a new text box.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param validation
	 * 			  The level of validation that should be used
	 */
	public Text(String name, String label, boolean required, Validation validation)
	{
		super(name, label, required, validation, "*", "*" + label + " is in incorrect format");
	}
	
	/**
     * Constructs a new text box.
     * 
     * @param name
     *            The name of the field.
     * @param label
     *            The label for the field.
     * @param required
     *            True if the field is required to have a value. If true, this
     *            field must have a value to be considered valid.
     * @param validation
     *            The level of validation that should be used
     * @param readOnly
     *            True if this field should be read only.
     */
    public Text(String name, String label, boolean required, Validation validation, boolean readOnly)
    {
        super(name, label, required, validation, "*", "*" + label + " is in incorrect format");
        setReadOnly(readOnly);
    }
    
	/**
	 * Constructs a new text box.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param validation
	 * 			  The level of validation that should be used
	 * @param width
	 *            The width of the text box.
	 */
	public Text(String name, String label, boolean required, Validation validation, int width)
	{
		super(name, label, required, validation, "*", "*" + label + " is in incorrect format", width);
	}

	/**
	 * Constructs a new text box.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param validation
     *            The level of validation that should be used
	 * @param invalidError
	 * 			  The error message to be displayed when the user's text is invalid.
	 */
	public Text(String name, String label, boolean required, Validation validation, String invalidError)
	{
		super(name, label, required, validation, "*", invalidError);
	}

	/**
	 * Constructs a new text box.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param validation
     *            The level of validation that should be used
	 * @param doesNotExistError
	 * 			  The error message to be displayed when the user's text is missing.
	 * @param invalidError
	 * 			  The error message to be displayed when the user's text is invalid.
	 */
	public Text(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError)
	{
		super(name, label, required, validation, doesNotExistError, invalidError);
	}
	
	/**
	 * Constructs a new text box.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param validation
	 * 			  The level of validation that should be used
	 * @param doesNotExistError
	 * 			  The error message to be displayed when the user's text is missing.
	 * @param invalidError
	 * 			  The error message to be displayed when the user's text is invalid.
	 * @param width
	 *            The width of the text box.
	 */
	public Text(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError, int width)
	{
		super(name, label, required, validation, doesNotExistError, invalidError, width);
	}

	/**
	 * Constructs a new text box.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
     * @param validation
     *            The type of validation used on this field.
	 * @param doesNotExistError
	 * 			  The error message to be displayed when the user's text is missing.
	 * @param invalidError
	 * 			  The error message to be displayed when the user's text is invalid.
	 * @param readOnly
	 *            True if the field should be readonly
     */
	public Text(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError, boolean readOnly)
	{
        super(name, label, required, validation, doesNotExistError, invalidError);
        this.readOnly = readOnly;
	}
	
    /**
     * Constructs a new text box.
     * 
     * @param name
     *            The name of the field.
     * @param label
     *            The label for the field.
     * @param required
     *            True if the field is required to have a value. If true, this
     *            field must have a value to be considered valid.
     * @param validation
     *            The type of validation used on this field.
     * @param doesNotExistError
     *            The error message to be displayed when the user's text is missing.
     * @param invalidError
     *            The error message to be displayed when the user's text is invalid.
     * @param readOnly
     *            True if the field should be readonly
     * @param width
     *            The width of the text box.
     */
     public Text(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError, boolean readOnly, int width)
     {
         super(name, label, required, validation, doesNotExistError, invalidError, width);
         this.readOnly = readOnly;
     }
	
    @Override
    public String getHtml(Object value, Map<String, String> errors)
    {
        String readOnlyString = (readOnly ? " readonly=\"true\" " : "");
        StringBuilder string = new StringBuilder();
        
		string.append("<input size=\"" +  getFieldWidth() +  "\" type=\"text\"" +  " name=\"" +  getName() + "\" id=\"" +
				getName() + "\" value=\"" + formatValue(value) +"\"" + readOnlyString);
		
		for (Map.Entry<String, String> entry : getAttributes().entrySet())
		{
			String attribute = entry.getKey();
			String attributeValue = entry.getValue();
			
			string.append(" " + attribute + "=\"" + attributeValue + "\" ");
		}
		
		if (Validation.CURRENCY.equals(getValidation()))
		{
			string.append("onkeyup=\"this.value=this.value.replace(/,/g,'')\" ");
			string.append("onchange=\"this.value=this.value.replace(/,/g,'')\" ");
		}
			
		string.append("/>");
		
		if (errors.containsKey(getName()))
		{
			string.append("<font color=\"red\">" + errors.get(getName()) + "</font>");
		}
        else if (isRequired() && isShowRequiredAsterisk())
        {
            string.append(" * ");
        }

        return string.toString();
	}

    /**
     * Returns whether or not this field is read only.
     * 
     * @return whether or not this field is read only.
     */
    public boolean isReadOnly() 
    {
        return readOnly;
    }

    /**
     * Sets whether or not this field is read only.
     * 
     * @param readOnly
     *            whether or not this field is read only.
     */
    public void setReadOnly(boolean readOnly) 
    {
        this.readOnly = readOnly;
    }
    
    @Override
    /**
     * Formats the value into a string, which can be inserted into HTML.
     * 
     * @param value
     *            The value of the element.
     * @return The value as a string.
     */
    protected String formatValue(Object value)
    {
    	String formattedValue = super.formatValue(value);
    	formattedValue = FormatUtility.getHtmlValue(formattedValue);
    	
    	return formattedValue;
    }
}
