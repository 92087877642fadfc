/*
 * One page of school search results and the next page's link.
 */
package com.hm.gaokao.data;

import java.util.ArrayList;

public class CollegeSearchData {
	public ArrayList<SchoolSubInfo> schoolSubList;
	public String nextPageUrl;
	
	/**
	 * Both fields start null, so a missing next link reads as null.
	 */
	public CollegeSearchData() {
		schoolSubList = null;
		nextPageUrl = null;
	}
}
