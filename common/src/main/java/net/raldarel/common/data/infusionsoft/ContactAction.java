/*
 * JPA entity mapped to the contactactions table, recording one action against a contact. It holds
 * the type, description, creation notes and date, beside a generated key and the two integer ids,
 * each reached through plain getters and setters.
 */
package net.raldarel.common.data.infusionsoft;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="contactactions")
public class ContactAction {
	/**
	 * The persistence provider fills this key on persist, so until then the field holds the long
	 * default of 0.
	 */
	@Id @GeneratedValue
	private long id;
	
	/**
	 * A plain int rather than a mapped relationship, so an unset value is stored as 0.
	 */
	private int infusionSoftId;
	
	private int contactId;
	
	private String actionType;
	
	private String actionDescription;
	
	/**
	 * Sets the column length to 1000 wherever the provider derives the schema from this mapping.
	 */
	@Column(length = 1000)
	private String creationNotes;
	
	private Date actionDate;

	
	public long getId() {
		return id;
	}

	
	public void setId(long id) {
		this.id = id;
	}

	
	public int getInfusionSoftId() {
		return infusionSoftId;
	}

	
	public void setInfusionSoftId(int infusionSoftId) {
		this.infusionSoftId = infusionSoftId;
	}

	
	public int getContactId() {
		return contactId;
	}

	
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	
	public String getActionType() {
		return actionType;
	}

	
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	
	public String getActionDescription() {
		return actionDescription;
	}

	
	public void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}

	
	public String getCreationNotes() {
		return creationNotes;
	}

	
	public void setCreationNotes(String creationNotes) {
		this.creationNotes = creationNotes;
	}

	
	public Date getActionDate() {
		return actionDate;
	}

	
	/**
	 * Keeps the Date reference as passed, so a caller who later changes that Date also changes
	 * this entity's value.
	 */
	public void setActionDate(Date actionDate) {
		this.actionDate = actionDate;
	}
	
}
