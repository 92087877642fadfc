/*
 * Holds one fixed HTTP search-page address as a compile-time constant.
 */
package com.hm.gaokao.data;

public class HtmlUrl {
	public static final String SEARCH_MAIN_URL = "http://gaokao.chsi.com.cn/sch/search--ss-on,option-qg,searchType-1.dhtml";
}
