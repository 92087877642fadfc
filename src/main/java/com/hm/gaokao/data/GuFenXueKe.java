/*
 * Holds area, xueke and value strings; the no-argument constructor leaves all three null.
 */
package com.hm.gaokao.data;

public class GuFenXueKe {
	public String area;
	public String xueke;
	public String value;
	
	public GuFenXueKe() {
	}
	
	public GuFenXueKe(String area, String xueke, String value) {
		this.area = area;
		this.xueke = xueke;
		this.value = value;
	}
}
