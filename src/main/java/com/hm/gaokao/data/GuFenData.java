/*
 * Holds one school row of a score result, shown by GuFenAdapter and convertible to SchoolSubInfo.
 */
package com.hm.gaokao.data;

public class GuFenData {
	public String name;
	public String area;
	public String level;
	public boolean is211;
	public boolean is985;
	public String xiancha;
	public String collegepoint;
	public String areapoint;

	/**
	 * Only name, area and the two badges carry over; education and majorType are empty, links null
	 * and majorTypeResId -1, so SchoolSubAdapter's icon lookup runs on an empty majorType.
	 */
	public SchoolSubInfo toSchoolSubInfo() {
		SchoolSubInfo info = new SchoolSubInfo();

		info.name = name;
		info.area = area;
		info.education = "";
		info.majorType = "";
		info.is211 = is211;
		info.is985 = is985;
		info.schoolUrl = null;
		info.fieldUrl = null;
		info.pointUrl = null;
		info.majorTypeResId = -1;

		return info;
	}
}
