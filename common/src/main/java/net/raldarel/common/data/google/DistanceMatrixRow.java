/*
 * Wraps the array of DistanceMatrixElement entries that makes up one row of a
 * DistanceMatrixResponse.
 */
package net.raldarel.common.data.google;

public class DistanceMatrixRow {
	private DistanceMatrixElement[] elements;
	public DistanceMatrixElement[] getElements() {
		return elements;
	}
	public void setElements(DistanceMatrixElement[] elements) {
		this.elements = elements;
	}
}
