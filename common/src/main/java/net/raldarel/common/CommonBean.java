/*
 * Delegates string validation to ValidationUtility and reads the time zone string stored in the
 * current HTTP session.
 */
package net.raldarel.common;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class CommonBean
{
	private static final String	TIMEZONE			= "timezone";

	public boolean isValidString(final String value)
	{
		return ValidationUtility.isValidString(value);
	}

	public String getTimeZoneOffset()
	{
		// getSession(false) returns null when no session exists, so none is created here and the
		// method returns null.
		final HttpSession session = ( (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession( false ) );
		return session != null ? (String) session.getAttribute( TIMEZONE ) : null;
	}
}
