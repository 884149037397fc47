/*
 * A persistent record of one field edit, mapped by JPA with a generated key. Callers either use
 * the no-argument constructor and fill each field through its setter, or pass every value at once
 * to the full constructor. The class only holds values; it does not compare the old and new values
 * or check that they differ.
 */
package net.raldarel.common.data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * One change of one field of a stored object, with the old and new values as strings and who made
 * it and when.
 */
@Entity
public class FieldChangeEvent implements DBObject, Serializable {
    private static final long serialVersionUID = 4170291734511365409L;

    /**
     * Assigned when the entity is persisted. There is no setter, so a new instance reads 0 until
     * it is saved.
     */
    @Id
    @GeneratedValue
    private long id;
    private long objectId;
    private long parentId;
    /**
     * Kept as a Class object, while TriggerEvent keeps its record class as a String.
     */
    private Class objectClass;
    private long userId;
    private Date changeDate;
    private String fieldName;
    private String oldValue;
    private String newValue;

    /**
     * Stamps the change time at construction.
     */
    public FieldChangeEvent() {
        // Any field not set later keeps its Java default: 0 for the ids and null for the name and
        // values.
        setChangeDate(new Date());
    }

    /**
     * Unlike the no-argument constructor, this one does not stamp the current time. The change
     * date is stored exactly as passed, so a null argument leaves it null.
     */
    public FieldChangeEvent(long objectId, long parentId, Class objectClass, long userId, Date changeDate,
            String fieldName, String oldValue, String newValue) {
        this.objectId = objectId;
        this.parentId = parentId;
        this.objectClass = objectClass;
        this.userId = userId;
        this.changeDate = changeDate;
        this.fieldName = fieldName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public long getId() {
        return id;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public Class getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(Class objectClass) {
        this.objectClass = objectClass;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}
