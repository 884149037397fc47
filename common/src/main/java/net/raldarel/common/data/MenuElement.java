/*
 * Describes one menu entry: a heading, a link, table and button widths, a type, and nested entries
 * that form a tree through subMenu.
 */
package net.raldarel.common.data;

import java.util.ArrayList;
import java.util.List;

public class MenuElement {
	public static final String MENU_ELEMENTS = "menuElements";
	
	private String heading;
	private String link;
	private List<MenuElement> subMenu;
	private int tableWidth;
	private int buttonWidth;
	private String menuType;
	
	/**
	 * Takes subMenu as given, including null; the widths go through their setters.
	 */
	public MenuElement(String heading, String link, List<MenuElement> subMenu,int tableWidth,int buttonWidth,String menuType){
		this.heading = heading;
		this.link = link;
		this.subMenu = subMenu;
		this.setTableWidth(tableWidth);
		this.setButtonWidth(buttonWidth);
		this.menuType = menuType;
	}
	
	public String getHeading(){
		return heading;
	}
	public void setHeading(String heading){
		this.heading = heading;
		}
	public String getLink(){
		return link;
	}
	public void setLink(String link){
	this.link = link;
	}
	/**
	 * A null subMenu yields a new empty list on each call, and that list is not stored, so items
	 * added to it are lost; call setSubMenu to attach children.
	 */
	public List<MenuElement> getSubMenu(){
		if(subMenu == null){
			return new ArrayList<MenuElement>();
		}
		else{
		return subMenu;
		}
	}
	public void setSubMenu(List<MenuElement> subMenu){
		this.subMenu = subMenu;
	}

	public void setButtonWidth(int buttonWidth) {
		this.buttonWidth = buttonWidth;
	}

	public int getButtonWidth() {
		return buttonWidth;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public String getMenuType() {
		return menuType;
	}

	public void setTableWidth(int tableWidth) {
		this.tableWidth = tableWidth;
	}

	public int getTableWidth() {
		return tableWidth;
	}
}
