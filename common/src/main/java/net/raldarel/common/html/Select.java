package net.raldarel.common.html;

import java.util.LinkedHashMap;
import java.util.Map;

import net.raldarel.common.FormatUtility;

/**
 * Represents a drop-down list.
 */
public class Select extends Input 
{
	private boolean readOnly;
	private boolean insertValue = false;
	private Map<String, String> labelValues;
	
	/**
	 * Constructs a new drop-down list.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 */
	public Select(String name, String label, boolean required)
	{
		super(name, label, required, Validation.STRING, "*Please select an option","");
	}
	
	/**
	 * Constructs a new drop-down list.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param doesNotExistError
	 * 			  The error message to be displayed when the user does not select anything
	 * @param invalidError
	 * 			  The error message to be displayed when the user's selection is invalid
	 * 			  (has a disabled value).
	 */
	public Select(String name, String label, boolean required, String doesNotExistError, String invalidError)
	{
		super(name, label, required, Validation.STRING, doesNotExistError, invalidError);
	}
	
	/**
	 * Constructs a new drop-down list.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
     * @param validation
     *            The type of validation used on the field.
     * @param doesNotExistError
     *            The message displayed when the selection does not exist.
     * @param invalidError
     *            The message displayed when the selection is invalid.
	 */
	public Select(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError)
	{
		super(name, label, required, validation, doesNotExistError, invalidError);
	}
	
	/**
	 * Constructs a new drop-down list.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param doesNotExistError
	 * 			  The error message to be displayed when the user does not select anything
	 * @param invalidError
	 * 			  The error message to be displayed when the user's selection is invalid
	 * 			  (has a disabled value).
	 * @param width
	 *            The width of the select box.
	 */
	public Select(String name, String label, boolean required, String doesNotExistError, String invalidError, int width)
	{
		super(name, label, required, Validation.STRING, doesNotExistError, invalidError, width);
	}

	/**
	 * Constructs a new drop-down list.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
     * @param validation
     *            The validation used on the field
	 * @param doesNotExistError
	 * 			  The error message to be displayed when the user does not select anything
	 * @param invalidError
	 * 			  The error message to be displayed when the user's selection is invalid
	 * 			  (has a disabled value).
	 * @param width
	 *            The width of the select box.
	 */
	public Select(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError, int width)
	{
		super(name, label, required, validation, doesNotExistError, invalidError, width);
	}
	
    @Override
    public String getHtml(Object value, Map<String, String> errors) 
    {
        StringBuilder string = new StringBuilder();
        boolean hasEmptyElement = ((getPossibleValues().size() != 0) && (getPossibleValues().containsKey("")));
        
        if(isInsertValue()) 
        {
            updateValues(value);
        }
        
        string.append("<select id=\"" + getName() + "\" name=\"" +  getName() + "\"");
        
        for (Map.Entry<String, String> entry : getAttributes().entrySet())
        {
            String attribute = entry.getKey();
            String attributeValue = entry.getValue();
            string.append(" " + attribute + "=\"" + attributeValue + "\" ");
        }
        
        string.append(">");
        
		for (Map.Entry<String,String> entry : getPossibleValues().entrySet())
		{
			String label = entry.getKey();
			String entryValue = entry.getValue();
            String disabled = "disabled".equals(entryValue) ? " disabled" : "";
			boolean selected = (value != null && entryValue.equals(value.toString()));
            
            if(readOnly && !selected) 
            {
                continue;
            }
            
            string.append("<option" + (selected ? " selected " : "") + " value=\"" + FormatUtility.getHtmlValue(entryValue) + "\"" + disabled + ">" +  FormatUtility.getHtmlString(label) + "</option>");
        }
		
		string.append("</select>");
        
        if (errors.containsKey(getName()))
        {
            string.append("<font color=\"red\">" + errors.get(getName()) + "</font>");
        }
        else if (isRequired() && hasEmptyElement && isShowRequiredAsterisk())
        {
            string.append(" * ");
        }
        
        return string.toString();
    }
	
	/**
	 * Ensure the value exists within this elements values.
	 * 
	 * @param value
	 * 			  The value for this element.
	 */
	private void updateValues(Object value)
	{
		boolean hasValue = false;
		String entryValue;
		
		if (value == null)
		{
			return;
		}
		
		for (Map.Entry<String,String> entry : getPossibleValues().entrySet())
		{
			entryValue = entry.getValue();
			
			if (value.toString().equals(entryValue))
			{
				hasValue = true;
				break;
			}
		}
		
		if (!hasValue)
		{
			getPossibleValues().put(value.toString(), value.toString());
		}
	}
	
	/**
	 * Gets the labels and values for this element.
	 * 
	 * @return The possible values for this element.
	 */
	public Map<String, String> getPossibleValues()
	{
		if (labelValues == null)
		{
			labelValues = new LinkedHashMap<String, String>();
		}

		return labelValues;
	}
	
    /**
     * Returns whether or not this element is read only.
     * 
     * @return whether or not this element is read only.
     */
    public boolean isReadOnly() 
    {
        return readOnly;
    }
    
    /**
     * Sets whether or not this element is read only.
     * 
     * @param readOnly
     *            whether or not this element is read only.
     */
    public void setReadOnly(boolean readOnly) 
    {
        this.readOnly = readOnly;
    }
    
    /**
     * Returns true if the value for the element should be inserted.
     * 
     * @return True if the value for the element should be inserted.
     */
    public boolean isInsertValue()
    {
        return insertValue;
    }

    /**
     * Set true if the value for the element should be inserted.
     * 
     * @param insertValue
     *            True if the value should be inserted.
     */
    public void setInsertValue(boolean insertValue)
    {
        this.insertValue = insertValue;
    }
}
