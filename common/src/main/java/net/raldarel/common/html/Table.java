/*
 * Renders a list of child elements as an HTML table with a set number of columns, with an optional
 * first row that shows this table's error message. getHtml walks the elements in order and fills
 * each row from left to right. It starts a new row once the column count is used up, and a
 * column-to-remaining-rows map skips slots still covered by an earlier rowspan. Each child renders
 * itself through its own getHtml. Inputs get the value stored under their name in the shared
 * values map. Nested tables, MultiElements and BooleanLists get the whole map, so a nested Table
 * renders recursively with the same values and errors. Every other element becomes a header cell.
 */
package net.raldarel.common.html;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Represents a table.
 */
public class Table extends Element 
{
	/**
	 * Set as the name by the constructor, so unless setName is called again it is also the key
	 * looked up in errors and the id and name attributes written on the table tag.
	 */
	public static final String DEFAULT_NAME = "table";
	private static Logger log = Logger.getLogger(Table.class);
	/**
	 * Number of slots per row. A colspan uses several slots, and a label header cell written
	 * before an input or nested table is not counted.
	 */
	private int columns = 0;
	
	/**
	 * Creates a new HTML table element.
	 * 
	 * @param elements A list of Elements to populate the table.
	 * @param columns The number of columns in the table.
	 */
	public Table(List<Element> elements, int columns)
	{
		super(elements);
		this.columns = columns;
		setName(DEFAULT_NAME);
	}
	
	/**
	 * Gets the number of columns in the table.
	 * 
	 * @return the columns
	 */
	public int getColumns()
	{
		return columns;
	}
	
	/**
	 * Sets the columns for the table.
	 * 
	 * @param columns the columns to set
	 */
	public void setColumns(int columns)
	{
		this.columns = columns;
	}
	
	@Override
	public String getHtml(Object value, Map<String, String> errors)
	{
		// The value must be a Map from field names to values; a value of any other type fails this
		// unchecked cast with a ClassCastException.
		Map<String, Object> values = (Map<String, Object>)value;
		StringBuilder string = new StringBuilder();
        
        if (errors.containsKey(getName()))
        {
			// there's an error, so open the table with a header row
			// that spans every column and print the error in it
			
			string.append("<table");
			
			if (getName() != null)
			{
				string.append(" id=\"" + getName() + "\" name=\"" + getName() + "\" ");
			}
			
			for (Map.Entry<String, String> entry : getAttributes().entrySet())
			{
				String attribute = entry.getKey();
				String attributeValue = entry.getValue();
				string.append(" " + attribute + "=\"" + attributeValue + "\" ");
			}
			
			// colspan is set to the full column count so the error cell stretches across the
			// table's width.
			string.append("><tr><th align=left colspan=" + columns + " >");

            string.append("<font color=red >" + errors.get(getName()) + "</font></th></tr>");
        }
        else
        {
			string.append("<table");
			
			if (getName() != null)
			{
				string.append(" id=\"" + getName() + "\" name=\"" + getName() + "\" ");
			}
			
			for (Map.Entry<String, String> entry : getAttributes().entrySet())
			{
				String attribute = entry.getKey();
				String attributeValue = entry.getValue();
				string.append(" " + attribute + "=\"" + attributeValue + "\" ");
			}
			
			string.append(">");
        }
		
		// step through the list of elements and generate the table
		Element element;
		Input input;
		// Maps a column index to the rows its last rowspan still covers, counting the row where it
		// started.
		Map<Integer, Integer> rowSpan = new HashMap<Integer, Integer>();
		
		// i is not advanced here, only at the bottom of the inner loop, so an element is never
		// skipped when a row ends or a slot is rowspanned.
		for(int i = 0; i < getElements().size(); )
		{
			// time to start a new row
			string.append("<tr>");
			
			// loop through th columns; i only advances when an element is output
			for(int j = 0; j < columns && i < getElements().size(); j++)
			{
				element = getElements().get(i);
				
				// if the column is currently rowspaned, skip it
				if(rowSpan.containsKey(j) && rowSpan.get(j) > 1)
				{
					// Example: rowspan 3 stored at column 1. The next row sees 3 and stores 2, the
					// row after sees 2 and stores 1, and the row after that sees 1 and fills the
					// slot again. The element at i waits for the next column.
					rowSpan.put(j, rowSpan.get(j) - 1);
					continue;
				}
				
				if (element instanceof Input || element instanceof BooleanList)
				{
				    // A BooleanList reaches this cast as well and is handled as an Input here.
				    input = (Input)element;
				    
				    // Submit elements never get a label header, even when they have a label.
				    if(input.getLabel().length() > 0 && !(input instanceof Submit))
				    {
                        string.append("<th align=\"right\">");
                        string.append(input.getLabel());
                        string.append("</th>");
				    }
					
					string.append("<td");
					
					if (element.getAlignment() != null)
					{
						string.append(" align=\"" + element.getAlignment().toString() + "\" ");
					}
					
					if (element.getValignment() != null)
					{
						string.append(" valign=\"" + element.getValignment().toString() + "\" ");
					}
					
					if (element.getColspan() != 1)
					{
						string.append(" colspan=\"" + element.getColspan() + "\" ");
						// Jumps j forward so the slots this cell covers are not filled again.
						// Example: columns 4, element at j=1 with colspan 3 leaves j at 3, and the
						// loop's j++ ends the row.
						j += element.getColspan() - 1;
					}
					
					if (element.getRowspan() != 1)
					{
						string.append(" rowspan=\"" + element.getRowspan() + "\" ");
						// The rowspan is stored under the last column the cell covers, after the
						// colspan jump, not the first.
						rowSpan.put(j, element.getRowspan());
					}
					
					if (element.getWidth() != null)
					{
						string.append(" width=\"" + element.getWidth() + "\" ");
					}
					
					string.append(">");
					
					// Inputs get their value in one of four ways, depending on type: the whole
					// map, the value under their name, a begin/end pair, or null when no value is
					// stored under their name.
					if(element instanceof BooleanList) 
					{
					    string.append(element.getHtml(values, errors));
					}
                    else if (input instanceof Submit)
                    {
                        string.append(element.getHtml(values.get(input.getName()), errors));
                    }
                    else if (input instanceof DateRangePicker)
                    {
						// A date range reads two separate entries, the name with the begin suffix
						// and the name with the end suffix, and passes them as a two-item array.
						Object[] valueArray = {
								values.get(input.getName() + DateRangePicker.DATE_BEGIN),
								values.get(input.getName() + DateRangePicker.DATE_END)
                        };
                        
                        string.append(element.getHtml(valueArray, errors));
                    }
                    else if (values.containsKey(input.getName()))
                    {
                        string.append(element.getHtml(values.get(input.getName()), errors));
					}
                    else
                    {
                        string.append(element.getHtml(null, errors));
                    }
					
					string.append("</td>");
				}
				else if (element instanceof Table)
				{
					if (element.getLabel() != null)
					{
						string.append("<th align=\"right\">");
						string.append(element.getLabel());
						string.append("</th>");
					}
					
					string.append("<td");
					
					if (element.getAlignment() != null)
					{
						string.append(" align=\"" + element.getAlignment().toString() + "\" ");
					}
					
					if (element.getValignment() != null)
					{
						string.append(" valign=\"" + element.getValignment().toString() + "\" ");
					}
					
					if (element.getColspan() != 1)
					{
						string.append(" colspan=\"" + element.getColspan() + "\" ");
						j += element.getColspan() - 1;
					}
					
					if (element.getRowspan() != 1)
					{
						string.append(" rowspan=\"" + element.getRowspan() + "\" ");
						rowSpan.put(j, element.getRowspan());
					}
					
					if (element.getWidth() != null)
					{
						string.append(" width=\"" + element.getWidth() + "\" ");
					}
					
					string.append(">");
					// A nested table gets the same values and errors, so its own children find
					// their values by name in the shared map.
					string.append(element.getHtml(values, errors));
					string.append("</td>");
				}
				else if (element instanceof MultiElement)
				{
					if (element.getLabel() != null)
					{
						string.append("<th align=\"right\">");
						string.append(element.getLabel());
						string.append("</th>");
					}
					
					// output the cell
					
					string.append("<td");
					
					if (element.getAlignment() != null)
					{
						string.append(" align=\"" + element.getAlignment().toString() + "\" ");
					}
					
					if (element.getValignment() != null)
					{
						string.append(" valign=\"" + element.getValignment().toString() + "\" ");
					}
					
					if (element.getColspan() != 1)
					{
						string.append(" colspan=\"" + element.getColspan() + "\" ");
						j += element.getColspan() - 1;
					}
					
					if (element.getRowspan() != 1)
					{
						string.append(" rowspan=\"" + element.getRowspan() + "\" ");
						rowSpan.put(j, element.getRowspan());
					}
					
					if (element.getWidth() != null)
					{
						string.append(" width=\"" + element.getWidth() + "\" ");
					}
					
					// MultiElement is the only cell branch that copies the element's own
					// attributes onto its td.
					for (Map.Entry<String, String> entry : element.getAttributes().entrySet())
					{
						string.append(" " + entry.getKey() + "=\"" + entry.getValue() + "\" ");
					}
					
					string.append(">");
					string.append(element.getHtml(values, errors));
					string.append("</td>");
				}
				else
				{
					// this is the most generic case so treat this as the default
					// assume a label is a column header
					
					string.append("<th");
					// A copy, so merging the alignment into style below leaves the element's own
					// attributes unchanged.
					Map<String, String> attributes = new HashMap<String, String>(element.getAttributes());
					
					if (element.getAlignment() != null)
					{
						if(!attributes.containsKey("style"))
						{
							attributes.put("style", "");
						}							
						// Alignment is appended to any existing style. Example: with no style, the
						// result is " text-align: " followed by the alignment's toString.
						attributes.put("style", 
								attributes.get("style") + " text-align: " + element.getAlignment().toString());
					}
					
					if (element.getValignment() != null)
					{
						string.append(" valign=\"" + element.getValignment().toString() + "\" ");
					}
					
					if (element.getColspan() != 1)
					{
						string.append(" colspan=\"" + element.getColspan() + "\" ");
						j += element.getColspan() - 1;
					}
					
					if (element.getRowspan() != 1)
					{
						string.append(" rowspan=\"" + element.getRowspan() + "\" ");
						rowSpan.put(j, element.getRowspan());
					}
					
					if (element.getWidth() != null)
					{
						string.append(" width=\"" + element.getWidth() + "\" ");
					}
					
					for (Map.Entry<String, String> entry : attributes.entrySet())
					{
						string.append(" " + entry.getKey() + "=\"" + entry.getValue() + "\" ");
					}
					
					string.append(">");
					// Plain elements get an empty string as their value, so they render from their
					// own state, never from the values map.
					string.append(element.getHtml("", errors));
					string.append("</th>");
				}
				
				// Reached only after an element is written. The rowspan skip continues before this
				// line.
				i++;
			}
			
			string.append("</tr>");
		}

		string.append("</table>");
		return string.toString();
	}
}
