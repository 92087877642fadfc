/*
 * Pairs a name with a link string; both start null.
 */
package com.hm.gaokao.data;

public class NameUrl {
	public String name;
	public String url;
}
