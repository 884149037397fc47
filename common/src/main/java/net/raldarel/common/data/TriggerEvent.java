/*
 * A persistent queue entry naming a record by class name and id, and an action to run on it,
 * stored in the table "triggerevent". The no-argument constructor stamps the creation time. The
 * processed and failed dates start null, and only callers set them, through the setters.
 */
package net.raldarel.common.data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An action on a record that waits for TriggerEventHandlerCron. It is processed once
 * dateProcessed is set; dateFailed marks the last failed attempt.
 */
@Entity
@Table(name = "triggerevent")
public class TriggerEvent implements DBObject, Serializable {
    private static final long serialVersionUID = -3591265204481735526L;

    /**
     * Generated when the entity is persisted. There is no setter, so the value is 0 until the
     * entity is saved.
     */
    @Id
    @GeneratedValue
    private long id;
    private String recordClass;
    private String action;
    private long recordId;
    private Date dateCreated;
    private Date dateProcessed;
    /**
     * Setting one of these dates never changes the other, so an event can carry both a failure
     * date and a processed date.
     */
    private Date dateFailed;

    public TriggerEvent() {
        setDateCreated(new Date());
    }

    public long getId() {
        return id;
    }

    public String getRecordClass() {
        return recordClass;
    }

    public void setRecordClass(String recordClass) {
        this.recordClass = recordClass;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateProcessed() {
        return dateProcessed;
    }

    public void setDateProcessed(Date dateProcessed) {
        this.dateProcessed = dateProcessed;
    }

    public Date getDateFailed() {
        return dateFailed;
    }

    public void setDateFailed(Date dateFailed) {
        this.dateFailed = dateFailed;
    }
}
