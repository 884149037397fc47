/*
 * Holds one entry of a distance matrix row: a status string, a Distance, two Duration values and a
 * Fare. Each object field stays null until set, so check it before reading.
 */
package net.raldarel.common.data.google;

public class DistanceMatrixElement {
	private String status;
	private Distance distance;
	private Duration duration;
	private Duration duration_in_traffic;
	private Fare fare;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Distance getDistance() {
		return distance;
	}
	public void setDistance(Distance distance) {
		this.distance = distance;
	}
	public Duration getDuration() {
		return duration;
	}
	public void setDuration(Duration duration) {
		this.duration = duration;
	}
	/**
	 * Uses the same Duration type as duration, so both carry a display text and an int value.
	 */
	public Duration getDuration_in_traffic() {
		return duration_in_traffic;
	}
	public void setDuration_in_traffic(Duration duration_in_traffic) {
		this.duration_in_traffic = duration_in_traffic;
	}
	public Fare getFare() {
		return fare;
	}
	public void setFare(Fare fare) {
		this.fare = fare;
	}
}
