/*
 * A test entity with fields of several kinds: text, number, date, boolean, a reference to another
 * item and a collection of strings. The criteria-query and change-event tests use it. Its name
 * column is not nullable, and the rollback test relies on that to make a save fail.
 */
package net.raldarel.common.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import net.raldarel.common.annotations.GenericConfig;

import org.hibernate.annotations.CollectionOfElements;

/** A test entity for the criteria queries and the field change events. */
@Entity
public class Item implements DBObject {
	/**
	 * These fields are static, so JPA maps no columns for them; they are reached only through
	 * getKind and getLabel.
	 */
	public static final String KIND = "item";
	public static String label = "static";
	@Id @GeneratedValue
	private long id;
	@Column(nullable = false)
	private String name;
	private int amount;
	private Date created;
	private String note;
	private boolean active;
	/**
	 * The only field with logChangeEvents set to false, which gives the change-event tests one
	 * field to treat differently.
	 */
	@GenericConfig(logChangeEvents = false)
	private String secret;
	/**
	 * A reference to another item, so rows can form a parent chain.
	 */
	@ManyToOne
	private Item parent;
	/**
	 * An element collection is stored in its own table keyed by item; the list is created up
	 * front, so getTags on a new item is never null.
	 */
	@CollectionOfElements
	private List<String> tags = new ArrayList<String>();

	public Item() {
	}

	/**
	 * Sets only the four fields the tests vary; active stays false, and id stays zero until the
	 * item is saved.
	 */
	public Item(String name, int amount, Date created, String note) {
		this.name = name;
		this.amount = amount;
		this.created = created;
		this.note = note;
	}

	public long getId() { return id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public Date getCreated() { return created; }
	public void setCreated(Date created) { this.created = created; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
	public String getSecret() { return secret; }
	public void setSecret(String secret) { this.secret = secret; }
	public Item getParent() { return parent; }
	public void setParent(Item parent) { this.parent = parent; }
	public List<String> getTags() { return tags; }
	public String getKind() { return KIND; }
	public String getLabel() { return label; }
}
