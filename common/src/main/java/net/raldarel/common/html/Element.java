package net.raldarel.common.html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of every HTML element. A plain Element renders its label, which is how tables show
 * their headings and free text. It may hold child elements, which validation walks.
 */
public class Element 
{
	private String name;
	private String label;
	private List<Element> elements = new ArrayList<Element>();
	private Map<String, String> attributes = new HashMap<String, String>();
	private Alignment alignment;
	private Alignment valignment;
	private int colspan = 1;
	private int rowspan = 1;
	private String width;
	
	public Element()
	{
	}
	
	public Element(String label)
	{
		this.label = label;
	}
	
	public Element(String label, Alignment alignment)
	{
		this(label);
		this.alignment = alignment;
	}
	
	public Element(List<Element> elements)
	{
		this.elements = elements;
	}
	
	public Element(List<Element> elements, String label)
	{
		this(elements);
		this.label = label;
	}
	
	public Element(List<Element> elements, String label, Alignment alignment)
	{
		this(elements, label);
		this.alignment = alignment;
	}
	
	/**
	 * Returns the HTML of this element. A plain element is its label.
	 */
	public String getHtml(Object value, Map<String, String> errors)
	{
		return label;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public List<Element> getElements()
	{
		return elements;
	}
	
	public Map<String, String> getAttributes()
	{
		return attributes;
	}
	
	public Alignment getAlignment()
	{
		return alignment;
	}
	
	public void setAlignment(Alignment alignment)
	{
		this.alignment = alignment;
	}
	
	public Alignment getValignment()
	{
		return valignment;
	}
	
	public void setValignment(Alignment valignment)
	{
		this.valignment = valignment;
	}
	
	public int getColspan()
	{
		return colspan;
	}
	
	public void setColspan(int colspan)
	{
		this.colspan = colspan;
	}
	
	public int getRowspan()
	{
		return rowspan;
	}
	
	public void setRowspan(int rowspan)
	{
		this.rowspan = rowspan;
	}
	
	public String getWidth()
	{
		return width;
	}
	
	public void setWidth(String width)
	{
		this.width = width;
	}
	
	/**
	 * Two elements are equal when they are of the same class and have the same name, label and
	 * attributes, so a list of script dependencies holds each one once.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object == null || object.getClass() != getClass())
		{
			return false;
		}
		Element element = (Element) object;
		return (name == null ? element.name == null : name.equals(element.name))
				&& (label == null ? element.label == null : label.equals(element.label))
				&& attributes.equals(element.attributes);
	}
	
	@Override
	public int hashCode()
	{
		return (name == null ? 0 : name.hashCode()) * 31 + (label == null ? 0 : label.hashCode());
	}
	
	public enum Alignment {
		left, right, center, top, middle, bottom
	}
}
