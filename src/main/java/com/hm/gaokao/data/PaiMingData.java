/*
 * Serializable record of one ranked school, with every string defaulting to empty and both badges
 * false, so no field starts null. It converts to SchoolSubInfo.
 */
package com.hm.gaokao.data;

import java.io.Serializable;

public class PaiMingData implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized forms readable after compatible class edits.
	 */
	private static final long serialVersionUID = 8194153530025039724L;

	public String name = "";
	public String pm = "";
	public String area = "";
	public String areapm = "";
	public String majorType = "";
	public boolean is211 = false;
	public boolean is985 = false;
	public String other = "";
	
	/**
	 * -1 means the type icon id is unresolved; toSchoolSubInfo passes it on unchanged.
	 */
	public int majorTypeResId = -1;
	
	/**
	 * Education is fixed to "本科" and all three links become null; pm, areapm and other are
	 * dropped.
	 */
	public SchoolSubInfo toSchoolSubInfo() {
		SchoolSubInfo info = new SchoolSubInfo();

		info.area = area;
		info.name = name;
		info.education = "本科";
		info.majorType = majorType;
		info.is211 = is211;
		info.is985 = is985;
		info.schoolUrl = null;
		info.fieldUrl = null;
		info.pointUrl = null;
		info.majorTypeResId = majorTypeResId;

		return info;
	}
}
