/*
 * Static helpers that get the current servlet response, request and HTTP session through the JSF
 * FacesContext, and read typed session attributes, giving null when there is no session or no such
 * key.
 */
package net.raldarel.common.util;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class JSFUtil {

 public static HttpServletResponse getResponse() {
  return (HttpServletResponse) FacesContext.getCurrentInstance()
    .getExternalContext().getResponse();
 }
 
 /**
  * getSession(false) never creates a session, so this returns null until one exists.
  */
 public static HttpSession getSession() {
  return (HttpSession) FacesContext.getCurrentInstance()
    .getExternalContext().getSession(false);

 }
 
 
 public static HttpServletRequest getRequest() {
  return (HttpServletRequest) FacesContext.getCurrentInstance()
    .getExternalContext().getRequest();
 }
 
 public static Long getSessionLongValue(String key) {
  // The cast throws ClassCastException if the attribute holds another type.
  return (getSession() != null && getSession().getAttribute(key) != null)? (Long) getSession().getAttribute(key): null;
 }
 
 public static boolean getSessionBooleanValue(String key, boolean defaultValue) {
  // An absent session or key yields defaultValue, so a missing key with default true returns true.
  return (getSessionBooleanValue(key) != null) ? getSessionBooleanValue(key) : defaultValue;
 }
 
 
 
 public static Boolean getSessionBooleanValue(String key) {
  return (getSession() != null && getSession().getAttribute(key) != null)? (Boolean) getSession().getAttribute(key): null;
 }
 
 
 public static String getSessionStringValue(String key) {
  return (getSession() != null && getSession().getAttribute(key) != null)? (String) getSession().getAttribute(key): null;

 }
 
 
}
