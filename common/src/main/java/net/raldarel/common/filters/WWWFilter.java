package net.raldarel.common.filters;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class is a <code>Filter</code> that redirects incoming GET requests to the URL without
 * www and adds the parameters onto the end of the URL
 *
 */
public class WWWFilter implements Filter {
	private static Logger log = Logger.getLogger(WWWFilter.class);

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		String url = null;
		String parameters = "";
		// The method check ignores case, and a null method leaves rewriteUrl false, so POST and
		// other methods are never redirected.
		boolean rewriteUrl = request.getMethod() != null && "GET".equals(request.getMethod().toUpperCase());
		rewriteUrl = rewriteUrl && request.getServerName() != null && request.getServerName().toLowerCase().startsWith("www."); 
		
		if(rewriteUrl){
			url = request.getRequestURL().toString().replaceFirst("(?i)www\\.", "");
			log.info("Rewriting URL: " + request.getRequestURL());
			for(Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()){
				String name = entry.getKey();
				String[] values = entry.getValue();
				String value = values != null && values.length != 0?values[0].trim():null;
				if(value != null && value.trim().length() > 0){
					parameters += URLEncoder.encode(name) + "=" + URLEncoder.encode(value) + "&";
				}
			}
			// Every kept pair ends with "&", so the last character is cut: "a=1&b=2&" becomes
			// "?a=1&b=2". When no pair was kept, no "?" is added.
			parameters = parameters.length() > 0?"?" + parameters.substring(0, parameters.length() - 1):parameters;
			url += parameters;
			response.sendRedirect(url);
			response.getWriter().close();
		} else {
			chain.doFilter(req, resp);
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

	public void destroy() {
		
	}

}
