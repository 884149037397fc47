package net.raldarel.common.html;

import java.util.Map;

import net.raldarel.common.FormatUtility;

/**
 * Represents a multiline text box.
 */
public class TextArea extends Input 
{
	private int height;
	private boolean readOnly = false;
	
	/**
	 * Constructs a new text area.
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 */
	public TextArea(String name, String label, boolean required)
	{
		super(name, label, required, Validation.STRING, "*" + label + " is required","");
	}		

	/**
	 * Constructs a new text area (string).
	 * 
	 * @param name
	 *            The name of the field.
	 * @param label
	 *            The label for the field.
	 * @param required
	 *            True if the field is required to have a value. If true, this
	 *            field must have a value to be considered valid.
	 * @param width
	 *            The width of the text area.
	 * @param height
	 *            The height of the text area.
	 */
	public TextArea(String name, String label, boolean required, int width , int height)
	{
		super(name, label, required, Validation.STRING, "*" + label + " is required", "", width);
		this.height=height;
	}		
	
	/**
	 * Constructs a new text area (string).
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
	public TextArea(String name, String label, boolean required, String doesNotExistError, String invalidError)
	{
		super(name, label, required, Validation.STRING, doesNotExistError, invalidError);
	}		

	/**
	 * Constructs a new text area (string).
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
	 *            The width of the text area.
	 * @param height
	 *            The height of the text area.
	 */
	public TextArea(String name, String label, boolean required, String doesNotExistError, String invalidError, int width , int height)
	{
		super(name, label, required, Validation.STRING, doesNotExistError, invalidError, width);
		this.height=height;
	}		
	
	@Override
	public String getHtml(Object value, Map<String, String> errors) 
	{
		StringBuilder string = new StringBuilder();

		string.append("<textarea name=\"" +  getName() + "\" id=\"" +  getName() + "\"");
		
		if(isReadOnly()) 
		{
			string.append(" readonly ");
		}
		
		for (Map.Entry<String, String> attribute : getAttributes().entrySet())
		{
			if(!attribute.getKey().equals("style")) 
			{
				string.append(" " + attribute.getKey() + "=\"" + attribute.getValue() + "\""); 
			}
		}
		
		if(getAttributes().containsKey("style")) 
		{
			string.append(" style=\"" + getAttributes().get("style") + "\">");
		}
		else 
		{
			string.append(" rows=\"2\" style=\"" + (height > 0 ? "height:" + height + "px;" : "") + "width:" + getFieldWidth() + "px;\">");
		}
		
		string.append((value != null ? FormatUtility.getHtmlValue(formatValue(value)).replace("<br/>", "\n") : "") + "</textarea>");
		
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
	 * Returns true if the values of this text area are read only.
	 * 
	 * @return true if the values of this text area are read only.
	 */
	public boolean isReadOnly() 
	{
		return readOnly;
	}
	
	/**
	 * Sets true if the values of this text area are read only.
	 * 
	 * @param readOnly
	 * 			  Indicates if the values of this text area are read only.
	 */
	public void setReadOnly(boolean readOnly) 
	{
		this.readOnly = readOnly;
	}	
}
