/*
 * Pairs a name and a link with a hint flag; the no-argument constructor gives null, null and
 * false.
 */
package com.hm.gaokao.data;

public class GuideItem {
	public String name;
	public String url;
	public boolean hint;

	public GuideItem(String name, String url, boolean h) {
		this.name = name;
		this.url = url;
		this.hint = h;
	}

	public GuideItem() {
		this.name = null;
		this.url = null;
		this.hint = false;
	}
}
