/*
 * Plain holder of area, year, kebie, level and mark strings; the constructor starts each one
 * empty, so none is null.
 */
package com.hm.gaokao.data;

public class AreaTDX {
	
	public String area;
	public String year;
	public String kebie;
	public String level;
	public String mark;
	
	public AreaTDX() {
		area = "";
		year = "";
		kebie = "";
		level = "";
		mark = "";
	}

}
