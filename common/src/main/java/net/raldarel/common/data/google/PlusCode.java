/*
 * Holds two code strings, global_code and compound_code, side by side, with no checking or
 * conversion between them.
 */
package net.raldarel.common.data.google;

public class PlusCode {
	private String global_code;
	private String compound_code;
	public String getGlobal_code() {
		return global_code;
	}
	public void setGlobal_code(String global_code) {
		this.global_code = global_code;
	}
	public String getCompound_code() {
		return compound_code;
	}
	public void setCompound_code(String compound_code) {
		this.compound_code = compound_code;
	}
}
