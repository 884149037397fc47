package net.raldarel.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import net.raldarel.common.annotations.GenericConfig;
import net.raldarel.common.data.DBObject;

/**
 * Held by an Item as a customClass field: its fields appear and are saved within the Item's forms.
 */
@Entity
public class Supplier implements DBObject {
	@Id
	@GeneratedValue
	private long id;

	@GenericConfig(required = false)
	private String company;
	@GenericConfig(required = false)
	private String phone;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
