/*
 * Plain mutable holder for one access point: a type string, two AccessPointLocation values, a
 * place id, a segment position and an untyped travel-mode array. Each is exposed through a getter
 * and setter named after its snake_case field.
 */
package net.raldarel.common.data.google;

public class AccessPoints {
	private String access_point_type;
	private AccessPointLocation location;
	private AccessPointLocation location_on_segment;
	private String place_id;
	/**
	 * A double, so it reads as 0.0 until a setter call stores something else.
	 */
	private double segment_position;
	/**
	 * The elements have no declared type, and the setter keeps the caller's array reference, so
	 * later edits to that array show through the getter.
	 */
	private Object[] unsuitable_travel_modes;
	public String getAccess_point_type() {
		return access_point_type;
	}
	public void setAccess_point_type(String access_point_type) {
		this.access_point_type = access_point_type;
	}
	public AccessPointLocation getLocation() {
		return location;
	}
	public void setLocation(AccessPointLocation location) {
		this.location = location;
	}
	public AccessPointLocation getLocation_on_segment() {
		return location_on_segment;
	}
	public void setLocation_on_segment(AccessPointLocation location_on_segment) {
		this.location_on_segment = location_on_segment;
	}
	public String getPlace_id() {
		return place_id;
	}
	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}
	public double getSegment_position() {
		return segment_position;
	}
	public void setSegment_position(double segment_position) {
		this.segment_position = segment_position;
	}
	public Object[] getUnsuitable_travel_modes() {
		return unsuitable_travel_modes;
	}
	public void setUnsuitable_travel_modes(Object[] unsuitable_travel_modes) {
		this.unsuitable_travel_modes = unsuitable_travel_modes;
	}
}
