/*
 * Declares the Item entity and, through GenericConfig and Style annotations on each field, how the
 * generic add, edit and search forms render, validate, show and export that field. The forms name
 * each input by the class name followed by the field name, for example Itemprice or
 * Suppliercompany. Supplier is nested as a custom class, so its fields are edited within the same
 * form.
 */
package net.raldarel.example;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import net.raldarel.common.annotations.GenericConfig;
import net.raldarel.common.annotations.Style;
import net.raldarel.common.data.DBObject;
import net.raldarel.common.data.ImageWrapper;
import net.raldarel.common.html.Input;

import org.hibernate.annotations.CollectionOfElements;

/**
 * The entity the example's forms are built from: one field of each kind the generic forms handle.
 */
@Entity
public class Item implements DBObject {
	/**
	 * Generated on save and not searchable; it is the first column shown in search results and in
	 * the export.
	 */
	@Id
	@GeneratedValue
	@GenericConfig(searchAble = false, showInResults = true, exportable = true)
	private long id;

	/**
	 * Has no required=false, and the add test shows a blank name refused.
	 */
	@GenericConfig(showInResults = true, exportable = true)
	private String name;
	/**
	 * The long column renders as a textarea rather than a one-line input.
	 */
	@Column(length = 2000)
	@GenericConfig(required = false, searchAble = false)
	private String notes;
	/**
	 * Shown in results and exported; the edit form displays 12.5 as 12.50.
	 */
	@GenericConfig(showInResults = true, exportable = true)
	private float price;
	/**
	 * A value that is not a number is refused with "Must be a number" unless validation is
	 * switched off.
	 */
	@GenericConfig(required = false)
	private int quantity;
	@GenericConfig(required = false)
	private long serial;
	@GenericConfig(required = false)
	private boolean active;
	@GenericConfig(required = false)
	private Date startDate;
	/**
	 * Options and values pair up by position: Blue is shown and B is stored. The empty first pair
	 * leaves the colour unset.
	 */
	@GenericConfig(required = false)
	@Style(htmlType = "select", options = { "", "Red", "Green", "Blue" }, values = { "", "R", "G", "B" })
	private String colour;
	/**
	 * Renders one checkbox per option, named Itemsizes plus the option, such as ItemsizesMedium;
	 * ticking Small and Large stores [Small, Large].
	 */
	@CollectionOfElements
	@GenericConfig(required = false, searchAble = false)
	@Style(htmlType = "booleanList", options = { "Small", "Medium", "Large" })
	private List<String> sizes = new ArrayList<String>();
	/**
	 * The options are emitted as a script array that the input completes from.
	 */
	@GenericConfig(required = false)
	@Style(htmlType = "autoComplete", options = { "Austin", "Boston", "Chicago" })
	private String city;
	@GenericConfig(required = false, searchAble = false)
	@Style(htmlType = "zipCode")
	private String zip;
	/**
	 * Rendered as a password input, and the passwordNotLogged test checks that its value never
	 * reaches the add form's log.
	 */
	@GenericConfig(required = false, searchAble = false)
	@Style(htmlType = "password")
	private String secret;
	@GenericConfig(required = false, searchAble = false)
	@Style(htmlType = "hidden")
	private String code;
	/**
	 * IMAGE_FILE validation refuses non-images such as a .txt upload; cascade ALL stores the image
	 * row together with the item.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@GenericConfig(required = false, searchAble = false, validation = Input.Validation.IMAGE_FILE)
	private ImageWrapper picture;
	/**
	 * customClass renders Supplier's fields under a Supplier heading in the same form. The field
	 * starts as an empty Supplier rather than null.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@GenericConfig(customClass = true, label = "Supplier", searchAble = false)
	private Supplier supplier = new Supplier();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getSerial() {
		return serial;
	}

	public void setSerial(long serial) {
		this.serial = serial;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public List<String> getSizes() {
		return sizes;
	}

	public void setSizes(List<String> sizes) {
		this.sizes = sizes;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ImageWrapper getPicture() {
		return picture;
	}

	public void setPicture(ImageWrapper picture) {
		this.picture = picture;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
