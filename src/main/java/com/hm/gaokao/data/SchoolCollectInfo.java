/*
 * A stored school record with a row _id and a selection flag, convertible to SchoolSubInfo and to
 * PaiMingData.
 */
package com.hm.gaokao.data;

public class SchoolCollectInfo {
	public String name;
	public String pm;
	public String area;
	public String areapm;
	public String majorType;
	public boolean is211;
	public boolean is985;
	public String education;
	public String schoolUrl;
	
	public int majorTypeResId;
	public boolean isSelected;
	
	public int _id;

	/**
	 * Gives _id 0, majorTypeResId -1 (unresolved) and isSelected false; every string stays null.
	 */
	public SchoolCollectInfo() {
		this._id = 0;
		majorTypeResId = -1;
		isSelected = false;
	}

	/**
	 * Education is set to "本科" instead of copied, and all three links, schoolUrl included, become
	 * null; pm and areapm are dropped.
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
	
	/**
	 * Copies name, rank, area fields, type, badges and the cached icon id; other becomes empty,
	 * while education, schoolUrl, _id and isSelected are not carried.
	 */
	public PaiMingData toPaiMingData() {
		PaiMingData data = new PaiMingData();
		
		data.name = name;
		data.pm = pm;
		data.area = area;
		data.areapm = areapm;
		data.majorType = majorType;
		data.is211 = is211;
		data.is985 = is985;
		data.other = "";
		data.majorTypeResId = majorTypeResId;
		
		return data;
	}
}
