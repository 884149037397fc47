/*
 * Holds one named address part as a long name, a short name and an array of type strings. The
 * setter stores the array as given, so later changes to it show through getTypes.
 */
package net.raldarel.common.data.google;

public class AddressComponents {
	private String long_name;
	private String short_name;
	private String[] types;
	public String getLong_name() {
		return long_name;
	}
	public void setLong_name(String long_name) {
		this.long_name = long_name;
	}
	public String getShort_name() {
		return short_name;
	}
	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
	public String[] getTypes() {
		return types;
	}
	public void setTypes(String[] types) {
		this.types = types;
	}
}
