package net.raldarel.common;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.servlet.http.HttpSession;

/**
 * The host's part of a faces request: a FacesContext made current on this thread whose
 * ExternalContext gives an HttpSession backed by a map of attributes.
 */
public class CurrentFacesContext extends FacesContextWrapper {

	public final Map<String, Object> sessionMap = new HashMap<String, Object>();

	/** Set to null for a request that has no session yet. */
	HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getAttribute": return sessionMap.get(args[0]);
				case "setAttribute": return sessionMap.put((String) args[0], args[1]);
				default: throw new UnsupportedOperationException(method.getName());
				}
			});

	private final ExternalContext externalContext = new ExternalContextWrapper() {
		public ExternalContext getWrapped() { throw new UnsupportedOperationException(); }
		public Object getSession(boolean create) { return session; }
		public Map<String, Object> getSessionMap() { return sessionMap; }
	};

	public CurrentFacesContext() {
		setCurrentInstance(this);
	}

	public FacesContext getWrapped() { throw new UnsupportedOperationException(); }

	public ExternalContext getExternalContext() { return externalContext; }

	public void release() { setCurrentInstance(null); }
}
