/*
 * A year, a hint text and a type code; TYPE_NORMAL (0) and TYPE_IMPORTANT (1) are the codes
 * declared here.
 */
package com.hm.gaokao.data;

public class GaoKaoDate {
	public static int TYPE_NORMAL = 0;
	public static int TYPE_IMPORTANT = 1;
	public int year;
	public String hinttext;
	public int type;
}
