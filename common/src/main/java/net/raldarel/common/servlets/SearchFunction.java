/*
 * Callback that decides whether a GenericConfig matches.
 */
package net.raldarel.common.servlets;

import javax.servlet.http.HttpServletRequest;

import net.raldarel.common.annotations.GenericConfig;

interface SearchFunction {
	HttpServletRequest request = null;
	
	boolean isAMatch(GenericConfig f);
}
