/*
 * Describes one geocoding match: its address parts, a formatted address, a Geometry with a point
 * and rectangles, a place id, a PlusCode, type and postcode-locality string arrays, a
 * partial-match flag and access points. Arrays are stored and returned as given, so a caller that
 * changes a returned array also changes this object.
 */
package net.raldarel.common.data.google;

public class GeoCodeResults {
	private AddressComponents[] address_components;
	private String formatted_address;
	private Geometry geometry;
	private String place_id;
	private PlusCode plus_code;
	private String[] types;
	private String[] postcode_localities;
	/**
	 * A primitive boolean, so it reads false when never set; its getter is named isPartial_match
	 * rather than getPartial_match.
	 */
	private boolean partial_match;
	/**
	 * Starts null like the other arrays, so check it before iterating.
	 */
	private AccessPoints[] access_points;
	public AddressComponents[] getAddress_components() {
		return address_components;
	}
	public void setAddress_components(AddressComponents[] address_components) {
		this.address_components = address_components;
	}
	public String getFormatted_address() {
		return formatted_address;
	}
	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}
	public Geometry getGeometry() {
		return geometry;
	}
	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}
	public String getPlace_id() {
		return place_id;
	}
	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}
	public PlusCode getPlus_code() {
		return plus_code;
	}
	public void setPlus_code(PlusCode plus_code) {
		this.plus_code = plus_code;
	}
	public String[] getTypes() {
		return types;
	}
	public void setTypes(String[] types) {
		this.types = types;
	}
	public String[] getPostcode_localities() {
		return postcode_localities;
	}
	public void setPostcode_localities(String[] postcode_localities) {
		this.postcode_localities = postcode_localities;
	}
	public boolean isPartial_match() {
		return partial_match;
	}
	public void setPartial_match(boolean partial_match) {
		this.partial_match = partial_match;
	}
	public AccessPoints[] getAccess_points() {
		return access_points;
	}
	public void setAccess_points(AccessPoints[] access_points) {
		this.access_points = access_points;
	}
}
