/*
 * Shared string keys: the standard form-login field names, a menu-elements name and three gateway
 * names.
 */
package net.raldarel.common.servlets;

public class ServletConstants {
	
	public static final String J_USER = "j_username";
	
	public static final String J_PASSWORD = "j_password";
	
	public static final String MENU_ELEMENTS = "menuElements";
	
	public static final String AIM_GATEWAY = "aimGateway";
	public static final String CIM_GATEWAY = "cimGateway";
	public static final String ARB_GATEWAY = "arbGateway";

}
