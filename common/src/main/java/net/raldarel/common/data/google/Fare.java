/*
 * Holds a currency string, a display text and a numeric value. Unlike Distance and Duration, the
 * value here is a double, so it can carry fractional amounts.
 */
package net.raldarel.common.data.google;

public class Fare {
	private String currency;
	private String text;
	private double value;
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
}
