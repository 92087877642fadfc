/*
 * Holds point, name, field and pm strings, each starting empty.
 */
package com.hm.gaokao.data;

public class XueKePG {
	public String point;
	public String name;
	public String field;
	public String pm;
	
	public XueKePG() {
		this.point = "";
		this.name = "";
		this.field = "";
		this.pm = "";
	}
}
