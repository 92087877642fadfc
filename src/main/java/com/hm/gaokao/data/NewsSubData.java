/*
 * One page of NewsSub entries and the next page's link, both null until set.
 */
package com.hm.gaokao.data;

import java.util.ArrayList;

public class NewsSubData {
	public ArrayList<NewsSub> list;
	public String nextUrl;
}
