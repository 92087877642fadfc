/*
 * Plain holder of a college's text fields (tel, net, addr, areaAnd211, summary, priorityFields),
 * eleven page link strings and a picture link. Every field starts null until assigned.
 */
package com.hm.gaokao.data;

public class CollegeMainData {
	public String tel;
	public String net;
	public String addr;
	public String areaAnd211;
	public String summary;
	public String priorityFields;
	
	public String areapointUrl;
	public String admitUrl;
	public String chargeUrl;
	public String scholarshipUrl;
	public String majorpointUrl;
	public String zhaoshengUrl;
	public String labInfoUrl;
	public String zizhuUrl;
	public String studentInfoUrl;
	public String teacherInfoUrl;
	public String introduceUrl;
	
	public String picUrl;
}
