package net.raldarel.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import net.raldarel.common.FormatUtility;
import net.raldarel.common.ValidationUtility;
import net.raldarel.common.annotations.GenericConfig;
import net.raldarel.common.data.FieldChangeEvent;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.servlets.GenericForm;

import org.apache.log4j.Logger;
import org.hibernate.annotations.CollectionOfElements;

/**
 * Works with FieldChangeEvent class.  Provides methods for comparing fields and saving field change events.
 */
public class FieldChangeEventUtility {
	/** The logger for this class. */
	private static Logger log = Logger.getLogger(FieldChangeEventUtility.class);
	/**
	 * Accepted values for the order argument of orderFieldChangeEvents. Any other value keeps the
	 * input order.
	 */
	public static final String ASC = "ASC";
	public static final String DESC = "DESC";

	/*
	 * Remove Field Events from List
	 */
	public static void removeFieldChageEvent(List<FieldChangeEvent> changeEvents, String fieldName){
		// After a removal, i is stepped back so the element that shifted into slot i is also
		// checked. For example, matches at 2 and 3 are both removed.
		for(int i=0; i < changeEvents.size(); i++){
			if(changeEvents.get(i).getFieldName().equals(fieldName)){
				changeEvents.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Returns a list of changed fields
	 * 
	 * @param object1
	 * @param object2
	 * @param objectClass
	 * @param objectId
	 * @param userId
	 * @param parentId
	 * @return a list of fields that have changed
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 */
	public static List<FieldChangeEvent> getChangedFields(Object object1, Object object2, Class objectClass, long objectId, long userId, long parentId) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		// Only fields declared on objectClass itself are checked, while getMethods includes
		// inherited public methods. Both objects must be instances of objectClass for invoke to
		// work. Note the id order: (objectId, userId, parentId) here, but (objectId, parentId,
		// userId) in getFieldChangeEvent.
		List<FieldChangeEvent> changeEvents = new ArrayList<FieldChangeEvent>();
		FieldChangeEvent changeEvent = null;
		String methodName = null;
		
		for(Method method :  objectClass.getMethods()){									//this gets all public methods
			for(Field field :  getFields(objectClass)){									//this only gets fields from the object
				// Only primitive boolean uses "is". A Boolean field uses "get". The name check
				// ignores case, so field "firstName" matches getFirstName.
				methodName = (field.getGenericType().equals(boolean.class))?"is" + field.getName():"get" + field.getName();
				if(method.getName().equalsIgnoreCase(methodName)){
					Object value1 = method.invoke(object1);
					Object value2 = method.invoke(object2);
				
					changeEvent = FieldChangeEventUtility.getFieldChangeEvent(value1, value2, objectClass, field.getName(), objectId, parentId, userId);
					if(changeEvent != null){
						changeEvents.add(changeEvent);
					}
				}
			}
		}	
			 
		return changeEvents;
	}
	
	/**
	 * Saves a field change event if a change to that field was found
	 * 
	 * @param object1
	 * @param object2
	 * @param objectClass
	 * @param fieldName
	 * @param objectId
	 * @param parentId
	 * @param userId
	 */
	public static void saveFieldChangeEvent(PersistenceInterface pi, Object object1, Object object2, Class objectClass, String fieldName, long objectId, long parentId, long userId){
		// Nothing is saved when the two values count as equal.
		FieldChangeEvent fieldChangeEvent = getFieldChangeEvent(object1, object2, objectClass, fieldName, objectId, parentId, userId);
		if(fieldChangeEvent != null){
			pi.save(fieldChangeEvent);
		}
	}

	/**
	 * Gets a field change event object if there is a difference between the two fields.  Null returned otherwise.
	 * 
	 * @param object1
	 * @param object2
	 * @param objectClass
	 * @param fieldName
	 * @param objectId
	 * @param parentId
	 * @param userId
	 */	
	public static FieldChangeEvent getFieldChangeEvent(Object object1, Object object2, Class objectClass, String fieldName, long objectId, long parentId, long userId){
		FieldChangeEvent fieldChangeEvent = null;
		boolean isInequal = isInequal(object1, object2);
		
		if(isInequal){
			fieldChangeEvent = new FieldChangeEvent();
			log.info("Field Change Event: " + objectClass + " - " + objectId + " - " + fieldName + " - " + object1 + " - " + object2);
			fieldChangeEvent.setFieldName(fieldName);
			// Values are stored as strings. Dates use the SQL date-time format and a null value
			// stays null.
			fieldChangeEvent.setNewValue(getValueString(object2));
			fieldChangeEvent.setOldValue(getValueString(object1));
			fieldChangeEvent.setObjectClass(objectClass);
			fieldChangeEvent.setObjectId(objectId);
			fieldChangeEvent.setParentId(parentId);
			fieldChangeEvent.setUserId(userId);
		}
		
		return fieldChangeEvent;
	}
	
	/**
	 * Converts a date to string or else just calls toString()
	 * 
	 * @param o
	 * @return a string representing the value of the field
	 */
	private static String getValueString(Object o){
		String value = null;

		if(o != null){
			if(o instanceof Date){
				value = FormatUtility.getDateTimeSQLString((Date) o);
			}else{
				value = o+"";
			}	
		}
		
		return value;
	}
	
	/**
	 * Compares two objects for differences
	 * @param o1
	 * @param o2
	 * @return true or false
	 */
	private static boolean isInequal(Object o1, Object o2){
		boolean inequal = false;

		// If either side is a String, both are cast to String. A non-String on the other side
		// throws ClassCastException.
		if(((o1 != null) && (o1 instanceof String)) || ((o2 != null) && (o2 instanceof String))){
			inequal = isStringInequal((String) o1, (String) o2);
		}else if(o1 == null){
			inequal = (o2 != null);
		}else if(o1 instanceof Date){
			// A Date whose new value is null is not counted as a change, because isDateInequal
			// returns false when either side is null.
			inequal = isDateInequal(o1, o2);
		}else if(!o1.equals(o2)){
			inequal = true;
		}
		
	    return inequal; 		
	}
	
	/**
	 * Compares two string objects for differences
	 * @param o1
	 * @param o2
	 * @return true or false
	 */
	private static boolean isStringInequal(String o1, String o2){
		boolean inequal = false;
		
		// Two strings that both fail isValidString count as equal. A change is reported only when
		// exactly one passes, or both pass and differ.
		if((ValidationUtility.isValidString(o1)) && (!ValidationUtility.isValidString(o2)))
		{
			inequal = true;
		}
		else if((!ValidationUtility.isValidString(o1)) && (ValidationUtility.isValidString(o2)))
		{
			inequal = true;
		}
		else if((ValidationUtility.isValidString(o1)) && (ValidationUtility.isValidString(o2)))
		{
			inequal = !o1.equals(o2);
		}

		return inequal; 		
	}
	
	/**
	 * Compare two Date objects for differences
	 * @param o1
	 * @param o2
	 * @return true or false
	 */
	private static boolean isDateInequal(Object o1, Object o2){
		boolean inequal = false;
		
		if((o1 == null) || (o2 == null)){
			inequal = false;
		}else if(o1 instanceof Date){
			// Compares millisecond values, not equals(), so a Date and a subclass with the same
			// time count as equal. o2 must be a Date here.
			inequal = ((Date)o1).getTime() != ((Date)o2).getTime();
		}
		
		return inequal; 		
	}
	
	/**
	 * Returns a list of fields for a class excluding object references and id fields.
	 * Only returns fields that will generate a change event in the database
	 * @param clazz
	 * @return
	 */
	public static List<Field> getFields(Class clazz){
		// getDeclaredFields returns private fields as well, but not inherited ones. A field
		// without GenericConfig is logged by default. Final, static, id and relationship fields
		// never are.
		List<Field> fields = new ArrayList<Field>();
		Field declaredFields[] = clazz.getDeclaredFields();
		GenericConfig gc = null;
		
		for(Field field : declaredFields){
			gc = (GenericConfig) GenericForm.getAnnotation(field.getAnnotations(), GenericConfig.class);
		
			if(((gc == null) || (gc.logChangeEvents())) && !Modifier.isFinal(field.getModifiers()) && !Modifier.isStatic(field.getModifiers()))
			{
				if((GenericForm.getAnnotation(field.getAnnotations(), Id.class) == null) &&
				   (GenericForm.getAnnotation(field.getAnnotations(), OneToOne.class) == null) &&
				   (GenericForm.getAnnotation(field.getAnnotations(), OneToMany.class) == null) &&
				   (GenericForm.getAnnotation(field.getAnnotations(), ManyToOne.class) == null) &&
				   (GenericForm.getAnnotation(field.getAnnotations(), ManyToMany.class) == null) &&
				   (GenericForm.getAnnotation(field.getAnnotations(), CollectionOfElements.class) == null)){
					fields.add(field);
				}
			}
		}
		
		return fields;
	}
	
	/**
	 * Saves a list of field change events
	 * @param pi
	 * @param fieldChangeEvents
	 */
	public static void saveFieldChangeEvents(PersistenceInterface pi, List<FieldChangeEvent> fieldChangeEvents){
		for(FieldChangeEvent fieldChangeEvent : fieldChangeEvents){
			pi.save(fieldChangeEvent);
		}
	}
	
	/**
	 * Saves all of the field change events for a class
	 * @param pi
	 * @param o1
	 * @param o2
	 * @param objectClass
	 * @param objectId
	 * @param userId
	 * @param parentId
	 */
	public static void saveFieldChangeEvents(PersistenceInterface pi, Object o1, Object o2, Class objectClass, long objectId, long userId, long parentId){
		// Events are saved only after all comparisons succeed. A reflection error is logged and
		// nothing from the list is saved.
		List<FieldChangeEvent> fieldChangeEvents = null;
		try {
			fieldChangeEvents = FieldChangeEventUtility.getChangedFields(o1, o2, objectClass, objectId, userId, parentId);
			FieldChangeEventUtility.saveFieldChangeEvents(pi, fieldChangeEvents);
		}catch(IllegalArgumentException e){
			log.error(e, e);
		}catch(IllegalAccessException e){
			log.error(e, e);
		}catch(InvocationTargetException e){
			log.error(e, e);
		}
	}
	
	/**
	 * Orders the field change events by date
	 * @param fieldChangeEvents
	 * @param order
	 * @return
	 */
	public static List<FieldChangeEvent> orderFieldChangeEvents(List<FieldChangeEvent> fieldChangeEvents, String order){
		// This is an insertion sort into a new list. Ties keep input order because insertion needs
		// a strict before or after. For example, DESC with dates 1, 3, 2 gives [1], then [3, 1],
		// then [3, 2, 1]. An event with no date is appended where it arrives, and dated events
		// skip it when comparing.
		boolean added = false;
		List<FieldChangeEvent> orderedFieldChangeEvents = new ArrayList<FieldChangeEvent>();
		FieldChangeEvent orderedFieldChangeEvent = null;
		
		for(FieldChangeEvent fieldChangeEvent : fieldChangeEvents){
			added = false;
			
			for(int i=0; (i<orderedFieldChangeEvents.size()) && (fieldChangeEvent.getChangeDate() != null); i++){
				orderedFieldChangeEvent = orderedFieldChangeEvents.get(i);
				
				if(orderedFieldChangeEvent.getChangeDate() != null){
					if(DESC.equals(order) && fieldChangeEvent.getChangeDate().after(orderedFieldChangeEvent.getChangeDate())){
						orderedFieldChangeEvents.add(i, fieldChangeEvent);
						added = true;
						break;
					}else if(ASC.equals(order) && fieldChangeEvent.getChangeDate().before(orderedFieldChangeEvent.getChangeDate())){
						orderedFieldChangeEvents.add(i, fieldChangeEvent);
						added = true;
						break;
					}
				}
			}
			
			if(!added)
				orderedFieldChangeEvents.add(fieldChangeEvent);
		}
		
		return orderedFieldChangeEvents;
	}
	
	/**
	 * Logs field change events for lists of values toggled on or off.
	 * 
	 * @param fieldChangeEvents
	 * @param objectClass
	 * @param objectId
	 * @param entityId
	 * @param updateBy
	 * @param existingList
	 * @param formList
	 */
	public static void addBooleanListChangeEvents(List<FieldChangeEvent> fieldChangeEvents, Class objectClass, long objectId, long entityId, long updateBy, List<String> existingList, List<String> formList)
	{
		// Values in existingList but not in formList are logged with "true" then "false". Values
		// only in formList are logged with "false" then "true". A duplicate value in either list
		// yields a duplicate event, and each event gets its own timestamp.
		for(String existingValue : existingList)
		{
			if(!formList.contains(existingValue))
			{
				fieldChangeEvents.add(new FieldChangeEvent(objectId, entityId, objectClass, updateBy, new Date(), existingValue, "true", "false"));
			}
		}
		
		for(String formValue : formList)
		{
			if(!existingList.contains(formValue))
			{
				fieldChangeEvents.add(new FieldChangeEvent(objectId, entityId, objectClass, updateBy, new Date(), formValue, "false", "true"));
			}
		}
	}
}
