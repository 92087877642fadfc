/*
 * One news entry's link, title and time, all strings starting null.
 */
package com.hm.gaokao.data;

public class NewsSub {
	public String url;
	public String title;
	public String time;
}
