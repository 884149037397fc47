/*
 * Renders checkboxes in an HTML table, with a label cell and a checkbox cell for each key of
 * labelValues. Each box is named field name plus key, and it is checked when the map passed to
 * getHtml contains that combined name. getPossibleValues creates an empty ordered map on first
 * use.
 */
package net.raldarel.common.html;

import java.util.LinkedHashMap;
import java.util.Map;

public class BooleanList extends Input{

	private Map<String,String> labelValues;
	private int columns;
	
	
	protected BooleanList(String name, String label, boolean required,
			Validation validation, String doesNotExistError,
			String invalidError) {
		super(name, label, required, validation, doesNotExistError, invalidError);

	}
	public BooleanList(String fieldName) {
		super(fieldName, "", false, Validation.BOOLEAN, "", "");
	}

	public Map<String, String> getLabelValues() {
		return labelValues;
	}

	public void setLabelValues(Map<String, String> labelValues) {
		this.labelValues = labelValues;
	}

	@Override
	public String getHtml(Object value, Map<String, String> errors) {
		
		StringBuilder string = new StringBuilder();
		int i = 0;
		// The value must be a non-null Map; anything else fails at the cast or at containsKey.
		Map<String,Object> values =( Map<String,Object>) value;
		string.append("<table>");
		for(Map.Entry<String, String> entry : labelValues.entrySet()){
			boolean isSelected = values.containsKey(this.getName() + entry.getKey());
			
			if( i == 0){
				string.append("<tr>");
			} else if( columns > 0 && i % columns == 0){
				string.append("</tr>");
				string.append("<tr>");
			}
			
			string.append("<td align=\"right\">");
			string.append(entry.getKey());
			string.append("</td>");
			
			string.append("<td>");
			string.append("<input " + ( isSelected?"checked":"") 
					+ " name=\"" + this.getName() + entry.getKey() + "\" id=\"" + this.getName() + entry.getKey() + "\"" 
					+" type=\"checkbox\" value=\"true\"/>");
			
			string.append("</td>");
			i+=1;
			
		}
		string.append("</table>");
		
		return string.toString();
	}
	public Map<String, String> getPossibleValues(){
		if(labelValues == null){
			labelValues = new LinkedHashMap<String, String>();
		}
		return labelValues;
	}
	public int getColumns() {
		return columns;
	}
	public void setColumns(int columns) {
		this.columns = columns;
	}
}
