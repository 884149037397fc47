/*
 * Emits script tags that load the autocomplete scripts, then declares one JavaScript array
 * variable per map entry. Each variable is named by the entry's key and filled by
 * HtmlUtility.getJSAutoCompleteString from its list.
 */
package net.raldarel.common.html;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoCompleteArrays extends Element {

	private Map<String, List<String>> autoCompleteArrays;
	
	public AutoCompleteArrays(){
		// The element name is fixed; callers do not supply it.
		this.setName("autoComplete");
	}
	
	/*
	 * (non-Javadoc)
	 * @see net.raldarel.common.html.Element#getHtml(java.lang.Object, java.util.Map)
	 */
	@Override
	public String getHtml(Object value, Map<String, String> errors) {
		StringBuilder string = new StringBuilder();
		string.append("<script language=\"javascript\" type=\"text/javascript\" src=\"/javascript/actb.js?2\"></script><script language=\"javascript\" type=\"text/javascript\" src=\"/javascript/common.js\"></script>");
		string.append("<script>");
		for(Map.Entry<String, List<String>> entry : this.getAutoCompleteArrays().entrySet()){
			String arrayName = entry.getKey();
			List<String> arrayValues = entry.getValue();
			string.append("var " + arrayName + "=[" + HtmlUtility.getJSAutoCompleteString(arrayValues) + "];");
		}
		string.append("</script>");
		return string.toString();
	}

	/**
	 * @return the autoCompleteArrays
	 */
	public Map<String, List<String>> getAutoCompleteArrays() {
		// Creates an empty map on first use, so getHtml can iterate even when no arrays were set;
		// with an empty map only the script tags are written.
		if(autoCompleteArrays == null){
			autoCompleteArrays = new HashMap<String, List<String>>();
		}
		return autoCompleteArrays;
	}

	/**
	 * @param autoCompleteArrays the autoCompleteArrays to set
	 */
	public void setAutoCompleteArrays(Map<String, List<String>> autoCompleteArrays) {
		// A null set here is tolerated, because the getter recreates an empty map.
		this.autoCompleteArrays = autoCompleteArrays;
	}
	
	

}
