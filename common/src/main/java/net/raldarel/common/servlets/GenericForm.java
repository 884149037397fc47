/*
 * Turns a submitted HTML form into a map of values, checks that map against a tree of form
 * elements, and puts form display data on the request as attributes. Values flow from
 * getValuesMap, which reads plain or multipart parameters and stores uploads under
 * fieldName+fileBytes and fieldName+fileName, into validateInput, which walks the elements from
 * getPossibleElements and returns messages keyed by field name. setUniqueSubmitValues and isReload
 * share a session map of one-time key/value pairs, so a submission that carries a missing or stale
 * pair can be detected. Reflection helpers read GenericConfig and Style annotations and setter
 * methods from the class returned by getDesignatedClass.
 */
package net.raldarel.common.servlets;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jxl.read.biff.BiffException;

import net.raldarel.common.FormatUtility;
import net.raldarel.common.ValidationUtility;
import net.raldarel.common.annotations.GenericConfig;
import net.raldarel.common.annotations.Style;
import net.raldarel.common.html.CheckBox;
import net.raldarel.common.html.DatePicker;
import net.raldarel.common.html.DateRangePicker;
import net.raldarel.common.html.Element;
import net.raldarel.common.html.File;
import net.raldarel.common.html.Hidden;
import net.raldarel.common.html.Input;
import net.raldarel.common.html.Password;
import net.raldarel.common.html.Text;
import net.raldarel.common.util.GenericExcelReader;
import net.raldarel.common.util.ImageUtility;
import net.raldarel.common.util.PdfUtility;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.log4j.Logger;

/**
 * Subclasses must implement doGet, doPost, getFormValues and getPossibleElements; most other hooks
 * have defaults that return null, an empty string or false.
 */
public abstract class GenericForm extends HttpServlet
{
	private static final long serialVersionUID = 3816338774566887234L;

	private static Logger log = Logger.getLogger(GenericForm.class);
	
	/**
	 * Shared SecureRandom passed to RandomStringUtils, so the one-time submit keys and values come
	 * from it and not from a default random source.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	public static final String ID = "id";
	public static final String JS = "js";
	public static final String GET = "get";
	public static final String SET = "set";
	public static final String IS = "is";
	
	/**
	 * Session attribute holding every issued one-time key mapped to its value;
	 * setUniqueSubmitValues writes it and isReload reads it.
	 */
	public static final String UNIQUE_SUBMIT_MAP = "uniqueSubmitMap";
	/**
	 * Names under which the pair travels both in the values map and as the hidden fields from
	 * getUniqueSubmitElements, so submitted parameter names must match these.
	 */
	public static final String UNIQUE_SUBMIT_KEY = "uniqueSubmitKey";
	public static final String UNIQUE_SUBMIT_VALUE = "uniqueSubmitValue";
	public static final String CONFIRMATION_TEXT = "confirmationText";
	
	public static final String RIGHT_COLUMN_CONTENT = "rightColumnContent";
	
	public static final String ERROR = "error";
	public static final String GENERIC_ERROR = "*There was a problem with your submission - Check messages below.";
	public static final String MESSAGE = "message";
	public static final String VALUES = "values";
	public static final String INPUTS = "inputs";
	public static final String HEADING_KEY = "title";
	public static final String DESCRIPTION_KEY = "description";
	public static final String FORM_ACTION_KEY = "formAction";
	public static final String FORM_NAME_KEY = "formName";
	public static final String STYLE_KEY = "style";

	public static final String DEFAULT_JSP = "/GenericForm.jsp";
	public static final String HIDE_JQUERY = "hideJQuery";
	
	public static final String REQUEST_URI = "requestURI";
	
	public static final String SERVER_TIME_STAMP = "serverTimeStamp";
	
	/**
	 * Suffixes appended to a file field's name: a field 'photo' gives 'photofileBytes' and
	 * 'photofileName', each holding one value, or a List once a second file arrives under the same
	 * field name.
	 */
	public static final String FILE_BYTES = "fileBytes";
	public static final String FILE_NAME = "fileName";
	
	/**
	 * Per-file cap given to the upload parser: 78643200 is 75 * 1024 * 1024 bytes. A larger file
	 * aborts parsing, while the smaller limit from getMaxFileSize is checked afterwards on each
	 * parsed file.
	 */
	public static final int TOMCAT_MAX_FILE_SIZE = 78643200;
	/**
	 * Default for getMaxFileSize; shown to users as '500KB' because the message divides by 1000.
	 */
	protected static final int MAX_FILE_SIZE = 500000;
	
	/**
	 * Encoding put on the request under ENCTYPE when any element, at any depth, is a File;
	 * otherwise that attribute is null.
	 */
	private static final String ENC_TYPE = "multipart/form-data";
	public static final String ENC_TYPE_KEY = "ENCTYPE";
	
	public static final String ARRAY = "Array";
	
	public abstract void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

	public abstract void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
	
	/**
	 * Rotates the pair: removes the key the form came with (nothing happens if it is null or
	 * unknown), then issues a new random 10-character alphanumeric key and value. Both go into the
	 * session map and into values for the hidden fields. Other keys stay in the map, so each
	 * previously issued pair remains valid until it is submitted.
	 */
	protected void setUniqueSubmitValues(Map<String, Object> values, HttpSession session)
	{
		Map<String, String> uniqueSubmitMap = (session.getAttribute(UNIQUE_SUBMIT_MAP) != null) ? (Map<String, String>) session.getAttribute(UNIQUE_SUBMIT_MAP) : new HashMap<String, String>();
		
		String uniqueKey = (String) values.get(UNIQUE_SUBMIT_KEY);
		String uniqueValue = RandomStringUtils.random(10, 0, 0, true, true, null, RANDOM);
		uniqueSubmitMap.remove(uniqueKey);
		uniqueKey = RandomStringUtils.random(10, 0, 0, true, true, null, RANDOM);
		uniqueSubmitMap.put(uniqueKey, uniqueValue);
		
		values.put(UNIQUE_SUBMIT_KEY, uniqueKey);
		values.put(UNIQUE_SUBMIT_VALUE, uniqueValue);
		
		// Required when the map was created above, because otherwise the new map would never reach
		// the session.
		session.setAttribute(UNIQUE_SUBMIT_MAP, uniqueSubmitMap);
	}
	
	/**
	 * Returns true when the submitted value is missing or differs from the value stored under the
	 * submitted key. For example, a page posted again after setUniqueSubmitValues has already
	 * removed its key counts as a reload. This method only reads the map and never removes an
	 * entry.
	 */
	protected boolean isReload(Map<String, Object> values, HttpSession session)
	{
	    Map<String, String> uniqueSubmitMap = (session.getAttribute(UNIQUE_SUBMIT_MAP) != null) ? (Map<String, String>) session.getAttribute(UNIQUE_SUBMIT_MAP) : new HashMap<String, String>();
		
	    String uniqueValue = (String) values.get(UNIQUE_SUBMIT_VALUE);
		String uniqueKey = (String) values.get(UNIQUE_SUBMIT_KEY);
		boolean isReload = uniqueValue == null || !uniqueValue.equals(uniqueSubmitMap.get(uniqueKey));
		log.debug(uniqueKey + " - " + uniqueValue);
		if (isReload)
			log.debug("Reload detected on value " + uniqueValue);
		
		return isReload;
	}
	
	/**
	 * Two hidden elements with empty values, named after the pair keys, for adding to a form's
	 * element list.
	 */
	protected List<Element> getUniqueSubmitElements()
	{
		List<Element> elements = new ArrayList<Element>();
		elements.add(new Hidden(UNIQUE_SUBMIT_KEY, "", false, "", ""));
		elements.add(new Hidden(UNIQUE_SUBMIT_VALUE, "", false, "", ""));
		
		return elements;
	}
	
	/**
	 * Logs every entry with the URI, the method and the remote user ('Public' when nobody is
	 * logged in), then stores the map under 'values'. A null map is stored without logging.
	 */
	protected void setValuesAttribute(HttpServletRequest request, Map<String, Object> values)
	{
		if (values != null)
		{
			String remoteUser = (request.getRemoteUser() != null) ? request.getRemoteUser() : "Public";
			String parameters = request.getRequestURI() + " - " + request.getMethod() + " - " + remoteUser + " - Setting Values: ";
			for (Map.Entry<String, Object> entry : values.entrySet())
			{
				parameters += entry.getKey() + " *" + entry.getValue() + "* | ";
			}
			log.info(parameters);
		}

		request.setAttribute(VALUES, values);
	}
	
	/**
	 * Sets the heading, action, name, encoding and style attributes. The encoding comes from
	 * walking getPossibleElements(inputConditions), so that hook runs again here.
	 */
	protected void setRequiredAttributes(HttpServletRequest request, Object inputConditions, String formAction, String formName, String heading)
	{
		setHeading(request, heading);
		request.setAttribute(FORM_ACTION_KEY, formAction);
		request.setAttribute(FORM_NAME_KEY, formName);
		
		request.setAttribute(ENC_TYPE_KEY, getEncryptionType(inputConditions));
		request.setAttribute(STYLE_KEY, getStyle());
	}

	/**
	 * Hook for subclasses; even the empty default sets the style attribute, to an empty string.
	 */
	protected String getStyle()
	{
		return "";
	}
	
	protected void setRequiredAttributes(HttpServletRequest request, Object inputConditions, String formAction, String formName, String heading, String description)
	{
		setRequiredAttributes(request, inputConditions, formAction, formName, heading);
		setDescription(request, description);
	}
	
	protected void setHeading(HttpServletRequest request, String heading)
	{
		request.setAttribute(HEADING_KEY, heading);
	}
	
	protected void setDescription(HttpServletRequest request, String description)
	{
		request.setAttribute(DESCRIPTION_KEY, description);
	}
	
	/**
	 * Builds a fresh element list from the subclass hook on every call.
	 */
	protected void setInputsAttribute(HttpServletRequest request, Object inputConditions)
	{
		request.setAttribute(INPUTS, getPossibleElements(inputConditions));
	}
	
	/**
	 * Validates values against the elements built for inputConditions. Whenever any field fails
	 * and no form-level ERROR entry exists, GENERIC_ERROR is added under ERROR, so a non-empty
	 * result always contains ERROR.
	 */
	protected Map<String, String> validateInput(Map<String, Object> values, Object inputConditions)
	{
		Map<String, String> errors = new LinkedHashMap<String, String>();
		List<Element> elements = getPossibleElements(inputConditions);
		
		// The LinkedHashMap created above is replaced by the HashMap returned here, so the errors
		// come back in no set order.
		errors = validateInput(values, elements);
		
		if (errors.size() > 0)
			if (!errors.containsKey(ERROR))
				errors.put(ERROR, GENERIC_ERROR);
		
		return errors;
	}
	
	/**
	 * Depth-first walk: an element's children are validated before the element itself, and a later
	 * error for the same field name replaces an earlier one. File elements go to validateFile and
	 * other Input elements go to the per-field check; elements that are neither contribute only
	 * through their children.
	 */
	private Map<String, String> validateInput(Map<String, Object> values, List<Element> elements)
	{
		Map<String, String> errors = new HashMap<String, String>();
		
		for (Element element : elements)
		{
			if (element.getElements().size() > 0)
				errors.putAll(validateInput(values, element.getElements())); 
			
			// File is tested before Input because a File is also cast to Input here; in the other
			// order the Input branch would catch it and read its value as a String.
			if (element instanceof File)
			{
				Input input = (Input)element;
				validateFile(values, input, errors);
			}
			else if (element instanceof Input)
			{
				Input input = (Input) element;
				validateInput(values, input, errors);
			}
		}
		
		return errors;
	}
	
	
	
	/**
	 * Checks one uploaded file. A required field with no bytes gets the does-not-exist message;
	 * otherwise the file name is matched against the input's validation type, using the input's
	 * invalid message when it is non-empty and a built-in one otherwise. Only the first matching
	 * branch adds an error. Matching uses contains on the lowercased name, so 'report.pdf.txt'
	 * passes a PDF_FILE check.
	 */
	private void validateFile(String fileName, byte[] fileBytes, Input input, Map<String, String> errors)
	{
		// fileBytes is null when the field sent no file, because zero-size parts never reach
		// addFileToFormValues.
		if (input.isRequired() && fileBytes == null)
		{
			if (log.isDebugEnabled())
				log.debug(input.getName() + " is required, but does not exist");
			errors.put(input.getName(), input.getDoesNotExistError());
		}
		else if (fileName != null && Input.Validation.IMAGE_FILE.equals(input.getValidation()) && !ImageUtility.isValidImageFile(fileName))
		{
			String errorMessage = (input.getInvalidError().length() > 0) ? input.getInvalidError() : "*Only image types of .jpg, png, or .gif accepted";
			errors.put(input.getName(), errorMessage);
		}
		else if (fileName != null && Input.Validation.IMAGE_PDF_FILE.equals(input.getValidation()) && !ImageUtility.isValidImageFile(fileName) && !fileName.toLowerCase().contains(".pdf"))
		{
			String errorMessage = (input.getInvalidError().length() > 0) ? input.getInvalidError() : "*Only image types of .jpg, png, or .gif, or .pdf accepted";
			errors.put(input.getName(), errorMessage);
		}
		else if (fileName != null && Input.Validation.DOC_FILE.equals(input.getValidation()) && (!fileName.toLowerCase().contains(".doc") || fileName.toLowerCase().contains(".docx")))
		{
			String errorMessage = (input.getInvalidError().length() > 0) ? input.getInvalidError() : "*Only .doc files supported, no .docx or other files";
			errors.put(input.getName(), errorMessage);
		}
		else if (fileName != null && Input.Validation.EXCEL_FILE.equals(input.getValidation()) && (!fileName.toLowerCase().contains(".xls") || fileName.toLowerCase().contains(".xlsx")))
		{
			String errorMessage = (input.getInvalidError().length() > 0) ? input.getInvalidError() : "*Only .xls files supported, no .xlsx or other files";
			errors.put(input.getName(), errorMessage);
		}
		else if (fileName != null && Input.Validation.PDF_FILE.equals(input.getValidation()) && !fileName.toLowerCase().contains(".pdf"))
		{
			String errorMessage = (input.getInvalidError().length() > 0) ? input.getInvalidError() : "*Only .pdf files supported";
			errors.put(input.getName(), errorMessage);
		}
		else if (fileName != null && Input.Validation.IMAGE_PDF_DOC_FILE.equals(input.getValidation()) && !ImageUtility.isValidImageFile(fileName) && !fileName.toLowerCase().contains(".pdf") && !fileName.toLowerCase().contains(".doc") && !fileName.toLowerCase().contains(".docx"))
		{
			String errorMessage = (input.getInvalidError().length() > 0) ? input.getInvalidError() : "*Only image types of .jpg, png, or .gif, or .pdf accepted";
			errors.put(input.getName(), errorMessage);
		}
	}
	
	/**
	 * Handles both shapes left by addFileToFormValues. A List under the bytes key means several
	 * files were sent under this field name, and each name/bytes pair at the same index is
	 * checked; otherwise the single, possibly absent, file is checked.
	 */
	private void validateFile(Map<String, Object> values, Input input, Map<String, String> errors)
	{
		// A non-File Input passed here gets no check at all.
		if (!(input instanceof File))
		{
			return;
		}
		
		File file = (File)input;
		
		if (values.containsKey(input.getName() + FILE_BYTES) &&
			!(values.get(input.getName() + FILE_BYTES) instanceof byte[]))
		{
				List<String> fileNames = (List<String>) values.get(input.getName() + FILE_NAME);
				List<byte[]> fileBytes = (List<byte[]>) values.get(input.getName() + FILE_BYTES);
				for (int i = 0; i < fileBytes.size(); i++)
				{
					validateFile(fileNames.get(i), fileBytes.get(i), file, errors);
				}
		}
		else
		{
			String fileName = (String) values.get(input.getName() + FILE_NAME);
			byte[] fileBytes = (byte[]) values.get(input.getName() + FILE_BYTES);
			validateFile(fileName, fileBytes, file, errors);
		}
	}
	
	/**
	 * Reads the value as a String, which is how both parsers store form fields, and applies three
	 * cases. A required field that is absent gets the does-not-exist message, and a required field
	 * that is invalid gets the invalid message. An optional field is validated only when present.
	 * Input.exists and Input.validate decide what counts as present and valid.
	 */
	private void validateInput(Map<String, Object> values, Input input, Map<String, String> errors)
	{
		String formValue = (String) values.get(input.getName());
		
		// Password values are masked in the log; all other values are logged as submitted.
		log.info("Validating " + input.getName() + " with value " + ((input instanceof Password) ? "********" : formValue) + " and validation " + input.getValidation());

		if (input.isRequired() && !input.exists(formValue))
		{
			log.info(input.getName() + " is required, but does not exist");
			errors.put(input.getName(), input.getDoesNotExistError());
		}
		else if (input.isRequired() && !input.validate(formValue))
		{
			log.info(input.getName() + " is required, but is not valid");
			errors.put(input.getName(), input.getInvalidError());
		}
		else if (!input.isRequired() && input.exists(formValue) && !input.validate(formValue))
		{
			log.info(input.getName() + " is not required required, but is invalid");
			errors.put(input.getName(), input.getInvalidError());
		}
	}
	
	/**
	 * Instance entry point that applies this servlet's getMaxFileSize and isCompressPdf overrides.
	 */
	protected Map<String, Object> getValuesMap(HttpServletRequest request, Map<String, String> errors)
	{
		log.info("Max File Size: " + this.getMaxFileSize());
		return getValuesMap(request, errors, this.getMaxFileSize(), this.isCompressPdf());
	}
	
	/**
	 * Parses the request into one map: REQUEST_URI plus either multipart fields and files or plain
	 * parameters. Upload problems are written into errors rather than thrown, so callers have to
	 * inspect errors as well as the map.
	 */
	public static Map<String, Object> getValuesMap(HttpServletRequest request, Map<String, String> errors, int maxFileSize, boolean compressPdf)
	{
		Map<String, Object> formValues = new HashMap<String, Object>();
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		
		// Put first, so a submitted field named 'requestURI' added by putAll below replaces it.
		formValues.put(REQUEST_URI, request.getRequestURI());

		if (isMultipart)
			formValues.putAll(getValuesMapFromMultipart(request, errors, maxFileSize, compressPdf));
		else
			formValues.putAll(getValuesMapNonMultipart(request));
		
		return formValues;
	}
	
	/**
	 * Keeps only the first value of each parameter, trimmed, and drops blank ones, so an absent
	 * field and an empty field both read as missing. For example, two checkboxes sharing a name
	 * keep only the first checked value.
	 */
	private static Map<String, Object> getValuesMapNonMultipart(HttpServletRequest request)
	{
		Map<String, Object> formValues = new HashMap<String, Object>();

		String remoteUser = (request.getRemoteUser() != null) ? request.getRemoteUser() : "Public";
		String parameters = request.getRequestURI() + " - " + request.getMethod() + " - " + remoteUser + " - Values Submitted: ";
		
		for (Object object : request.getParameterMap().entrySet())
		{
			@SuppressWarnings("unchecked")
			Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) object;

			String name = entry.getKey();
			String[] values = entry.getValue();
			String value = (values == null || values.length == 0) ? null : values[0].trim();

			if (value != null && value.trim().length() > 0)
			{
				parameters += name + " *" + value + "* | ";
				formValues.put(name, value);
			}
		}
		
		// The session listing is only appended to the log text; formValues is not changed by it.
		parameters += addSessionValues(request, formValues);
		log.info(parameters);
		
		return formValues;
	}
	
	/**
	 * Returns the bytes unchanged unless compression is enabled and the name ends in '.pdf' in any
	 * letter case; in that case PdfUtility.compressPDF supplies the bytes. Because the caller
	 * compresses before its size check, a PDF is measured after compression.
	 */
	private static byte[] compressPDF(boolean compressPdf, byte[] file, String fileName)
	{
		byte[] compressedFile = file;
		
		if (compressPdf && ValidationUtility.isValidString(fileName) && fileName.toUpperCase().endsWith(".PDF"))
			compressedFile = PdfUtility.compressPDF(file);
		
		return compressedFile;
	}
	
	/**
	 * Builds log text of 'Session:' followed by each attribute name and value.
	 * request.getSession() creates a session if none exists yet.
	 */
	private static String addSessionValues(HttpServletRequest request, Map<String, Object> values)
	{
		HttpSession session = request.getSession();
		String parameters = "Session:";
		for (@SuppressWarnings("unchecked") Enumeration<String> attributes = session.getAttributeNames(); attributes.hasMoreElements();)
		{
			String name = attributes.nextElement();
			Object value = session.getAttribute(name);
			parameters += name + " *" + value + "* | ";
		}
		
		return parameters;
	}
	
	/**
	 * Parses every part with commons-fileupload. Form fields and zero-size parts are read as UTF-8
	 * text and kept when non-blank. File parts with content are optionally compressed, checked
	 * against maxFileSize and stored through addFileToFormValues. A parse failure records one
	 * ERROR message and returns whatever was collected, which is empty when parseRequest itself
	 * fails.
	 */
	private static Map<String, Object> getValuesMapFromMultipart(HttpServletRequest request, Map<String, String> errors, int maxFileSize, boolean compressPdf)
	{
		Map<String, Object> formValues = new HashMap<String, Object>();

		DiskFileItemFactory fileItemFactory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fileItemFactory);
		
		String remoteUser = (request.getRemoteUser() != null) ? request.getRemoteUser() : "Public";
		String parameters = request.getRequestURI() + " - " + request.getMethod() + " - " + remoteUser + " - Values Submitted: ";

		// A file above this size makes parseRequest throw FileSizeLimitExceededException, caught
		// below, before any item is returned.
		upload.setFileSizeMax(TOMCAT_MAX_FILE_SIZE);

		try
		{
			List<FileItem> items = upload.parseRequest(request);
			
			for (FileItem item : items)
			{
				// A file input left empty arrives as a zero-size part and lands here; its text is
				// empty, so nothing is stored for it.
				if (item.isFormField() || item.getSize() == 0)
				{
					if (item.getString("UTF-8") != null && item.getString("UTF-8").trim().length() > 0)
					{
						parameters += item.getFieldName() + " *" + item.getString("UTF-8").trim() + "* | ";
						formValues.put(item.getFieldName(), item.getString("UTF-8").trim());
					}
				}
				else
				{
					byte[] bytes = item.get();
					parameters += item.getFieldName() + " - File of length " + bytes.length + " with name " + item.getName() + " | ";
					
					if (bytes.length == 0)
						continue;

					bytes = compressPDF(compressPdf, bytes, item.getName());
					
					// With the default limit of 500000, a 600000-byte upload gets the message
					// ending '500KB' under its field name and GENERIC_ERROR under ERROR, yet its
					// bytes are still added to the map below.
					if (bytes.length > maxFileSize)
					{
						errors.put(ERROR, GENERIC_ERROR);
						errors.put(item.getFieldName(), getFileSizeLimitExceptionError(maxFileSize));
					}

					addFileToFormValues(formValues, item.getFieldName(), bytes, item.getName());
				}
			}
			
			parameters += addSessionValues(request, formValues);
			log.info(parameters);
			
			return formValues;
		}
		catch (FileUploadBase.FileSizeLimitExceededException e)
		{
			log.warn(e, e);
			errors.put(ERROR, getFileSizeLimitExceptionError(maxFileSize));
		}
		catch (FileUploadException e)
		{
			log.warn(e, e);
			errors.put(ERROR, getFileUploadExceptionError(e.getMessage()));
		}
		catch (UnsupportedEncodingException e)
		{
			log.warn(e, e);
			errors.put(ERROR, getFileUploadExceptionError(e.getMessage()));
		}

		return formValues;
	}
	
	/**
	 * Stores the first file for a field as a plain byte[] and a String name. A second file under
	 * the same field name turns both keys into parallel Lists, and later files are appended. For
	 * example, three uploads under 'doc' end as docfileBytes = [b1, b2, b3] and docfileName = [n1,
	 * n2, n3]. Readers must handle both shapes, as validateFile does by testing for byte[].
	 */
	protected static void addFileToFormValues(Map<String, Object> formValues, String fieldName, byte[] fileBytes, String fileName)
	{
		if (!formValues.containsKey(fieldName + FILE_BYTES))
		{
			formValues.put(fieldName + FILE_BYTES, fileBytes);
			formValues.put(fieldName + FILE_NAME, fileName);
		}
		else if (formValues.get(fieldName + FILE_BYTES) instanceof byte[])
		{
			List<byte[]> files = new ArrayList<byte[]>();
			List<String> fileNames = new ArrayList<String>();
			files.add((byte[]) formValues.get(fieldName + FILE_BYTES));
			files.add(fileBytes);
			fileNames.add((String) formValues.get(fieldName + FILE_NAME));
			fileNames.add(fileName);
			
			formValues.put(fieldName + FILE_BYTES, files);
			formValues.put(fieldName + FILE_NAME, fileNames);
		}
		else
		{
			((List<byte[]>) formValues.get(fieldName + FILE_BYTES)).add(fileBytes);
			((List<String>) formValues.get(fieldName + FILE_NAME)).add(fileName);
		}
	}
	
	protected String getEncryptionType(Object inputConditions)
	{
		return getEncryptionType(getPossibleElements(inputConditions));
	}
	
	/**
	 * Searches each element's children before the element itself and stops as soon as a File is
	 * found anywhere.
	 */
	private String getEncryptionType(List<Element> elements)
	{
		String encryptionType = null;
		
		for (Element element : elements)
		{
			if (element.getElements().size() > 0)
			{
				encryptionType = getEncryptionType(element.getElements());
			}
			
			if (element instanceof File)
			{
				encryptionType = ENC_TYPE;
			}
			
			if (ENC_TYPE.equals(encryptionType))
				break;
		}

		return encryptionType;
	}
	
	protected abstract Map<String, Object> getFormValues(Class clazz, Object value, HttpServletRequest request);
	
	/**
	 * Supplies the element tree for the given conditions; validation, input rendering and encoding
	 * detection each call it afresh.
	 */
	protected abstract List<Element> getPossibleElements(Object value);
	
	/**
	 * Per-form limit in bytes checked after parsing; overriding it changes both the check and the
	 * message.
	 */
	protected int getMaxFileSize()
	{
		return MAX_FILE_SIZE;
	}
	
	protected static String getFileUploadExceptionError(String message)
	{
		return "*An error occurred uploading your files. " + message;
	}
	
	protected String getFileSizeLimitExceptionError()
	{
		return getFileSizeLimitExceptionError(this.getMaxFileSize());
	}
	
	/**
	 * Integer division rounds down: 500000 gives '500KB' and 1500 gives '1KB'.
	 */
	protected static String getFileSizeLimitExceptionError(int maxFileSize)
	{
		return "*An error occurred uploading your files.  Try reducing your file size.  The maximum file size is " + maxFileSize / 1000 + "KB";
	}
	
	/**
	 * Removes only the first top-level element with that name; unlike getElement, it does not
	 * search nested elements.
	 */
	protected void removeElement(String name, List<Element> elements)
	{
		for (int i = 0; i < elements.size(); i++)
		{
			Element element = elements.get(i);
			
			if (name.equals(element.getName()))
			{
				elements.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Collects only top-level Hidden elements; hidden children of other elements are not included.
	 */
	public static List<Element> getHiddenElements(List<Element> elements)
	{
		List<Element> hiddenElements = new ArrayList<Element>();
		for (Element element : elements)
		{
			if (element instanceof Hidden)
			{
				hiddenElements.add(element);
			}
		}
		
		return hiddenElements;
	}
	
	/**
	 * Returns a copy without the top-level Hidden elements; the list passed in is not modified.
	 */
	public static List<Element> removeHiddenElements(List<Element> elements)
	{
		List<Element> nonHiddenElements = new ArrayList<Element>();
		nonHiddenElements.addAll(elements);
		nonHiddenElements.removeAll(getHiddenElements(elements));
		
		return nonHiddenElements;
	}
	
	/**
	 * Depth-first search in list order that checks each element before its children and returns
	 * the first element with that name, or null when none matches.
	 */
	public static Element getElement(String name, List<Element> elements)
	{
		Element locatedElement = null;
		for (int i = 0; i < elements.size(); i++)
		{
			Element element = elements.get(i);
			
			if (name.equals(element.getName()))
			{
				locatedElement = element;
				break;
			}
			else
			{
				locatedElement = getElement(name, element.getElements());
				if (locatedElement != null)
					break;
			}
		}
		
		return locatedElement;
	}
	
	/**
	 * Returns fields declared directly on getDesignatedClass (inherited ones are not included)
	 * whose GenericConfig annotation satisfies searchFunction. getDesignatedClass returns null by
	 * default, so a subclass calling this must override it.
	 */
	protected List<Field> getGenericFormFields(SearchFunction searchFunction)
	{
		List<Field> fields = new ArrayList<Field>();
		
		for (Field field : this.getDesignatedClass().getDeclaredFields())
		{
			for (Annotation annotation : field.getAnnotations())
			{
				if (annotation.annotationType().equals(GenericConfig.class) && searchFunction.isAMatch((GenericConfig) annotation))
				{
					fields.add(field);
				}
			}
		}
		
		return fields;
	}
	
	/**
	 * Returns the first annotation of exactly that type, or null.
	 */
	public static Annotation getAnnotation(Annotation[] annotations, Class annotationClass)
	{
		Annotation foundAnnotation = null;
		for (Annotation annotation : annotations)
		{
			if (annotation.annotationType().equals(annotationClass))
			{
				foundAnnotation = annotation;
				break;
			}
		}
		
		return foundAnnotation;
	}
	
	/**
	 * Matches by name only. With overloaded methods, the one returned depends on the order of the
	 * array.
	 */
	public static Method getMethod(Method[] methods, String methodName)
	{
		Method foundMethod = null;
		for (Method method : methods)
		{
			if (method.getName().equals(methodName))
			{
				foundMethod = method;
				break;
			}
		}
		
		return foundMethod;
	}
	
	protected Class getDesignatedClass()
	{
		return null;
	}
	
	/**
	 * Maps each declared field name to a public method, inherited ones included, named 'set' plus
	 * the field name compared ignoring case. Field 'firstName' therefore matches setFirstName. If
	 * several methods match, the last one in getMethods order is kept.
	 */
	protected Map<String, Method> getMethodsByFieldName()
	{
		Map<String, Method> methods = new HashMap<String, Method>();
		
		for (Field field : this.getDesignatedClass().getDeclaredFields())
		{
			for (Method method : this.getDesignatedClass().getMethods())
			{
				String methodName = (SET + field.getName());
				
				if (methodName.equalsIgnoreCase(method.getName()))
				{
					methods.put(field.getName(), method);
				}
			}
		}
		
		return methods;
	}
	
	protected String getDescription()
	{
		return null;
	}
	
	protected String getHeader(Object inputConditions)
	{
		return null;
	}
	
	protected String getHeader()
	{
		return null;
	}
	
	protected String getFormAction()
	{
		return null;
	}
	
	protected String getFormName()
	{
		return null;
	}
	
	/**
	 * Default element factories for a field name: optional, with an empty label, the given
	 * validation type and an invalid message.
	 */
	protected Element getStringInput(String name)
	{
		return new Text(name, "", false, Input.Validation.STRING, "", "");
	}
	
	protected Element getDecimalInput(String name)
	{
		return new Text(name, "", false, Input.Validation.CURRENCY, "", "*Must be in number or decimal format. D or D.DD");
	}
	
	protected Element getIntegerInput(String name)
	{
		return new Text(name, "", false, Input.Validation.INTEGER, "", "*Must be in number format. D or D.DD");
	}
	
	protected Element getBooleanElement(String name)
	{
		return new CheckBox(name, "");
	}
	
	protected Element getDateRangeInput(String name)
	{
		// The range picker carries the field name; its nested DatePicker has an empty name.
		return new DateRangePicker(name, "", false, new DatePicker("", "", false, "", ""));
	}
	
	protected Element getDatePickerInput(String name)
	{
		// The label is derived from the field name by FormatUtility.
		return new DatePicker(name, FormatUtility.getLabelFromFieldName(name), false, "", "");
	}
	
	/**
	 * Reads an uploaded spreadsheet's bytes with GenericExcelReader into one map per row. It
	 * returns null and logs when the value is missing, when it is not a single byte[] (for example
	 * a List from several uploads under one name), or when reading fails.
	 */
	public static List<Map<String, String>> getExcelRows(String fieldName, Object file)
	{
		List<Map<String, String>> rows = null;
		
		if (file != null && file instanceof byte[])
		{
			byte[] excelFile = (byte[]) file;
			GenericExcelReader reader = new GenericExcelReader();
			try
			{
				rows = reader.getRowMaps(excelFile);
			}
			catch (BiffException e)
			{
				log.error(e, e);
			}
			catch (IOException e)
			{
				log.error(e, e);
			}
		}
		else if (file == null)
		{
			log.warn("No file present for field name " + fieldName);
		}
		else if (!(file instanceof byte[]))
		{
			log.error("Value passed for field name " + fieldName + " is not a byte[]");
		}
		
		return rows;
	}
	
	/**
	 * Uses the annotation's values() when non-empty. Otherwise, when valuesMethod names a method,
	 * it creates an instance of clazz with its no-argument constructor and uses that public
	 * method's String[] result. Reflection failures are logged and leave the annotation's empty
	 * array.
	 */
	protected String[] getValues(Class clazz, Style styleAnnotation)
	{
		String[] values = new String[0];
		
		if (styleAnnotation != null)
		{
			values = styleAnnotation.values();
			if (values.length == 0 && !"".equals(styleAnnotation.valuesMethod()))
			{
				String methodName = styleAnnotation.valuesMethod();
				try
				{
					Object object = clazz.newInstance();
					values = (String[]) getMethod(object.getClass().getMethods(), methodName).invoke(object);
				}
				catch (InstantiationException e)
				{
					log.error(e, e);
				}
				catch (IllegalAccessException e)
				{
					log.error(e, e);
				}
				catch (IllegalArgumentException e)
				{
					log.error(e, e);
				}
				catch (SecurityException e)
				{
					log.error(e, e);
				}
				catch (InvocationTargetException e)
				{
					log.error(e, e);
				}
			}
		}
		
		return values;
	}
	
	/**
	 * Same lookup as getValues, using options() and optionsMethod instead.
	 */
	protected String[] getOptions(Class clazz, Style styleAnnotation)
	{
		String[] options = new String[0];
		
		if (styleAnnotation != null)
		{
			options = styleAnnotation.options();
			if (options.length == 0 && !"".equals(styleAnnotation.optionsMethod()))
			{
				String methodName = styleAnnotation.optionsMethod();
				try
				{
					Object object = clazz.newInstance();
					options = (String[]) getMethod(object.getClass().getMethods(), methodName).invoke(object);
				}
				catch (InstantiationException e)
				{
					log.error(e, e);
				}
				catch (IllegalAccessException e)
				{
					log.error(e, e);
				}
				catch (IllegalArgumentException e)
				{
					log.error(e, e);
				}
				catch (SecurityException e)
				{
					log.error(e, e);
				}
				catch (InvocationTargetException e)
				{
					log.error(e, e);
				}
			}
		}
		
		return options;
	}
	
	/**
	 * Turns off the required asterisk on every Input at any depth, including inputs nested inside
	 * other inputs.
	 */
	public static void disableShowAsterisk(List<Element> elements)
	{
		for (Element element : elements)
		{
			if (element instanceof Input)
			{
				((Input)element).setShowRequiredAsterisk(false);
			}
			
			disableShowAsterisk(element.getElements());
		}
	}
	
	/**
	 * Prefixes the simple class name, so 'name' on class Person gives 'Personname', except 'id',
	 * which is kept as is.
	 */
	protected static String getFieldName(String fieldName, Class clazz)
	{
		return ID.equals(fieldName) ? fieldName : clazz.getSimpleName() + fieldName;
	}
	
	/**
	 * Numbers top-level Input elements 0, 1, 2 and so on in list order through the tabindex
	 * attribute; nested and non-Input elements get no tabindex.
	 */
	protected void setTabOrder(List<Element> elements)
	{
		int i = 0;
		for (Element element : elements)
		{
			if (element instanceof Input)
			{
				element.getAttributes().put("tabindex", i + "");
				i++;
			}
		}
	}
	
	/**
	 * Returning true makes getValuesMap compress uploaded PDFs before the size check.
	 */
	protected boolean isCompressPdf()
	{
		return false;
	}

	/**
	 * Hidden field named serverTimeStamp with an empty value; getServerTimeStamp gives the current
	 * time as a SQL date-time string from FormatUtility.
	 */
	protected Element getServerTimeStampHidden()
	{
		return new Hidden(SERVER_TIME_STAMP, "", false, "", "");
	}
	
	protected String getServerTimeStamp()
	{
		return FormatUtility.getDateTimeSQLString(new Date());
	}
}
