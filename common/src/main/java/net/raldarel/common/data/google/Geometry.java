/*
 * Groups a Location point, a location_type string and two Bounds rectangles, viewport and bounds;
 * any of them may be null until set.
 */
package net.raldarel.common.data.google;

public class Geometry {
	private Location location;
	private String location_type;
	private Bounds viewport;
	/**
	 * Uses the same Bounds type as viewport, but the two are separate fields and neither is
	 * derived from the other.
	 */
	private Bounds bounds;
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public String getLocation_type() {
		return location_type;
	}
	public void setLocation_type(String location_type) {
		this.location_type = location_type;
	}
	public Bounds getViewport() {
		return viewport;
	}
	public void setViewport(Bounds viewport) {
		this.viewport = viewport;
	}
	public Bounds getBounds() {
		return bounds;
	}
	public void setBounds(Bounds bounds) {
		this.bounds = bounds;
	}
}
