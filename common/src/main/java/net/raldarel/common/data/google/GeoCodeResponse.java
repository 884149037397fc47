/*
 * Top of a geocoding result: an array of GeoCodeResults, a status string, an error message and a
 * PlusCode. Every field starts null, and the results array is stored and returned as given.
 */
package net.raldarel.common.data.google;

public class GeoCodeResponse {
	private GeoCodeResults[] results;
	private String status;
	private String error_message;
	/**
	 * Each GeoCodeResults entry also carries its own PlusCode, separate from this one.
	 */
	private PlusCode plus_code;
	public GeoCodeResults[] getResults() {
		return results;
	}
	public void setResults(GeoCodeResults[] results) {
		this.results = results;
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
	public PlusCode getPlus_code() {
		return plus_code;
	}
	public void setPlus_code(PlusCode plus_code) {
		this.plus_code = plus_code;
	}
}
