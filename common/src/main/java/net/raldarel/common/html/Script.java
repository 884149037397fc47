/*
 * Renders a script element: each attribute becomes key="value", or a bare key when its value is
 * null, and the element's label becomes the body between the tags.
 */
package net.raldarel.common.html;

import java.util.Map;

/**
 * Represents a script tag.
 */
public class Script extends Element 
{
	@Override
	public String getHtml(Object value, Map<String, String> errors)
	{
		StringBuilder string = new StringBuilder();
		
		string.append("<script ");
		
		for (Map.Entry<String, String> entry : getAttributes().entrySet())
		{
			String attribute = entry.getKey();
			String attributeValue = entry.getValue();
			
            if(attributeValue != null) 
            {
                string.append(" " +  attribute + "=\"" + attributeValue + "\" ");
            } 
            else 
            {
                string.append(" " + attribute + " ");
            }
		}
		
		string.append(">");
		// The label supplies the body; the value and errors arguments are not used.
		string.append(getLabel());
		string.append("</script>");
		return string.toString();
	}	
}
