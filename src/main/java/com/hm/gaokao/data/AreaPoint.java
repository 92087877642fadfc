/*
 * Plain holder of strings for one year and kebie value with four level values, level0 to level3.
 */
package com.hm.gaokao.data;

public class AreaPoint {
	
	public String year;
	public String kebie;
	public String level0;
	public String level1;
	public String level2;
	public String level3;

}
