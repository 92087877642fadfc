/*
 * Groups KeyValue lists for area, year and kebie search choices; each starts null.
 */
package com.hm.gaokao.data;

import java.util.ArrayList;

public class AreaTDXSearchCriteria {
	public ArrayList<KeyValue> areaList;
	public ArrayList<KeyValue> yearList;
	public ArrayList<KeyValue> kebieList;
}
