/*
 * Pairs two Location corners, northeast and southwest, into one rectangle; Geometry uses this type
 * for both its viewport and its bounds.
 */
package net.raldarel.common.data.google;

public class Bounds {
	private Location northeast;
	private Location southwest;
	public Location getNortheast() {
		return northeast;
	}
	public void setNortheast(Location northeast) {
		this.northeast = northeast;
	}
	public Location getSouthwest() {
		return southwest;
	}
	public void setSouthwest(Location southwest) {
		this.southwest = southwest;
	}
}
