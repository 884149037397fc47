/*
 * Sends a stored FTPFile to the client as a download, converting image files to PDF first. GET
 * reads an "id" value; POST simply delegates to GET. When the id is absent or 0, or
 * validateRequest rejects the request, nothing is written. Otherwise the record is loaded, its
 * content is downloaded, and the persistence interface is closed in finally. The content type is
 * then chosen from the file name and the bytes are written with no-cache headers.
 */
package net.raldarel.common.servlets;

import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.raldarel.common.data.FTPFile;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.html.Element;
import net.raldarel.common.util.DatabaseRoutines;
import net.raldarel.common.util.PdfUtility;

import org.apache.log4j.Logger;

public abstract class GetFTPFileAsPDF extends GenericForm
{
	private static Logger log = Logger.getLogger(GetFTPFileAsPDF.class);
	private static final long serialVersionUID = -799687414732963446L;

	/**
	 * Subclasses override this hook to refuse a request; returning false leaves the response
	 * empty.
	 */
	protected boolean validateRequest(HttpServletRequest request, Map<String, Object> values)
	{
		return true;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		Map<String, Object> values = getValuesMap(request, new HashMap<String, String>());
		// A missing id becomes 0, which skips all work; a non-numeric id throws
		// NumberFormatException.
		long ftpFileId = values.containsKey("id") ? Long.parseLong((String) values.get("id")) : 0;
		PersistenceInterface pi = null;
		FTPFile ftpFile = null;
		String fileName = null;
		byte[] fileBytes = null;
		boolean isImage = false;
		if (ftpFileId != 0 && validateRequest(request, values))
		{
			try
			{
				pi = getPersistenceInterface();
				ftpFile = (FTPFile) DatabaseRoutines.getObjectById(pi, ftpFileId, FTPFile.class);
				if (ftpFile == null)
				{
					// An unknown id returns with no content written; the finally block still
					// closes the persistence interface.
					return;
				}
				// The content is downloaded into the record first, so that getFile() returns the
				// bytes used below.
				ftpFile.setFile(ftpFile.downloadFile());
				fileName = ftpFile.getFileName();
				isImage = isImage(fileName);
				fileBytes = !isImage ? ftpFile.getFile() : PdfUtility.imageToPdf(ftpFile.getFile());
				// For example, "scan.png" becomes "scan.png.pdf", so the check below gives it the
				// PDF content type.
				fileName = isImage ? fileName + ".pdf" : fileName;
			}
			catch (DocumentException e)
			{
				log.error(e, e);
				throw new ServletException(e);
			}
			finally
			{
				if (pi != null)
				{
					pi.close();
				}
			}
			// These suffix checks are case-sensitive, so a name ending in ".DOC" is sent as
			// application/octet-stream.
			if (fileName.endsWith(".pdf"))
			{
				response.setContentType("application/pdf");
			}
			else if (fileName.endsWith(".doc"))
			{
				response.setContentType("application/msword");
			}
			else if (fileName.endsWith(".docx"))
			{
				response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			}
			else
			{
				response.setContentType("application/octet-stream");
			}
			response.setHeader("Expires", "0");
			response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
			response.setHeader("Pragma", "public");
			response.setHeader("Content-Disposition", "filename=\"" + fileName + "\"");
			response.setContentLength(fileBytes.length);
			response.getOutputStream().write(fileBytes);
			response.getOutputStream().flush();
			response.getOutputStream().close();
		}
	}

	protected boolean isImage(String fileName)
	{
		// Matches the extension anywhere in the lower-cased name, not just at the end, so
		// "photo.png.txt" is also treated as an image.
		if (fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".jpeg") || fileName.toLowerCase().contains(".png") || fileName.toLowerCase().contains(".gif"))
		{
			return true;
		}
		return false;
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		doGet(req, resp);
	}

	@Override
	protected Map<String, Object> getFormValues(Class clazz, Object object, HttpServletRequest request)
	{
		return null;
	}

	@Override
	protected List<Element> getPossibleElements(Object inputConditions)
	{
		return null;
	}

	protected abstract PersistenceInterface getPersistenceInterface();

	protected abstract FTPFile getFTPFile();
}
