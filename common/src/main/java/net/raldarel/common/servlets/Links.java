/*
 * Bean holding one string property named original.
 */
package net.raldarel.common.servlets;

class Links {
	
	private String original;
	public Links() {	
	}
	
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}	
	
}
