/*
 * Top of a distance matrix result: origin and destination address arrays, an array of
 * DistanceMatrixRow, a status string and an error message. One entry is reached as
 * getRows()[i].getElements()[j], which is two arrays below this object. Arrays are stored and
 * returned as given.
 */
package net.raldarel.common.data.google;

public class DistanceMatrixResponse {
	private String[] origin_addresses;
	private String[] destination_addresses;
	private DistanceMatrixRow[] rows;
	private String status;
	private String error_message;
	public String[] getOrigin_addresses() {
		return origin_addresses;
	}
	public void setOrigin_addresses(String[] origin_addresses) {
		this.origin_addresses = origin_addresses;
	}
	public String[] getDestination_addresses() {
		return destination_addresses;
	}
	public void setDestination_addresses(String[] destination_addresses) {
		this.destination_addresses = destination_addresses;
	}
	public DistanceMatrixRow[] getRows() {
		return rows;
	}
	public void setRows(DistanceMatrixRow[] rows) {
		this.rows = rows;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getError_message() {
		return error_message;
	}
	public void setError_message(String error_message) {
		this.error_message = error_message;
	}
}
