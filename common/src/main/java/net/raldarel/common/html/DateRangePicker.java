package net.raldarel.common.html;

import java.util.Map;

/**
 * This class is used render two HTML date pickers that define a range between two dates
 * The field name and label must be supplied; the child date pickers are named with the field name
 * followed by "Begin" and "End"
 * Attributes assigned here are copied to both child date pickers
 * 
 *
 */
public class DateRangePicker extends Input {

	private DatePicker datePicker;
	
	public static final String DATE_BEGIN = "Begin";
	public static final String DATE_END = "End";
	
	public DateRangePicker(String name, String label, boolean required, DatePicker datePicker) {
		super(name, label, required, Validation.DATE, "", "");
		this.datePicker = datePicker;
	}

	@Override
	public String getHtml(Object value, Map<String, String> errors) {
		StringBuilder string = new StringBuilder();
		Object[] values = (Object[])value;
		this.datePicker.getAttributes().putAll(this.getAttributes());
		this.datePicker.setName(this.getName() + DATE_BEGIN);
		string.append(this.datePicker.getHtml(values[0], errors));
		string.append("&nbsp;-&nbsp;");
		this.datePicker.setName(this.getName() + DATE_END);
		string.append(this.datePicker.getHtml(values[1], errors));
		if(errors.containsKey(this.getName())){
			string.append("<font color=\"red\">" + errors.get(this.getName()) + "</font>");
		} else if(this.isRequired()){
			string.append(" * ");
		}
		return string.toString();
	}

}
