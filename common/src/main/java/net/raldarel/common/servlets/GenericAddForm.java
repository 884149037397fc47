/*
 * Builds and processes a generic add-record form for the entity class given by getDesignatedClass,
 * using reflection over its fields. On GET it creates a blank instance, reads its getter values
 * into a map and forwards to the JSP. On POST it validates the submitted map, builds a new entity
 * by matching setters to fields, runs the subclass hooks in a fixed order, saves, and then
 * redisplays either a blank form or the entered data. getPossibleElements turns each field's Java
 * type and Style or GenericConfig annotations into an input, lays them out in a table and puts the
 * needed script elements in front. getEditableFields is the one field list used for rendering, for
 * reading getters and for calling setters, so all three see the same fields.
 */
package net.raldarel.common.servlets;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.raldarel.common.FormatUtility;
import net.raldarel.common.annotations.GenericConfig;
import net.raldarel.common.annotations.Style;
import net.raldarel.common.data.DBObject;
import net.raldarel.common.data.FieldChangeEvent;
import net.raldarel.common.data.ImageWrapper;
import net.raldarel.common.data.LOBWrapper;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.html.AutoCompleteArrays;
import net.raldarel.common.html.AutoCompleteText;
import net.raldarel.common.html.BooleanList;
import net.raldarel.common.html.CCMonthSelect;
import net.raldarel.common.html.CCYearSelect;
import net.raldarel.common.html.CheckBox;
import net.raldarel.common.html.DatePicker;
import net.raldarel.common.html.DateTimePicker;
import net.raldarel.common.html.EditableSelect;
import net.raldarel.common.html.Element;
import net.raldarel.common.html.File;
import net.raldarel.common.html.Hidden;
import net.raldarel.common.html.HtmlEditor;
import net.raldarel.common.html.Input;
import net.raldarel.common.html.Password;
import net.raldarel.common.html.Script;
import net.raldarel.common.html.Select;
import net.raldarel.common.html.Submit;
import net.raldarel.common.html.Table;
import net.raldarel.common.html.Text;
import net.raldarel.common.html.TextArea;
import net.raldarel.common.html.TimePicker;
import net.raldarel.common.html.Zipcode;
import net.raldarel.common.util.ConversionUtility;

import org.apache.log4j.Logger;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.lob.BlobImpl;

public abstract class GenericAddForm extends GenericForm {
	private static final long serialVersionUID = 4523830598938505800L;
	/**
	 * Number of table columns the form uses; a value of 2 puts each label cell beside its input
	 * cell.
	 */
	private static int DEFAULT_COLUMNS = 2;
	private static Logger log = Logger.getLogger(GenericAddForm.class);

	/**
	 * doGet and doPost both call this no-argument form directly to pick the forward target; the
	 * two-argument overload only delegates here.
	 */
	protected String getJsp() {
		return DEFAULT_JSP;
	}
	
	protected String getJsp(HttpServletRequest request, Map<String, Object> values) {
		return getJsp();
	}
	
	/* (non-Javadoc)
	 * @see net.raldarel.common.servlets.GenericForm#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */ 
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.info(getDesignatedClass() + " Get by " + request.getRemoteUser());
		// Conditions are built from a fresh values map, and whatever getValuesMap adds to the
		// errors map passed in is not used on GET.
		Object inputConditions = getInputConditions(request, getValuesMap(request, new HashMap<String, String>()));
		Map<String, Object> values = null;
		// Runs before the blank object is built, so a subclass can prepare request state that
		// initializeObject or the getters then read.
		this.performGetAction(request, response);
		try {
			// If the designated class has no usable no-argument constructor, the exception is
			// logged and values stays null, which is still passed on to setValuesAttribute.
			values = this.getFormValues(getDesignatedClass(), this.initializeObject((DBObject)this.getDesignatedClass().newInstance()), request);
		} catch (InstantiationException e) {
			log.error(e, e);
		} catch (IllegalAccessException e) {
			log.error(e, e);
		}
		setValuesAttribute(request, values);
		setRequiredAttributes(request, inputConditions, this.getFormAction(), this.getFormName(), this.getHeader(), this.getDescription());
        setInputsAttribute(request, inputConditions);
        request.setAttribute("onLoad", this.getOnload());
		request.getRequestDispatcher(getJsp()).forward(request, response);
	}

	/* (non-Javadoc)
	 * @see net.raldarel.common.servlets.GenericForm#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */ 
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.info(getDesignatedClass() + " Post by " + request.getRemoteUser());
		Map<String, String> errors = new HashMap<String, String>();
		// getValuesMap may already put entries in errors; validateInput results are merged in, and
		// the save path runs only when the combined map is empty.
		Map<String, Object> values = getValuesMap(request, errors);
		Object inputConditions = getInputConditions(request, values);
		errors.putAll(validateInput(values, inputConditions));
		if (errors.size() == 0) {
			PersistenceInterface pi = null;
			try {
				pi = this.getPersistenceInterface();
				// getFormObject returns null when any reflection step fails; saveObject then
				// records the creation error, but the hooks before it still get the null object.
				DBObject formObject = this.getFormObject(getDesignatedClass(), values, request);
				// Call order matters for subclasses: alterObject, then performAction, then
				// alterObject2, then the save, then performActionPostSave, all on the same object
				// and persistence interface.
				this.alterObject(request, pi, values, formObject);
				performAction(pi, formObject, null, errors, values, request);
				this.alterObject2(request,  pi, values, formObject);
				// On success saveObject also closes pi, so the finally block below calls close a
				// second time on the same interface.
				this.saveObject(formObject, pi, errors, values, request);
				performActionPostSave(formObject, null, errors, values, request);
				// a record that was not built or not saved gets no "Created" event
				if(errors.size() == 0) {
					this.logFieldChangeEvents(request, formObject);
				}
				if(errors.size() == 0) {
					// only if success we need to purge values so empty form is generated again
					// In case of failure, we want to persist the entered data but values has to be refreshed
					// in order to update the display
					inputConditions = getInputConditions(request, values);
					// A new instance goes through initializeObject again, so any defaults a
					// subclass sets there reappear on the emptied form.
					values = this.getFormValues(getDesignatedClass(), this.initializeObject((DBObject)this.getDesignatedClass().newInstance()), request);						
				}												
			} catch (IllegalArgumentException e) {
				log.error(e, e);
			} catch (SecurityException e) {
				log.error(e, e);
			} catch (InstantiationException e) {
				log.error(e, e);
			} catch (IllegalAccessException e) {
				log.error(e, e);
			} finally {
				if(pi != null) {
					pi.close();
				}
			}
		}
		// The full error map, including validation errors, goes to the JSP under "error"; a
		// success message is set separately by saveObject.
		request.setAttribute("error", errors);
        request.setAttribute("onLoad", this.getOnload());
		setValuesAttribute(request, values);
		setRequiredAttributes(request, inputConditions, this.getFormAction(), this.getFormName(), this.getHeader());
        setInputsAttribute(request, inputConditions);
		request.getRequestDispatcher(getJsp()).forward(request, response);
	}
	
	protected String getOnload() {
		return null;
	}
	
	/**
	 * Default GET hook does nothing; it gets the response as well, so a subclass can write to it
	 * before the forward.
	 */
	protected void performGetAction(HttpServletRequest request, HttpServletResponse response) {};
	protected void performAction(PersistenceInterface pi, DBObject formObject, DBObject existingObject, Map<String, String> errors, Map<String, Object> values, HttpServletRequest request) {
		// don't do anything unless you really want to
	}
	protected void performActionPostSave(DBObject formObject, DBObject existingObject, Map<String, String> errors, Map<String, Object> values, HttpServletRequest request) {
		// don't do anything unless you really want to
	}
	/**
	 * Uses a second persistence interface, separate from the one used to save the record, and
	 * records a single "Created" event dated now; the result of save is not checked and nothing is
	 * logged when isLogFieldEvents is false, which is the default.
	 */
	protected void logFieldChangeEvents(HttpServletRequest request, DBObject newObject) {
		if(this.isLogFieldEvents()) {
			PersistenceInterface pi = this.getPersistenceInterface();
			FieldChangeEvent fce = new FieldChangeEvent(newObject.getId(), getParentId(newObject), getDesignatedClass(), getUserId(request), new Date(), "Created", null, null);
			pi.save(fce);
			pi.close();	
		}
	}
	protected boolean isLogFieldEvents() {
		return false;
	}
	/**
	 * Default user id recorded in the event when a subclass does not supply one.
	 */
	protected long getUserId(HttpServletRequest request) {
		return 0L;
	}
	/**
	 * By default a new record is its own parent, so the event's id and parent id are equal.
	 */
	protected long getParentId(DBObject newObject) {
		return newObject.getId();
	}

	protected abstract PersistenceInterface getPersistenceInterface();
	/**
	 * The condition short-circuits: a null object fails without touching pi, and a failed save
	 * fails without closing here. Success needs both save and close to return true, and then the
	 * new id is shown as "*Record created 42" for id 42.
	 */
	protected void saveObject(DBObject formObject, PersistenceInterface pi, Map<String, String> errors, Map<String, Object> values, HttpServletRequest request) {
		if((formObject == null) || !pi.save(formObject) || !pi.close()) {
			log.error("Error saving/creating form object");
            errors.put("error", "*Error creating record");
		} else {
			log.info("New record created");
			request.setAttribute("message", new StringBuilder("*Record created ").append(formObject.getId()).toString());
			values = new HashMap<String, Object>();
		}	
			
	}
	/**
	 * Override point for building the object; the default fills a new instance of clazz purely
	 * from the values map.
	 */
	protected DBObject getFormObject(Class clazz, Map<String, Object> values, HttpServletRequest request) {
		return this.getGenericFormObject(clazz, values, request);
	}
	/**
	 * For each public method whose name contains "set", scans the editable fields for the one
	 * whose "set" plus field name matches ignoring case, so field "price" matches setPrice. The
	 * form value is converted by field type and passed to the setter; fields with no value keep
	 * whatever the constructor gave them. Any reflection failure, including a nested custom class
	 * that cannot be built, makes the whole result null.
	 */
	protected DBObject getGenericFormObject(Class clazz, Map<String, Object> values, HttpServletRequest request) {
		DBObject formObject = null;
		log.info("Getting form object");
		try {			
			formObject = (DBObject)clazz.newInstance();
			for(Method method : clazz.getMethods()) {
				// The loose contains test is narrowed by the exact, case-insensitive name
				// comparison below.
				if(method.getName().contains("set")) {
					for(Field field : this.getEditableFields(clazz, request)) {
						String methodName = new StringBuilder("set").append(field.getName()).toString();
						String fieldName = getFieldName(field.getName(), clazz);
						GenericConfig genericConfig = (GenericConfig)GenericForm.getAnnotation(field.getAnnotations(), GenericConfig.class);
						Style style = (Style)GenericForm.getAnnotation(field.getAnnotations(), Style.class);
						CollectionOfElements colElements = (CollectionOfElements)GenericForm.getAnnotation(field.getAnnotations(), CollectionOfElements.class);
						if(method.getName().equalsIgnoreCase(methodName)) {
							Object object = null;
							// A primitive boolean is set from the key's presence alone, so an
							// unchecked checkbox, which sends nothing, stores false.
							if(boolean.class.equals(field.getGenericType())) {
								object = values.containsKey(fieldName);
							} else if((genericConfig != null) && genericConfig.customClass()) {
								// The nested object is built from the same flat values map, using
								// the nested class's own editable fields.
								object = this.getGenericFormObject((Class)field.getGenericType(), values, request);
								if(object == null) {
									return null;
								}
							} else if(ImageWrapper.class.equals(field.getGenericType())
									&& values.containsKey(fieldName + FILE_BYTES)) {
								byte[] bytes = (byte[])values.get(fieldName + FILE_BYTES);
								// The file name is read from its own key and may be null if none
								// was sent.
								String name = (String)values.get(fieldName + FILE_NAME);
								if(bytes.length > 0) {
									object = new ImageWrapper(bytes, name);
								}							
							} else if(LOBWrapper.class.equals(field.getGenericType())
									&& values.containsKey(fieldName + FILE_BYTES)) {
								byte[] bytes = (byte[])values.get(fieldName + FILE_BYTES);
								if(bytes.length > 0) {
									object = new LOBWrapper(bytes);
								}								
							} else if(Blob.class.equals(field.getGenericType())
									&& values.containsKey(fieldName + FILE_BYTES)) {
								byte[] bytes = (byte[])values.get(fieldName + FILE_BYTES);
								if(bytes.length > 0) {
									object = new BlobImpl(bytes);
								}								
							} else if(byte[].class.equals(field.getGenericType())
									&& values.containsKey(fieldName + FILE_BYTES)) {
								byte[] bytes = (byte[])values.get(fieldName + FILE_BYTES);
								if(bytes.length > 0) {
									object = bytes;
								}								
							} else if((style != null) && style.htmlType().equals("booleanList")) {
								List<String> selectedLabelValues = new ArrayList<String>();
								for(String option : getOptions(this.getDesignatedClass(), style)) {
									String completeFieldName = GenericForm.getFieldName(field.getName() + option, clazz);
									if(values.containsKey(completeFieldName)) {
										selectedLabelValues.add(option);
									}
								}
								object = selectedLabelValues;
							} else if (values.containsKey(fieldName)) {
								if(String.class.equals(field.getGenericType())) {
									object = values.get(fieldName);
								} else if(float.class.equals(field.getGenericType()) || Float.class.equals(field.getGenericType())) {
									// NumberFormatException is an IllegalArgumentException, so a
									// non-numeric entry is caught below and logged, and null is
									// returned, so nothing is saved.
									object = Float.parseFloat((String)values.get(fieldName));
								} else if(double.class.equals(field.getGenericType())) {
									// Only primitive double is parsed here; a bad number throws
									// NumberFormatException, which is caught below like the float
									// case.
									object = Double.parseDouble((String)values.get(fieldName));
								} else if(Integer.class.equals(field.getGenericType()) || int.class.equals(field.getGenericType())) {
									object = Integer.parseInt((String)values.get(fieldName));
								} else if(long.class.equals(field.getGenericType())) {
									// Only primitive long is handled; an Integer or int field was
									// matched just above.
									object = Long.parseLong((String)values.get(fieldName));
								} else if(Date.class.equals(field.getGenericType())) {
									object = FormatUtility.getDateFromField((String)values.get(fieldName));
								} else if(field.getType().isEnum()) {
									// object is still null when it is passed to getEnumObject.
									log.debug("Adding Enum field");
									// The default getEnumObject returns null, so enum setters are
									// not called unless a subclass overrides it.
									object = this.getEnumObject(formObject, object);
								}
							} else {
								// Leaves the field loop for this setter without calling it, since
								// the form sent no value.
								break;
							}
							if(object != null) {
								// Password-styled values are masked in the log; all other values
								// are logged through toString.
								log.info(new StringBuilder("Calling ").append(method.getName()).append(" with value ").append(((style != null) && "password".equals(style.htmlType())) ? "********" : object.toString()).toString());
								// An exception thrown by the setter arrives as
								// InvocationTargetException and makes the whole method return
								// null.
								method.invoke(formObject, object);
							}
							// only the first matching field is applied per setter
							break;
						}
					}
				}
			}
		} catch (InstantiationException e) {
			log.error(e, e);
			return null;
		} catch (IllegalAccessException e) {
			log.error(e, e);
			return null;
		} catch (IllegalArgumentException e) {
			log.error(e, e);
			return null;
		} catch (InvocationTargetException e) {
			log.error(e, e);
			return null;
		}
		return formObject;
	}
	
	/**
	 * Hook for turning a form value into an enum constant; the default yields null, which leaves
	 * the enum field unset.
	 */
	protected Enum getEnumObject(DBObject formObject, Object objectToSet) {
		return null;
	}

	/**
	 * Reverse of getGenericFormObject: for each public method whose name contains "get" or "is",
	 * finds the field whose "get" plus name, or "is" plus name for a primitive boolean, matches
	 * ignoring case, calls it on object and stores the result under the form field name. Null
	 * results are left out of the map, so those inputs render empty.
	 */
	protected Map<String, Object> getFormValues(Class clazz, Object object, HttpServletRequest request) {
		Map<String, Object> values = new HashMap<String, Object>();
		for(Method method : clazz.getMethods()) {
			if(method.getName().contains("get") || method.getName().contains("is")) {
				for(Field field : this.getEditableFields(clazz, request)) {
					String getPrefix = "get";
					if(boolean.class.equals(field.getGenericType())) {
						getPrefix = "is";
					}					
					String methodName = getPrefix + field.getName();
					String fieldName = GenericForm.getFieldName(field.getName(), clazz);
					GenericConfig genericConfig = (GenericConfig)GenericForm.getAnnotation(field.getAnnotations(), GenericConfig.class);
					Style style = (Style)GenericForm.getAnnotation(field.getAnnotations(), Style.class);
					if(methodName.equalsIgnoreCase(method.getName())) {
						try {
							// Reflection errors are logged per field and that field is skipped;
							// the rest of the map is still built.
							Object value = method.invoke(object);
							if(value != null) {
								// A booleanList value must be a List of option strings; each
								// selected option becomes its own true entry keyed by field name
								// plus option, matching one checkbox each.
								if((style != null) && "booleanList".equals(style.htmlType())) {
									List<String> selectedLabelValues = (List<String>)value;
									for(String selectedLabelValue : selectedLabelValues) {
										values.put(fieldName + selectedLabelValue, true);
									}	
								} else if((genericConfig != null) && genericConfig.customClass()) {
									log.info(new StringBuilder("Setting fields from class").append(field.getGenericType()).toString());
									// Nested values are merged into the same flat map; the nested
									// call also puts its own "id", which the outer put below then
									// overwrites.
									values.putAll(getFormValues((Class)field.getGenericType(), value, request));
								} else {
									log.info(new StringBuilder("Setting ").append(fieldName).append(" to value ").append(((style != null) && "password".equals(style.htmlType())) ? "********" : value).toString());
									values.put(fieldName, value);
								}
							}
						} catch (IllegalArgumentException e) {
							log.error(e, e);
						} catch (IllegalAccessException e) {
							log.error(e, e);
						} catch (InvocationTargetException e) {
							log.error(e, e);
						}
					}
				}
			}
		}
		// Runs after the loop, so the map's "id" is always that of the outermost object; object
		// must be a DBObject at every recursion level or this cast fails.
		values.put("id", ((DBObject)object).getId());
		return values;
	}
	
	/* (non-Javadoc)
	 * @see net.raldarel.common.servlets.GenericForm#getPossibleElements(java.lang.Object)
	 */ 
	protected List<Element> getPossibleElements(Object inputConditions) {
		List<Element> elements = new ArrayList<Element>();
		Object[] conditionsArray = (Object[])inputConditions;
		HttpServletRequest request = (HttpServletRequest)conditionsArray[0];
		Class clazz = (Class)conditionsArray[1];
		List<Element> dependencies = null;
		elements.add(this.getGenericFieldsTable(request, clazz, this.getEditableFields(clazz, request), DEFAULT_COLUMNS));
		elements.add(new Submit("submit", this.getSubmitLabel(), isLockUI()));
		// Dependencies are scripts collected from the table's contents; each is inserted at index
		// 0, so all of them come before the table, in reverse of the returned order.
		dependencies = getDependencies(elements);
		for(Element element : dependencies) {
			elements.add(0, element);
		}
		return elements;
	}
	
    /**
     * When true the Submit element is created with its lock flag set.
     */
    protected boolean isLockUI() {
        return true;
    }

	/**
	 * Walks up the superclass chain first, so inherited fields come before declared ones; the cast
	 * requires a plain, non-parameterized superclass. Generated ids, static fields and final
	 * fields are never editable. A GenericConfig field is included only if one of its
	 * editableRoles is empty or held by the user, so an empty roles array hides it; fields without
	 * GenericConfig are always included.
	 */
	protected static List<Field> getEditableFields(Class clazz, HttpServletRequest request) {
		List<Field> fields = new ArrayList<Field>();
		if(clazz.getGenericSuperclass() != null) {
			fields.addAll(getEditableFields((Class)clazz.getGenericSuperclass(), request));
		}
		for(Field field : clazz.getDeclaredFields()) {
			GenericConfig genericConfig = (GenericConfig)GenericForm.getAnnotation(field.getAnnotations(), GenericConfig.class);
			GeneratedValue generatedValue = (GeneratedValue)GenericForm.getAnnotation(field.getAnnotations(), GeneratedValue.class);
			if((generatedValue != null) || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			if(genericConfig != null) {
				boolean addField = false;
				for(String role : genericConfig.editableRoles()) {
					if((role.length() == 0) || request.isUserInRole(role)) {
						addField = true;
						break;
					}
				}
				if(addField) {
					fields.add(field);
				}
			} else {
				fields.add(field);
			}
			
		}
		return fields;
	}
	/**
	 * Cells are filled in order across columns, so the element list must keep label and input
	 * cells paired.
	 */
	protected Table getGenericFieldsTable(HttpServletRequest request, Class clazz, List<Field> fields, int columns) {
		List<Element> elements = this.getGenericFieldsElements(request, clazz, fields);
		return new Table(elements, columns);
	}
	/**
	 * For each field a right-aligned label cell is added first and then one input, chosen by Style
	 * htmlType before the Java type is considered; branches that produce no input remove that
	 * label again. Without GenericConfig a field is required, editable, validated as STRING and
	 * labelled from its name.
	 */
	protected List<Element> getGenericFieldsElements(HttpServletRequest request, Class clazz, List<Field> fields) {
		List<Element> elements = new ArrayList<Element>();
		AutoCompleteArrays autoCompleteArrays = null;
		for(Field field : fields) {
			String fieldName = GenericForm.getFieldName(field.getName(), clazz);
			Column columnAnnotation = (Column)GenericForm.getAnnotation(field.getAnnotations(), Column.class);
			Style styleAnnotation = (Style)GenericForm.getAnnotation(field.getAnnotations(), Style.class);
			GenericConfig genericConfigAnnotation = (GenericConfig)GenericForm.getAnnotation(field.getAnnotations(), GenericConfig.class);
			String label = ((genericConfigAnnotation == null) || (genericConfigAnnotation.label() == null) || (genericConfigAnnotation.label().trim().length() <= 0)) ? FormatUtility.getLabelFromFieldName(field.getName()) : genericConfigAnnotation.label();
			boolean required = (genericConfigAnnotation == null) ? true : genericConfigAnnotation.required();
			boolean readOnly = (genericConfigAnnotation == null) ? false : genericConfigAnnotation.readOnly();
			String[] options = this.getOptions(clazz, styleAnnotation);
			String[] values = this.getValues(clazz, styleAnnotation);
			Input.Validation validation = (genericConfigAnnotation == null) ? Input.Validation.STRING : genericConfigAnnotation.validation();
			log.debug(new StringBuilder("Got field ").append(fieldName).append(" of type ").append(field.getGenericType()).toString());
			elements.add(new Element(label, Element.Alignment.right));
			if((styleAnnotation != null) && ("password".equals(styleAnnotation.htmlType()))) {
				Password password = new Password(fieldName, "", required, "*required", "*required");
				elements.add(password);
			} else if((styleAnnotation != null) && ("select".equals(styleAnnotation.htmlType()))) {
				Select select = new Select(fieldName, "", required);
				for(int i = 0; i < options.length; i++) {
					String option = options[i];
					// Values pair with options by index and fall back to the option text, so
					// options A, B, C with values {"1"} give A to 1, B to B and C to C.
					String value = (values.length > i) ? values[i] : option;
					select.getPossibleValues().put(option, value);
				}
				elements.add(select);
			} else if((styleAnnotation != null) && ("editableSelect".equals(styleAnnotation.htmlType()))) {
				EditableSelect select = new EditableSelect(fieldName, "", required, Input.Validation.STRING, "", "", options, this.getFormName());
				// The label is taken off and re-added after a script cell and an empty cell, so
				// the script fills a whole two-cell row and the label still sits beside its input.
				Element lastLabel = elements.remove(elements.size() - 1);
				elements.add(new Element("<script type=\"text/javascript\" src=\"/javascript/editableselect.js\"></script>"));
				elements.add(new Element(""));
				elements.add(lastLabel);
				elements.add(select);
			} else if((styleAnnotation != null) && (styleAnnotation.htmlType().equals("autoComplete"))) {
				AutoCompleteText autoCompleteText = new AutoCompleteText(fieldName, "", required, Input.Validation.STRING, "", "", fieldName + "Array");
				Element lastLabel = elements.remove(elements.size() - 1);
				// The first autocomplete field adds the arrays element and an empty cell; later
				// ones add their arrays to it.
				if(autoCompleteArrays == null) {
					autoCompleteArrays = new AutoCompleteArrays();
					elements.add(autoCompleteArrays);
					elements.add(new Element(""));
				}
				// The key is the same name given to the AutoCompleteText above, which is how the
				// input finds its option array.
				autoCompleteArrays.getAutoCompleteArrays().put(fieldName + "Array", ConversionUtility.listToArray(options));
				elements.add(lastLabel);
				elements.add(autoCompleteText);
			} else if((styleAnnotation != null) && (styleAnnotation.htmlType().equals("dateTime"))) {
				// The error text is built from the form field name, not from the label chosen
				// above.
				DateTimePicker dateTimePicker = new DateTimePicker(fieldName, "", required, new StringBuilder("* ").append(FormatUtility.getLabelFromFieldName(fieldName)).toString(), "");
				elements.add(dateTimePicker);
			} else if((styleAnnotation != null) && (styleAnnotation.htmlType().equals("htmlEditor"))) {
				// Height and width fall back to 100 when the annotation leaves them empty.
				int height = (styleAnnotation.height().length() > 0) ? Integer.parseInt(styleAnnotation.height()) : 100;
				// A non-numeric height or width in the annotation throws NumberFormatException,
				// which is not caught here.
				int width = (styleAnnotation.width().length() > 0) ? Integer.parseInt(styleAnnotation.width()) : 100;
				HtmlEditor htmlEditor = new HtmlEditor(fieldName, "", required, "", "", width, height, styleAnnotation.imageUploadUrl());
				elements.add(htmlEditor);
			} else if((styleAnnotation != null) && (styleAnnotation.htmlType().equals("ccMonthSelect"))) {
				CCMonthSelect monthSelect = new CCMonthSelect(fieldName, "", required);
				elements.add(monthSelect);
			} else if((styleAnnotation != null) && (styleAnnotation.htmlType().equals("ccYearSelect"))) {
				CCYearSelect yearSelect = new CCYearSelect(fieldName, "", required);
				elements.add(yearSelect);
			} else if((styleAnnotation != null) && (styleAnnotation.htmlType().equals("booleanList"))) {
				// With no width given, every option goes on a single row.
				int columns = (styleAnnotation.width().length() > 0) ? Integer.parseInt(styleAnnotation.width()) : options.length;
				BooleanList booleanList = new BooleanList(fieldName);
				booleanList.setColumns(columns);
				for(String option : options) {
					booleanList.getPossibleValues().put(option, option);
				}
				elements.add(booleanList);
			} else if((styleAnnotation != null) && (styleAnnotation.htmlType().equals("zipCode"))) {
				// A width of 0 means the element keeps its own default width.
				int width = ((styleAnnotation != null) && (styleAnnotation.width().length() > 0)) ? Integer.parseInt(styleAnnotation.width()) : 0;			
				Zipcode zipCode = new Zipcode(fieldName, "", required, this.getFormName());
				if(width != 0) {
					zipCode.setFieldWidth(width);
				}
				zipCode.setReadOnly(readOnly);
				elements.add(zipCode);
			} else if((styleAnnotation != null) && (styleAnnotation.htmlType().equals("hidden"))) {
				Hidden hidden = new Hidden(fieldName, "", required, "", "");
				elements.add(hidden);
			} else if(String.class.equals(field.getGenericType()) && (columnAnnotation != null)) {
				int height = ((styleAnnotation != null) && (styleAnnotation.height().length() > 0)) ? Integer.parseInt(styleAnnotation.height()) : 200;
				int width = ((styleAnnotation != null) && (styleAnnotation.width().length() > 0)) ? Integer.parseInt(styleAnnotation.width()) : 600;
				TextArea textArea = new TextArea(fieldName, "", required, width, height);
				elements.add(textArea);
			} else if(String.class.equals(field.getGenericType())) {
				int width = ((styleAnnotation != null) && (styleAnnotation.width().length() > 0)) ? Integer.parseInt(styleAnnotation.width()) : 0;
				Text text = new Text(fieldName, "", required, validation);
				if(width != 0) {
					text.setFieldWidth(width);
				}
				text.setReadOnly(readOnly);
				elements.add(text);
			} else if(float.class.equals(field.getGenericType()) || Float.class.equals(field.getGenericType()) || double.class.equals(field.getGenericType())) {
				int width = ((styleAnnotation != null) && (styleAnnotation.width().length() > 0)) ? Integer.parseInt(styleAnnotation.width()) : 0;
				Text text = new Text(fieldName, required, Input.Validation.CURRENCY);
				if(width != 0) {
					text.setFieldWidth(width);
				}
				text.setInvalidError("*Must be in decimal or integer format");
				text.setReadOnly(readOnly);
				elements.add(text);
			} else if(Integer.class.equals(field.getGenericType()) || int.class.equals(field.getGenericType()) || long.class.equals(field.getGenericType())) {
				int width = ((styleAnnotation != null) && (styleAnnotation.width().length() > 0)) ? Integer.parseInt(styleAnnotation.width()) : 0;
				Text text = new Text(fieldName, required, Input.Validation.INTEGER);
				if(width != 0) {
					text.setFieldWidth(width);
				}
				text.setInvalidError("*Must be a number");
				text.setReadOnly(readOnly);
				elements.add(text);
			} else if(Date.class.equals(field.getGenericType()) && readOnly) {
				Text date = new Text(fieldName, "", false, Input.Validation.DATE);
				date.setReadOnly(readOnly);
				elements.add(date);
			} else if(Date.class.equals(field.getGenericType())) {
				DatePicker datePicker = new DatePicker(fieldName, "", required, "*", "*");
				elements.add(datePicker);
			} else if(boolean.class.equals(field.getGenericType())) {
				// No required flag is passed, which fits the presence-only reading of booleans
				// when the object is built.
				elements.add(new CheckBox(fieldName, ""));
			} else if(Blob.class.equals(field.getGenericType()) 
				|| byte[].class.equals(field.getGenericType()) 
				|| LOBWrapper.class.equals(field.getGenericType())
				|| ImageWrapper.class.equals(field.getGenericType())) {
				// With no GenericConfig the file input gets a null validation type.
				Input.Validation validationType = (genericConfigAnnotation != null) ? genericConfigAnnotation.validation() : null;
				elements.add(new File(fieldName, "", required, validationType, "*select a file", "*file is an incorrect format"));
			} else if(field.getType().isEnum()) {
				log.debug("Adding Enum field");
				// Enum fields get no input by default, so their label is dropped; values for them
				// come only through getEnumObject.
				elements.remove(elements.size() - 1);
			} else if(field.getGenericType() instanceof Class) {
				Class customClass = (Class)field.getGenericType();
				elements.remove(elements.size() - 1); // remove the label that was already added
				log.debug(new StringBuilder("Adding fields for custom class ").append(customClass.getSimpleName()).toString());
				List<Element> customClassElements = this.getGenericFieldsElements(request, customClass, this.getEditableFields(customClass, request));
				if( (genericConfigAnnotation != null) && (genericConfigAnnotation.label().length() > 0) ) {
					Element element = new Element(new StringBuilder("<h2>").append(genericConfigAnnotation.label()).append("</h2>").toString(), Element.Alignment.right);
					// The empty cell makes the heading fill a full row, keeping labels and inputs
					// aligned.
					customClassElements.add(0, new Element(""));
					customClassElements.add(0, element);
				}
				customClassElements.add(new Element("<br/>"));
				customClassElements.add(new Element("<br/>"));
				elements.addAll(customClassElements);
			} else {
				// we are unclear about this class, so we'll remove the label for it
				elements.remove(elements.size() - 1); // remove the label that was already added
			}
		}
		return elements;
	}
	
	/**
	 * Recurses into tables and flags which scripts the pickers and autocomplete inputs need. Each
	 * script is inserted at index 0, so the result starts with jQuery, then the time picker
	 * script, then the autocomplete scripts, then whatever nested tables returned. The contains
	 * checks skip a script already collected, as judged by the element's equals.
	 */
	protected List<Element> getDependencies(List<Element> elements) {
		List<Element> dependencies = new ArrayList<Element>();
		boolean needsAnyTime = false;
		boolean needsJQuery = false;
		boolean needsAutocomplete = false;
		for(Element element : elements) {
			if(element instanceof Table) {
				dependencies.addAll(getDependencies(((Table)element).getElements()));
			} else if((element instanceof DatePicker) || (element instanceof DateTimePicker) || (element instanceof TimePicker)) {
				needsJQuery = true;
				needsAnyTime = true;
			} else if(element instanceof AutoCompleteText) {
				needsAutocomplete = true;
			}
		}
		if(needsAutocomplete) {
			Element element = new Element();
			element.setLabel("<script language=\"javascript\" type=\"text/javascript\" src=\"/javascript/actb.js?2\"></script><script language=\"javascript\" type=\"text/javascript\" src=\"/javascript/common.js\"></script>");
			if(!dependencies.contains(element)) {
				dependencies.add(0, element);
			}
		}
		if(needsAnyTime) {
			Script anytime = new Script();
			anytime.getAttributes().put("src", "/javascript/anytimec.js?1");
			anytime.getAttributes().put("type", "text/javascript");
			if(!dependencies.contains(anytime)) {
				dependencies.add(0, anytime);
			}
		}
		if(needsJQuery) {
			Script jquery = new Script();
			jquery.getAttributes().put("src", "/javascript/jQuery.js");
			jquery.getAttributes().put("type", "text/javascript");
			if(!dependencies.contains(jquery)) {
				dependencies.add(0, jquery);
			}
		}
		 return dependencies;
	}		
	
	protected abstract String getSubmitLabel();
	/**
	 * Runs right after the object is built and before performAction; formObject can be null here.
	 */
	protected void alterObject(HttpServletRequest request, PersistenceInterface pi, Map<String, Object> values, DBObject formObject) {
		
	}
	/*
	 * Called after performAction and before the object is saved.
	 */
	protected void alterObject2(HttpServletRequest request, PersistenceInterface pi, Map<String, Object> values, DBObject formObject) {
		
	}
	/*
	 * Hook for subclasses to prepare a fresh object before its values fill the form.
	 */
	protected DBObject initializeObject(DBObject object) {
		return object;
	}

	/**
	 * The values map is ignored by default; the returned array is the layout getPossibleElements
	 * unpacks, request then class.
	 */
	protected Object getInputConditions(HttpServletRequest request, Map<String, Object> values) {
     	return new Object[] {request, this.getDesignatedClass()};
    }    
}
