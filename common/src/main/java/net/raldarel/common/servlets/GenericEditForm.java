/*
 * Renders and saves an edit form for one existing persisted record of the subclass's designated
 * class. A GET loads the record by the "id" request value and fills the form from it. A POST
 * validates the submitted values, builds a form object and lets the subclass alter it. It then
 * records field changes, copies the form's fields onto the loaded record by reflection and commits
 * when the persistence interface closes. Both paths share a four-slot input-conditions array
 * {request, designated class, id, existing record}. Slots 1 and 3 start empty and are filled after
 * the record is loaded, before any form attributes are set.
 */
package net.raldarel.common.servlets;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import net.raldarel.common.html.Element;
import net.raldarel.common.html.Hidden;
import net.raldarel.common.html.Input;
import net.raldarel.common.util.DatabaseRoutines;
import net.raldarel.common.util.FieldChangeEventUtility;

import org.apache.log4j.Logger;

public abstract class GenericEditForm extends GenericAddForm {
    private static final long serialVersionUID = -1112909300188722491L;
    private static Logger     log              = Logger
                                                       .getLogger(GenericEditForm.class);

    @Override
    protected Object getInputConditions(HttpServletRequest request,
            Map<String, Object> values) {
        // The id is parsed when the array is built, so a missing or non-numeric "id" value fails
        // here. The class and record slots stay null until doGet or doPost fills them.
        long id = getId(request, values);
        return new Object[] { request, null, id, null };
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        log.info(getDesignatedClass() + " Get by " + request.getRemoteUser());

        PersistenceInterface pi = null;
        // A throwaway map stands in for the error map, since a GET reports no validation errors.
        Map<String, Object> values = getValuesMap(request, new HashMap());
        long id = getId(request, values);
        Object inputConditions = getInputConditions(request, values);

        try {
            pi = getPersistenceInterface();

            DBObject existingObject = getExistingObject(pi, id);
            log.info("Got object " + existingObject);

            // The request values are replaced by values read from the stored record, so the form
            // opens showing what is saved. Slots 1 and 3 must be set here, before the header and
            // input attributes below read them.
            values = getFormValues(getDesignatedClass(), existingObject, request);
            ((Object[]) inputConditions)[1] = getDesignatedClass();
            ((Object[]) inputConditions)[3] = existingObject;
        } finally {
            // The persistence interface is closed before rendering, so everything after this block
            // works only from the record and values already loaded.
            if (pi != null) {
                pi.close();
            }
        }
        setRequiredAttributes(request, inputConditions, getFormAction(),
                getFormName(), getHeader() == null ? getHeader(inputConditions)
                        : getHeader());
        setInputsAttribute(request, inputConditions);
        setValuesAttribute(request, values);
        request.setAttribute("onLoad", getOnload());
        request.getRequestDispatcher(this.getJsp(request, values)).forward(
                request, response);

    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        log.info(getDesignatedClass() + " Post by " + request.getRemoteUser());
        PersistenceInterface pi = null;
        Map<String, String> errors = new HashMap<String, String>();
        Map<String, Object> values = getValuesMap(request, errors);
        // Parsed before the try block, so a bad or missing id stops the request before a
        // persistence interface is opened.
        long id = Long.parseLong((String) values.get("id"));
        Object inputConditions = getInputConditions(request, values);

        try {
            pi = getPersistenceInterface();

            DBObject existingObject = (DBObject) DatabaseRoutines.getObjectById(
                    pi, id, getDesignatedClass());
            ((Object[]) inputConditions)[1] = getDesignatedClass();
            ((Object[]) inputConditions)[3] = existingObject;
            // Validation sees the loaded record in slot 3, so checks can compare submitted values
            // with stored ones.
            errors.putAll(validateInput(values, inputConditions));

            if (errors.size() == 0) {

                DBObject formObject = getFormObject(
                        getDesignatedClass(), values, request);
                // Throwing here reaches the IllegalArgumentException handler below, which adds the
                // generic error and clears the session.
                if (formObject == null) {
                    throw new IllegalArgumentException("Form object could not be built");
                }

                alterObject(request, pi, values, formObject);

                // Must run before the merge, because the merge overwrites the loaded record and
                // the old values would be lost for the comparison.
                logFieldChangeEvents(request, pi, formObject, existingObject);

                mergeDBObjects(getDesignatedClass(), existingObject, formObject,
                        request, values);
                performAction(pi, formObject, existingObject, errors, values,
                        request);

                // Closing here commits the update. A false result is reported to the user as an
                // update error, and the post-save action runs only on success.
                if (!pi.close()) {
                    log.error("Error updating record "
                            + getDesignatedClass().getSimpleName() + " " + id
                            + " by user " + request.getRemoteUser());
                    errors.put("error", "*Error updating record");
                } else {
                    log.info("Updated record "
                            + getDesignatedClass().getSimpleName() + " " + id
                            + " by user " + request.getRemoteUser());
                    request.setAttribute("message", "*Record updated - Confirmation # " + id);
                    this.performActionPostSave(formObject, existingObject, errors, values,
                            request);

                }
            }

            ((Object[]) inputConditions)[3] = existingObject;

            // Values and form attributes are set on every completed POST, with or without
            // validation errors, so the form is shown again with what was submitted.
            setValuesAttribute(request, values);

            setRequiredAttributes(request, inputConditions, getFormAction(),
                    getFormName(), getHeader() == null ? getHeader(inputConditions)
                            : getHeader());
            setInputsAttribute(request, inputConditions);

        } catch (IllegalArgumentException e) {
            log.error(e, e);
            errors.put("error", "*Error updating record");
            // drop a partly merged record, so the close below commits none of it
            pi.getSession().clear();
        } catch (SecurityException e) {
            // A SecurityException is only logged. No entry is added to the error map, so the user
            // sees no error for it.
            log.error(e, e);
        } finally {
            if (pi != null) {
                pi.close();
            }
        }
        // The error map is always published, even when empty, and the JSP is chosen from the
        // submitted values.
        request.setAttribute("error", errors);
        request.setAttribute("onLoad", getOnload());

        request.getRequestDispatcher(this.getJsp(request, values)).forward(
                request, response);
    }

    @Override
    protected boolean isLogFieldEvents() {
        // Returning false here turns field-change logging off unless a subclass overrides this.
        return false;
    }

    @Override
    protected long getUserId(HttpServletRequest request) {
        // The user id recorded on field-change events is 0 unless a subclass overrides this.
        return 0L;
    }

    @Override
    protected long getParentId(DBObject existingObject) {
        // Change events are grouped under the edited record's own id by default.
        return existingObject.getId();
    }

    /**
     * Builds one event for each field that differs between the loaded and submitted objects and
     * saves them through the same persistence interface. They are committed together with the
     * update. Reflection failures are logged and swallowed, so a logging problem never stops the
     * save.
     */
    protected void logFieldChangeEvents(HttpServletRequest request,
            PersistenceInterface pi, Object formObject, Object existingObject) {
        if (isLogFieldEvents()) {
            long userId = getUserId(request);
            List<FieldChangeEvent> fieldChangeEvents = null;
            try {
                fieldChangeEvents = FieldChangeEventUtility.getChangedFields(
                        existingObject, formObject, getDesignatedClass(),
                        ((DBObject) existingObject).getId(), userId,
                        getParentId((DBObject) existingObject));
                FieldChangeEventUtility.saveFieldChangeEvents(pi,
                        fieldChangeEvents);
            } catch (IllegalAccessException e) {
                log.error(e, e);
            } catch (IllegalArgumentException e) {
                log.error(e, e);
            } catch (InvocationTargetException e) {
                log.error(e, e);
            }
        }
    }

    protected DBObject getExistingObject(PersistenceInterface pi, long id) {
        return (DBObject) DatabaseRoutines.getObjectById(pi,
                id, getDesignatedClass());
    }

    /**
     * Default merge: copies the form object's editable fields onto the loaded record with the
     * static reflective merge.
     */
    @SuppressWarnings("unchecked")
    protected void mergeDBObjects(Class designatedClass,
            DBObject existingObject, DBObject formObject, HttpServletRequest request) {

    	mergeGenericDBObjects(designatedClass, existingObject, formObject, request);
    }

    /**
     * Called by doPost. This overload ignores the values map and delegates to the four-argument
     * merge, so a subclass may override either one.
     */
    protected void mergeDBObjects(Class designatedClass,
    		DBObject existingObject, DBObject formObject, HttpServletRequest request, Map<String, Object> values) {
    	mergeDBObjects(designatedClass, existingObject, formObject, request);
    }
    
    
    
    /**
     * Copies each editable field from formObject onto existingObject through its public getter and
     * setter. Fields without a Style annotation are skipped when their declared type is generic,
     * such as a parameterized list. The getter prefix is "is" only for a primitive boolean field,
     * so a field named "active" of type boolean is read with isActive and one named "name" with
     * getName. Fields marked as a custom class are merged field by field by recursing into the
     * nested objects. Any reflection failure ends up as an IllegalArgumentException, which doPost
     * catches.
     */
    @SuppressWarnings("unchecked")
	public static void mergeGenericDBObjects (Class designatedClass,
    		DBObject existingObject, DBObject formObject, HttpServletRequest request) {

    	try {
            for (Field field : getEditableFields(designatedClass, request)) {
                if (getAnnotation(field.getAnnotations(), Style.class) == null && !(field.getGenericType() instanceof Class)) {
                    continue;
                }
                GenericConfig genericConfig = (GenericConfig) getAnnotation(
                        field.getAnnotations(),
                        GenericConfig.class);
                String getPrefix = boolean.class.equals(field.getGenericType()) ? "is"
                        : "get";
                String getMethodName = getPrefix
                        + FormatUtility.capitalizeWord(field.getName());
                Method getMethod = getMethod(designatedClass.getMethods(),
                        getMethodName);

                log.debug(designatedClass + " " + getMethodName + " form object " + formObject);
                if (genericConfig != null && genericConfig.customClass()) {
                    DBObject existingCustomObject = (DBObject) getMethod
                            .invoke(existingObject);
                    DBObject formCustomObject = (DBObject) getMethod
                            .invoke(formObject);
                    // The recursion casts the field's type to Class and uses it as the designated
                    // class of the nested pair.
                    mergeGenericDBObjects((Class) field.getGenericType(),
                            existingCustomObject, formCustomObject, request);
                } else {
                    String setMethodName = "set"
                            + FormatUtility.capitalizeWord(field.getName());
                    Method setMethod = getMethod(designatedClass.getMethods(),
                            setMethodName);
                    Object formValue = getMethod.invoke(formObject);

                    // Image and LOB wrappers are copied only when the form supplies one, so an
                    // edit without a new upload keeps the stored content.
                    if (ImageWrapper.class.equals(field.getGenericType()) || LOBWrapper.class.equals(field.getGenericType())) {
                        if (formValue != null) {
                            log.info("Setting " + setMethod.getName()
                                    + " with value " + formValue);
                            setMethod.invoke(existingObject, formValue);
                        }
                    } else if (Blob.class.equals(field.getGenericType())) {
                        if (formValue != null) {
                            log.info("Setting " + setMethod.getName()
                                    + " with value " + formValue);
                            setMethod.invoke(existingObject, formValue);
                        }
                        // don't override existing value if form is null
                    } else {
                        // All other field types are copied even when the form value is null, which
                        // clears the stored value. Values of password-styled fields are masked in
                        // the log.
                        Style style = (Style) getAnnotation(field.getAnnotations(), Style.class);
                        log
                                .info("Setting " + setMethod.getName()
                                        + " with value " + (((style != null) && "password".equals(style.htmlType())) ? "********" : formValue));
                        setMethod.invoke(existingObject, formValue);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<Element> getPossibleElements(Object inputConditions) {
        List<Element> elements = super.getPossibleElements(inputConditions);
        // The hidden integer-validated "id" input carries the record id back on submit, where
        // doPost and getId parse it from the values map.
        elements.add(new Hidden("id", "", true, Input.Validation.INTEGER, "",
                ""));
        return elements;
    }

    protected long getId(HttpServletRequest request, Map<String, Object> values) {
        // Throws if "id" is absent or not numeric, and subclasses may override it to find the id
        // another way.
        return Long.parseLong((String) values.get("id"));
    }
}
