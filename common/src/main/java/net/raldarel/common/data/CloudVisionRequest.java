/*
 * Persists one transcription job for an uploaded image: the linked file, storage file names,
 * timestamps, a status string and the text for each page. A new request starts as Pending with its
 * creation time. Callers move it through the STATUS_ constants with setStatus, and nothing here
 * enforces an order.
 */
package net.raldarel.common.data;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import org.hibernate.annotations.CollectionOfElements;

@Entity
public class CloudVisionRequest implements Serializable {
    /**
     * Status values are free strings in one column, so they must match these exact texts; changing
     * a constant would stop it matching rows already saved.
     */
    public static final String STATUS_PENDING = "Pending";
    public static final String STATUS_FILE_UPLOADED = "File Uploaded";
    public static final String STATUS_TRANSCRIPTION_REQUESTED = "Transcription Requested";
    public static final String STATUS_TRANSCRIPTION_RECEIVED = "Transcription Received";
    public static final String STATUS_CLOSED = "Closed";
    public static final String STATUS_ERROR = "Error";
    public static final String STATUS_INVALID_FILE_TYPE = "Invalid File Type";

    private static final long serialVersionUID = 2152890314102203667L;

    @Id
    @GeneratedValue
    private long id;
    private Date dateCreated;
    private Date dateTranscribed;
    /**
     * This is the owning side of the one-to-one link, so the foreign key to the ImageWrapper row
     * is kept in this entity's table.
     */
    @OneToOne(targetEntity = ImageWrapper.class)
    private ImageWrapper file;
    private String status;
    private String cloudStorageFileName;
    private String transcriptionFileName;

    /**
     * Hibernate stores the map as a separate element table keyed by page number, and the column
     * length limits each text to 5000 characters.
     */
    @CollectionOfElements
    @Column(length = 5000)
    private Map<Integer, String> transcriptionsByPage;

    public CloudVisionRequest() {
        setDateCreated(new Date());
        setStatus(STATUS_PENDING);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public ImageWrapper getFile() {
        return file;
    }

    public void setFile(ImageWrapper file) {
        this.file = file;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCloudStorageFileName() {
        return cloudStorageFileName;
    }

    public void setCloudStorageFileName(String cloudStorageFileName) {
        this.cloudStorageFileName = cloudStorageFileName;
    }

    public String getTranscriptionFileName() {
        return transcriptionFileName;
    }

    public void setTranscriptionFileName(String transcriptionFileName) {
        this.transcriptionFileName = transcriptionFileName;
    }

    public Date getDateTranscribed() {
        return dateTranscribed;
    }

    public void setDateTranscribed(Date dateTranscribed) {
        this.dateTranscribed = dateTranscribed;
    }

    /**
     * Creates the map on first access and keeps it, so callers can put pages into the returned map
     * directly; after setTranscriptionsByPage(null), the next call makes a fresh empty map.
     */
    public Map<Integer, String> getTranscriptionsByPage() {
        if (transcriptionsByPage == null) {
            transcriptionsByPage = new HashMap<Integer, String>();
        }
        return transcriptionsByPage;
    }

    public void setTranscriptionsByPage(Map<Integer, String> transcriptionsByPage) {
        this.transcriptionsByPage = transcriptionsByPage;
    }

}
