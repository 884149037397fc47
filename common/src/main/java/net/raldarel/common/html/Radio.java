package net.raldarel.common.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a set of radio buttons.
 *
 */
public class Radio extends Input 
{
	private Map<String, String> labelValues;

	/**
	 * Constructs a new list of radio buttons.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 */
	public Radio(String name, String label, boolean required)
	{
		super(name, label, required, Validation.STRING, "*Please select an option","");
	}

	
	/**
	 * Constructs a new list of radio buttons.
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
	public Radio(String name, String label, boolean required, String doesNotExistError, String invalidError)
	{
		super(name, label, required, Validation.STRING, doesNotExistError, invalidError);
	}


	/**
	 * Constructs a new list of radio buttons.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param validation
	 *            The Validation type to use for this field.
	 * @param doesNotExistError
	 * 			  The error message to be displayed when the user does not select anything
	 * @param invalidError
	 * 			  The error message to be displayed when the user's selection is invalid
	 * 			  (has a disabled value).
	 */
	public Radio(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError)
	{
		super(name, label, required, validation, doesNotExistError, invalidError);
	}


	/**
	 * Constructs a new list of radio buttons.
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
	 *            The width of the field.
	 */
	public Radio(String name, String label, boolean required, String doesNotExistError, String invalidError, int width)
	{
		super(name, label, required, Validation.STRING, doesNotExistError, invalidError, width);
	}

	/**
	 * Constructs a new list of radio buttons.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
     * @param validation
     *            The Validation type to use for this field.
	 * @param doesNotExistError
	 * 			  The error message to be displayed when the user does not select anything
	 * @param invalidError
	 * 			  The error message to be displayed when the user's selection is invalid
	 * 			  (has a disabled value).
	 * @param width
	 *            The width of the field.
	 */
	public Radio(String name, String label, boolean required, Validation validation, String doesNotExistError, String invalidError, int width)
	{
		super(name, label, required, validation, doesNotExistError, invalidError, width);
	}
	
	/**
	 * Turns the attributes map into a String which can be appended to the HTML.
	 * 
	 * @return The attributes as a single string.
	 */
	private String getAttributesString()
	{
		String attributes = "";

		for (Map.Entry<String,String> attribute : getAttributes().entrySet())
		{
			attributes += " " + attribute.getKey() + "=\"" + attribute.getValue() + "\"";
		}

		return attributes;
	}

    @Override
    public String getHtml(Object value, Map<String, String> errors) 
    {
        StringBuilder string = new StringBuilder();
        boolean hasEmptyElement = ((getPossibleValues().size() != 0) && (getPossibleValues().containsKey("")));
        String initialBreak = "";
        String attributes = getAttributesString();
        
        if (errors.containsKey(getName()))
        {
            string.append("<font color=\"red\">" + errors.get(getName()) + "</font><br/>");
        }
        else if (isRequired() && hasEmptyElement && isShowRequiredAsterisk())
        {
        	string.append("*");
        }

		for (Map.Entry<String, String> entry : getPossibleValues().entrySet())
		{
			String label = entry.getKey();
			String entryValue = entry.getValue();
			boolean selected = (value != null && entryValue.equals(value.toString()));
			String checked = selected ? " checked=\"checked\"" : "";

            string.append(initialBreak);
            string.append("<input type=\"radio\" name=\"" + getName() + "\" id=\"" + entryValue + "\" value=\"" + entryValue + "\"" + checked + attributes + ">&nbsp;&nbsp;");
            string.append("<label for=\"" + entryValue + "\">" + label + "</label>");
			
            initialBreak = "<br/>";
        }

        return string.toString();
    }
	
	/**
	 * Gets the labels and values for this list.
	 * 
	 * @return The possible values for this list.
	 */
	public Map<String, String> getPossibleValues()
	{
		if (labelValues == null)
		{
			labelValues = new LinkedHashMap<String, String>();
		}

		return labelValues;
	}
}
