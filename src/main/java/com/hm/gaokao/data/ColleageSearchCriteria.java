/*
 * Groups KeyValue lists for area, property and type search choices; each starts null.
 */
package com.hm.gaokao.data;

import java.util.ArrayList;

public class ColleageSearchCriteria {
	public ArrayList<KeyValue> areaList;
	public ArrayList<KeyValue> propertyList;
	public ArrayList<KeyValue> typeList;
}
