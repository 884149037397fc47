/*
 * Answers a database health probe over GET. Only when the "id" parameter equals the fixed
 * validation id does it open a persistence interface on the pool named by the subclass and check
 * that its connection is still valid. Only then is the body "DB Up"; a wrong or missing id gives
 * an empty body. No status is set here, so callers must tell the outcomes apart by the body. POST
 * does nothing.
 */
package net.raldarel.common.servlets;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.html.Element;

import org.apache.log4j.Logger;


public abstract class IsServerDBUp extends GenericForm {
	
	private static final long serialVersionUID = 6705879553333334274L;
	private static Logger log = Logger.getLogger(IsServerDBUp.class);
	private static final String VALIDATION_ID = "6705879553333334274";
	private static final String SUCCES_CONTENT = "DB Up";
    
    /**
     * Pool name passed to the PersistenceInterface constructor on each probe.
     */
    protected abstract String getDBPool();
    
    @Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		String validationId = request.getParameter("id");
		PersistenceInterface pi = null;
		String responseContent = null;

		try {
			if (VALIDATION_ID.equals(validationId)) {
				// The interface throws when it cannot begin, and the pool's connection is asked whether
				// it still answers; any exception leaves responseContent null, so the body is empty.
				pi = new PersistenceInterface(getDBPool());
				
				// JDBC isValid takes its timeout in seconds, so a stalled database answers within
				// about five seconds.
				if (pi.getSession().connection().isValid(5))
					responseContent = SUCCES_CONTENT;
			}
		} catch (Exception e) {
			log.error(e, e);
		} finally {
			// Still null when the id did not match or the constructor threw.
			if (pi != null) {
				pi.close();
			}
		}

		if (responseContent != null) {
			response.getOutputStream().print(responseContent);
		} 

		// Runs on every path, so an empty body is still a finished response.
		response.getOutputStream().flush();
		response.getOutputStream().close();
	}
    
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    }
    
	@Override
	protected Map<String, Object> getFormValues(Class clazz, Object object,
			HttpServletRequest request) {
		return null;
	}

	@Override
	protected List<Element> getPossibleElements(Object inputConditions) {
		return null;
	}
}
