/*
 * Turns a Chinese province-level area name into a lowercase romanized key by matching its leading
 * characters; for example "江苏省" starts with "江苏" and gives "jiangsu".
 */
package com.hm.gaokao.data;

public class AreaPingyin {

	/**
	 * Checks run in order and the first matching prefix wins. An area with no listed prefix yields
	 * an empty string, and a null area throws NullPointerException at the first startsWith.
	 */
	public static String getPinYin(String area) {

		if (area.startsWith("北京")) {
			return "beijing";
		} else if (area.startsWith("上海")) {
			return "shanghai";
		} else if (area.startsWith("天津")) {
			return "tianjin";
		} else if (area.startsWith("重庆")) {
			return "chongqing";
		} else if (area.startsWith("安徽")) {
			return "anhui";
		} else if (area.startsWith("江苏")) {
			return "jiangsu";
		} else if (area.startsWith("浙江")) {
			return "zhejiang";
		} else if (area.startsWith("辽宁")) {
			return "liaoning";
		} else if (area.startsWith("山西")) {
			return "shanxi";
		} else if (area.startsWith("福建")) {
			return "fujian";
		} else if (area.startsWith("广东")) {
			return "guangdong";
		} else if (area.startsWith("广西")) {
			return "guangxi";
		} else if (area.startsWith("海南")) {
			return "hainan";
		} else if (area.startsWith("河南")) {
			return "henan";
		} else if (area.startsWith("湖南")) {
			return "hunan";
		} else if (area.startsWith("陕西")) {
			// 陕西 returns "shanxi2", which keeps it apart from 山西's "shanxi".
			return "shanxi2";
		} else if (area.startsWith("湖北")) {
			return "hubei";
		} else if (area.startsWith("江西")) {
			return "jiangxi";
		} else if (area.startsWith("河北")) {
			return "hebei";
		} else if (area.startsWith("山东")) {
			return "shandong";
		} else if (area.startsWith("四川")) {
			return "sichuan";
		} else if (area.startsWith("青海")) {
			return "qinghai";
		} else if (area.startsWith("吉林")) {
			return "jilin";
		} else if (area.startsWith("云南")) {
			return "yunnan";
		} else if (area.startsWith("贵州")) {
			return "guizhou";
		} else if (area.startsWith("甘肃")) {
			return "gansu";
		} else if (area.startsWith("宁夏")) {
			return "ningxia";
		} else if (area.startsWith("新疆")) {
			return "xinjiang";
		} else if (area.startsWith("西藏")) {
			return "xizang";
		} else if (area.startsWith("内蒙古")) {
			return "neimenggu";
		} else if (area.startsWith("黑龙江")) {
			return "heilongjiang";
		} else if (area.startsWith("港澳台")) {
			return "gangaotai";
		}
		
		return "";
	}
	
}
