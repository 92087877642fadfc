/*
 * Holds level, pm, name and introduce strings, each null until assigned.
 */
package com.hm.gaokao.data;

public class XueKePMData {
	public String level;	
	public String pm;
	public String name;	
	public String introduce;
}
