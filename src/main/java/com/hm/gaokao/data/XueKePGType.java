/*
 * A field string with its list of XueKePG rows; both null until assigned.
 */
package com.hm.gaokao.data;

import java.util.ArrayList;

public class XueKePGType {
	public String field;
	public ArrayList<XueKePG> list;
}
