/*
 * Serializable summary of one school, listed by SchoolSubAdapter and built by the conversion
 * methods of the other records.
 */
package com.hm.gaokao.data;

import java.io.Serializable;

public class SchoolSubInfo implements Serializable{
	private static final long serialVersionUID = -1981074999355676452L;

	public String name;
	public String area;
	public String schoolUrl;
	public String education;
	public String majorType;
	public boolean is211;
	public boolean is985;
	public String fieldUrl;
	public String pointUrl;
	
	/**
	 * -1 means not yet resolved; SchoolSubAdapter fills it in on first bind.
	 */
	public int majorTypeResId;

	/**
	 * Every string except fieldUrl and pointUrl starts empty; those two stay null.
	 */
	public SchoolSubInfo() {
		this.name = "";
		this.area = "";
		this.schoolUrl = "";
		this.education = "";
		this.majorType = "";
		this.is211 = false;
		this.is985 = false;
		this.majorTypeResId = -1;
	}
}
