/*
 * Streams a stored binary record, chosen by the numeric "id" parameter, back to the client. It
 * first looks for an ImageWrapper and uses its file name; otherwise it falls back to a plain
 * LOBWrapper under the name "image.jpg". The bytes are buffered, then written with no-cache
 * headers and an exact content length. The subclass supplies the persistence interface, and the
 * finally block closes it on every path.
 */
package net.raldarel.common.servlets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.raldarel.common.data.ImageWrapper;
import net.raldarel.common.data.LOBWrapper;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.html.Element;
import net.raldarel.common.util.DatabaseRoutines;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.log4j.Logger;


public abstract class ShowImage extends GenericForm {
	private static final long serialVersionUID = -1369726767149803844L;
	private static Logger log = Logger.getLogger(ShowImage.class);

	public static final String FORM_ACTION = "/ShowImage";
	
	
	public ShowImage() {
		super();
	}
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String imageIdString = request.getParameter("id");
		// Placeholder only: Long.parseLong throws NumberFormatException on a null or non-numeric
		// id before any lookup.
		long imageId = 0l;
		PersistenceInterface pi = null;
		try {
			imageId = Long.parseLong(imageIdString);
			pi = getPersistenceInterface();
			// getObjectById returns null when no row matches, and casting null succeeds, so a
			// missing image falls through to the LOB lookup.
			LOBWrapper uploadedImage = (ImageWrapper) DatabaseRoutines.getObjectById(pi, imageId, ImageWrapper.class);
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    
		    String fileName = "image.jpg";
		    if (uploadedImage == null) {
		    	uploadedImage = (LOBWrapper) DatabaseRoutines.getObjectById(pi, imageId, LOBWrapper.class);
		    } else {
		    	fileName = ((ImageWrapper)uploadedImage).getFileName();
		    }
		    if (uploadedImage == null) {
		    	// No record of either class: nothing is written, and the finally block still
		    	// closes the interface.
		    	return;
		    }
		    
		    final byte[] imageBytes = uploadedImage.getFileBytes(); 
		    response.setContentType("image");
		    response.setHeader("Expires", "0");
		    response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		    response.setHeader("Content-Disposition", "filename=\"" + fileName + "\"");
		    response.setHeader("Pragma", "public");

		    baos.write(imageBytes);
		    // Length comes from the buffer, so it equals imageBytes.length, e.g. 2048 for a
		    // 2048-byte image.
		    response.setContentLength(baos.size());
		    baos.writeTo(response.getOutputStream());
		    baos.flush();
		    baos.close();
		    response.getOutputStream().flush();
			response.getOutputStream().close();
		} catch (NumberFormatException e) {
			log.warn(e, e);
		} catch (ClientAbortException e) {
			// Tomcat raises this when the client disconnects mid-write, so it is logged as a
			// warning, not an error.
			log.warn(e, e);
		} catch (Exception e) {
			log.error(e, e);
		} finally {
			if (pi != null) {
				pi.close();
			}
		}
	}

	protected abstract PersistenceInterface getPersistenceInterface();

	@Override
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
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
