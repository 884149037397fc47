package net.raldarel.common.html;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents an HTML checkbox
 * It can be invoked to render a single checkbox and it will support reading a true/false value
 *
 */
public class CheckBox extends Input {

	private String value = "true";
	private boolean readOnly;
	
	/**
	 * Checkbox Constructor
	 * @param name - the checkbox name and property it is bound to
	 * @param label - the checkbox label
	 */
	public CheckBox(String name, String label){
		super(name, label, false, Validation.BOOLEAN, "", "");
	}
	
	/**
	 * CheckBox Constructor
	 * @param name - the checkbox name and property it is bound to
	 * @param label - the checkbox label
	 * @param doesNotExistError - the error message to display if the value does not exist
	 * @param invalidError - the error message to display if the value is invalid
	 */
	public CheckBox(String name, String label, String doesNotExistError, String invalidError){
		super(name, label, false, Validation.BOOLEAN, doesNotExistError, invalidError);
	}

	/*
	 * (non-Javadoc)
	 * @see net.raldarel.common.html.Input#getHtml(java.lang.Object, java.util.Map)
	 */
	@Override
	public String getHtml(Object value, Map<String, String> errors) {
		boolean booleanValue = false;
		StringBuilder string = new StringBuilder();
		if(value != null && value instanceof Boolean){
			booleanValue = ((Boolean)value).booleanValue();
		} else if(Boolean.TRUE.toString().equals(value)){
			booleanValue = true;
		} else if(Boolean.FALSE.toString().equals(value)){
			booleanValue = false;
		} else {
			booleanValue = value != null;
		}
		string.append("<input type=\"checkbox\" name=\"" + this.getName() + "\" id=\"" 
				+ this.getName() + "\" value=\"" + this.getValue() 
				+ "\"" 
				+ (booleanValue?" checked ":"")
			);
		Map<String, String> attributes = new HashMap<String, String>(this.getAttributes());
		if(this.isReadOnly()){
			String readOnlyOnClick = "if (this.checked) {this.checked=false;} else {this.checked=true} "; 
			String onclick = readOnlyOnClick;
			if(this.getAttributes().containsKey("onclick")){
				onclick = readOnlyOnClick + this.getAttributes().get("onclick");
			} 
			attributes.put("onclick", onclick);
		}
		for(Map.Entry<String, String> entry : attributes.entrySet()){
			String attribute = entry.getKey();
			String attributeValue = entry.getValue();
			string.append(" " + attribute + "=\"" + attributeValue + "\" ");
		}
		string.append("/>");
		if(errors.containsKey(this.getName())){
			string.append("<font color=\"red\">" + errors.get(this.getName()) + "</font>");
		}
		return string.toString();
	}

	/**
	 * @param value the value to set
	 */
	public CheckBox setValue(String value) {
		this.value = value;
		return this;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the readOnly
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @param readOnly the readOnly to set
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

}
