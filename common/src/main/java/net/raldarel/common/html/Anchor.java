package net.raldarel.common.html;

import java.util.Map;

/**
 * This class represents an anchor HTML element
 * It renders the chosen label as a URL that links to 
 * the supplied href
 *
 */

public class Anchor extends Element {

	private String href;
	
	/**
	 * Anchor Constructor
	 * @param href - the URL to directed to
	 * @param label - the label to use as the link
	 */
	public Anchor(String href, String label){
		super(label);
		this.setHref(href);
	}
	
	/**
	 * Sets the URL to be directed to
	 * 
	 * @param href
	 */
	public void setHref(String href){
		this.href = href;
	}
	
	/**
	 * Gets the URL to be directed
	 * 
	 * @return - the href
	 */
	public String getHref(){
		return this.href;
	}
	
	/*
	 * (non-Javadoc)
	 * @see net.raldarel.common.html.Element#getHtml(java.lang.Object, java.util.Map)
	 */
	@Override
	public String getHtml(Object value, Map<String, String> errors) {
		StringBuilder string = new StringBuilder();
		string.append("<a href=\"" + 
				this.getHref() + "\"");
		for(Map.Entry<String, String> entry : this.getAttributes().entrySet()){
			String attribute = entry.getKey();
			String attributeValue = entry.getValue();
			string.append(" " + attribute + "=\"" + attributeValue + "\" ");
		}
		string.append(">" + this.getLabel() + "</a>");
		return string.toString();
	}

}
