/*
 * One page of GuFenData rows and the next page's link, both null by default.
 */
package com.hm.gaokao.data;

import java.util.ArrayList;

public class GuFenSearchData {
	public ArrayList<GuFenData> list = null;
	public String nextUrl = null;
}
