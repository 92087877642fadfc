/*
 * One page of FieldPoint rows with the next page's link.
 */
package com.hm.gaokao.data;

import java.util.ArrayList;

public class FieldPointSearchData {
	public ArrayList<FieldPoint> fieldPointList;
	public String nextPageUrl;
	
	/**
	 * Both start null until a page is filled in.
	 */
	public FieldPointSearchData() {
		fieldPointList = null;
		nextPageUrl = null;
	}
}
