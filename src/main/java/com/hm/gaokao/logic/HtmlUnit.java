/*
 * Supplies the college search screens with option lists and query URLs, and reads bundled college
 * ranking data from the app's assets. Parallel name and value arrays are zipped into KeyValue
 * lists, and the criteria builders group those lists per screen. The key and value of a chosen
 * KeyValue then go into one of the URL builders, so each value array must stay index-aligned with
 * its name array. The 985 list and the full ranking list are parsed from comma-separated assets on
 * first use and cached in static fields that the later lookups and filters read. Per-province
 * ranking tables and subject tables are parsed from HTML assets with Jsoup on every call, skipping
 * the first table row.
 */
package com.hm.gaokao.logic;

import android.content.Context;
import android.text.TextUtils;

import com.hm.gaokao.data.AreaPingyin;
import com.hm.gaokao.data.AreaTDXSearchCriteria;
import com.hm.gaokao.data.ColleageSearchCriteria;
import com.hm.gaokao.data.CollegeSearchData;
import com.hm.gaokao.data.GFSearchCriteria;
import com.hm.gaokao.data.KeyValue;
import com.hm.gaokao.data.PaiMingData;
import com.hm.gaokao.data.PointSearchCriteria;
import com.hm.gaokao.data.SchoolSubInfo;
import com.hm.gaokao.data.XueKePG;
import com.hm.gaokao.data.XueKePGType;
import com.hm.gaokao.data.XueKePMData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Every member is static; the only mutable state is the two cached lists below.
 */
public class HtmlUnit {
	/**
	 * Base for both college search forms: the keyword form appends a search path and the criteria
	 * form appends a dash-separated index page name.
	 */
	public static final String SEARCH_MAIN_URL = "http://daxue.learning.sohu.com/college/";
	public static final String AREAPOINT_MAIN_URL = "http://daxue.learning.sohu.com/line/college/";
	/**
	 * Prefix of every college home page URL. parseCollegeId strips it and get985Colleges rebuilds
	 * URLs with it, so the two must agree.
	 */
	public static final String COLLEGE_MAIN_URL = "http://daxue.learning.sohu.com/p/college/";
	public static final String FIELDPOINT_MAIN_URL = "http://daxue.learning.sohu.com/major/accepted_line.php"; 
	public static final String NEWS_URL = "http://roll.edu.sina.com.cn/lm/gk/gkrx/kaoshi/index.shtml"; 
	/**
	 * Already carries a query string, so createAreaTDXUrl appends its parameters with '&'.
	 */
	public static final String AREA_TDX_URL = "http://gkcx.eol.cn/soudaxue/queryProvince.html?&keyWord=&schoolsort=5&1=1"; 
	/**
	 * Path-style base: createAreaTDX1Url appends path segments rather than query parameters.
	 */
	public static final String AREA_TDX1_URL = "http://college.gaokao.com/areapoint/"; 
	/**
	 * Ends in '?', so createGuFenUrl begins with a bare parameter.
	 */
	public static final String GUFEN_URL = "http://gaokao.chsi.com.cn/lqfs/query.do?"; 
	/**
	 * Cache filled by get985Colleges; null means it has not been loaded yet.
	 */
	private static ArrayList<SchoolSubInfo> m985List = null;
	/**
	 * Cache filled by getAllCollegesPM; null means it has not been loaded yet.
	 */
	private static ArrayList<PaiMingData> mPMList = null;
	
	public static final String g_property_key  = "kind_id";
	public static final String g_type_key  = "catid";
	/**
	 * Matched to g_property_values by index. ColleageAreaPMSearchCriteria keeps only the first
	 * three entries.
	 */
	public static final String[] g_property_names = {"全部性质","985院校","211院校","本科院校","专科院校","民办院校","独立学院"};
	public static final String[] g_property_values = {"0","-1","-2","1","2","3","4"};
	
	public static final String[] g_property_areapm_values = {"","985院校","211院校"};
	
	/**
	 * schoolTypeList uses each name's index as its value, so reordering this array changes the
	 * catid values sent in URLs.
	 */
	public static final String[] g_type_names = {"全部类型","综合院校","工科院校","师范院校","财经院校","政法院校","语言院校","医药院校","农业院校","民族院校","艺术院校 ","体育院校","军事院校","林业院校"};
	public static final String[] g_type_areapm_values = {"","综合","工科","师范","财经","政法","语言","医药","农业","民族","艺术 ","体育","军事","林业"};
	
	
	public static final String g_area_key  = "areaid";
	/**
	 * The values below are not in name order, so each name must keep the same index as its value.
	 */
	public static final String[] g_area_names = {"全部地区","北京市","上海市","天津市","重庆市","河北省","山西省","辽宁省","吉林省",
		"江苏省","浙江省","安徽省","福建省","江西省","山东省","河南省","湖北省","湖南省","广东省",
		"广西省","海南省","四川省","贵州省","云南省","西藏省","陕西省","甘肃省","青海省","宁夏省",
		"新疆省","内蒙古","黑龙江","香港"};
	
	public static final String[] g_area_values = {"0","1","2","3","4","5","6","8","9",
		"11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31",
		 "7","10","33"};
	

	
	public static final String g_kebie_key = "kebie";
	public static final String g_year_key = "kebie";
	/**
	 * The first option maps to an empty value.
	 */
	public static final String[] g_kebie_names = {"不限","文科","理科"};
	public static final String[] g_kebie_values = {"","0","1"};
	
	public static final String[] g_year_names = {"2013年","2012年","2011年","2010年","2009年"};
	public static final String[] g_year_values = {"2013","2012","2011","2010","2009"};
	
	
	//http://gkcx.eol.cn/soudaxue/queryProvince.html?&keyWord=&schoolsort=5&1=1&province3=%E5%8C%97%E4%BA%AC&year3=2013
	public static final String g_area_tdx_key  = "province3";
	/**
	 * The same provinces as g_area_names, without the all-areas entry and the last entry. The
	 * values are short province names.
	 */
	public static final String[] g_area_tdx_names = {"北京市","上海市","天津市","重庆市","河北省","山西省","辽宁省","吉林省",
		"江苏省","浙江省","安徽省","福建省","江西省","山东省","河南省","湖北省","湖南省","广东省",
		"广西省","海南省","四川省","贵州省","云南省","西藏省","陕西省","甘肃省","青海省","宁夏省",
		"新疆省","内蒙古","黑龙江"};
	
	public static final String[] g_area_tdx_values = {"北京","上海","天津","重庆","河北","山西","辽宁","吉林",
		"江苏","浙江","安徽","福建","江西","山东","河南","湖北","湖南","广东",
		"广西","海南","四川","贵州","云南","西藏","陕西","甘肃","青海","宁夏",
		"新疆","内蒙古","黑龙江"};
	
	public static final String g_year_tdx_key = "year3";
	public static final String[] g_year_tdx_names = {"2013年","2012年","2011年","2010年","2009年","2008年","2007年","2006年"};
	public static final String[] g_year_tdx_values = {"2013","2012","2011","2010","2009","2008","2007","2006"};
	
	public static final String g_kebie_tdx_key = "luqutype3";
	public static final String[] g_kebie_tdx_names = {"不限","文科","理科"};
	/**
	 * The values are Chinese text, which is why createAreaTDXUrl URL-encodes them.
	 */
	public static final String[] g_kebie_tdx_values = {"","文科","理科"};
	//http://college.gaokao.com/areapoint/y2011/a1/
	public static final String g_area_tdx1_key  = "a";
	public static final String[] g_area_tdx1_names = {"北京市","上海市","天津市","重庆市","河北省","山西省","辽宁省","吉林省",
		"江苏省","浙江省","安徽省","福建省","江西省","山东省","河南省","湖北省","湖南省","广东省",
		"广西省","海南省","四川省","贵州省","云南省","西藏省","陕西省","甘肃省","青海省","宁夏省",
		"新疆省","内蒙古","黑龙江"};
	
	/**
	 * Path codes for createAreaTDX1Url, matched to g_area_tdx1_names by index; they are not in
	 * name order.
	 */
	public static final String[] g_area_tdx1_values = {"1","6","2","15","19","20","3","4",
		"7","8","9","10","31","11","22","12","13","14","24","23",
		"16","25","26","27","17","18","28","29","30","21","5"};
	
	public static final String g_year_tdx1_key = "y";
	public static final String[] g_year_tdx1_names = {"2013年","2012年","2011年","2010年","2009年","2008年","2007年","2006年"};
	public static final String[] g_year_tdx1_values = {"2013","2012","2011","2010","2009","2008","2007","2006"};
	
	public static final String g_kebie_tdx1_key = "s";
	/**
	 * Here 理科 comes before 文科. The empty first value makes createAreaTDX1Url leave out the subject
	 * segment.
	 */
	public static final String[] g_kebie_tdx1_names = {"不限","理科","文科"};
	public static final String[] g_kebie_tdx1_values = {"","1","2"};
	
	//http://gaokao.chsi.com.cn/lqfs/query.do?ssdm=11&year=2013&kldm=15&score=1&ranger=15&sort=avgscore&type=desc
	public static final String g_area_gufen_key  = "ssdm";
	public static final String[] g_area_gufen_names = {"北京市","上海市","天津市","重庆市","河北省","山西省","辽宁省","吉林省",
		"江苏省","浙江省","安徽省","福建省","江西省","山东省","河南省","湖北省","湖南省","广东省",
		"广西省","海南省","四川省","贵州省","云南省","西藏省","陕西省","甘肃省","青海省","宁夏省",
		"新疆省","内蒙古","黑龙江"};
	
	/**
	 * Matched to g_area_gufen_names by index and appended unencoded as ssdm.
	 */
	public static final String[] g_area_gufen_values = {"11","31","12","50","13","14","21","22",
		"32","33","34","35","36","37","41","42","43","44","45","46",
		"51","52","53","54","61","62","63","64","65","15","23"};
	
	public static final String g_kebie_gufen_key  = "kldm";
	public static final String[] g_kebie_gufen_names = {"理科","文科"};
	/**
	 * createGuFenUrl does not read these values; it derives kldm from the subject name through
	 * getOtherGuFenXueKeValue.
	 */
	public static final String[] g_kebie_gufen_values = {"5","1"};
	
	public static final String g_year_gufen_key  = "year";
	public static final String[] g_year_gufen_names = {"2013年","2012年","2011年","2010年"};
	public static final String[] g_year_gufen_values = {"2013","2012","2011","2010"};
	
	/**
	 * Each call builds a fresh list, so callers may remove entries. Every entry carries the shared
	 * key, so createSearchUrl can emit key and value together.
	 */
	public static ArrayList<KeyValue> schoolPropertyList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_property_names.length;i++){
			ll.add(new KeyValue(g_property_names[i],g_property_values[i],g_property_key));
		}
		
		return ll;
	}
	
	/**
	 * The value is the loop index, not an array lookup. For example, 工科院校 at index 2 gets value
	 * "2".
	 */
	public static ArrayList<KeyValue> schoolTypeList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_type_names.length;i++){
			ll.add(new KeyValue(g_type_names[i],String.valueOf(i),g_type_key));
		}
		
		return ll;
	}

	/**
	 * Index 0 is the all-areas entry; getPointSearchCriteria drops it and the 985 and ranking
	 * filters compare against its name.
	 */
	public static ArrayList<KeyValue> areaList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_area_names.length;i++){
			ll.add(new KeyValue(g_area_names[i],g_area_values[i],g_area_key));
		}
		
		return ll;
	}
	
	public static ArrayList<KeyValue> kebieList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_kebie_names.length;i++){
			ll.add(new KeyValue(g_kebie_names[i],g_kebie_values[i],g_kebie_key));
		}
		
		return ll;
	}
	
	public static ArrayList<KeyValue> yearList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_year_names.length;i++){
			ll.add(new KeyValue(g_year_names[i],g_year_values[i],g_year_key));
		}
		
		return ll;
	}
	
	/**
	 * Same zipping pattern as above for the province enrollment query; that builder uses only the
	 * values.
	 */
	public static ArrayList<KeyValue> areaTDXList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_area_tdx_names.length;i++){
			ll.add(new KeyValue(g_area_tdx_names[i],g_area_tdx_values[i],g_area_tdx_key));
		}
		
		return ll;
	}
	
	public static ArrayList<KeyValue> kebieTDXList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_kebie_tdx_names.length;i++){
			ll.add(new KeyValue(g_kebie_tdx_names[i],g_kebie_tdx_values[i],g_kebie_tdx_key));
		}
		
		return ll;
	}
	
	public static ArrayList<KeyValue> yearTDXList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_year_tdx_names.length;i++){
			ll.add(new KeyValue(g_year_tdx_names[i],g_year_tdx_values[i],g_year_tdx_key));
		}
		
		return ll;
	}
	
	/**
	 * Same pattern for the path-style area score query; the values become the a segment.
	 */
	public static ArrayList<KeyValue> areaTDX1List(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_area_tdx1_names.length;i++){
			ll.add(new KeyValue(g_area_tdx1_names[i],g_area_tdx1_values[i],g_area_tdx1_key));
		}
		
		return ll;
	}
	
	public static ArrayList<KeyValue> kebieTDX1List(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_kebie_tdx1_names.length;i++){
			ll.add(new KeyValue(g_kebie_tdx1_names[i],g_kebie_tdx1_values[i],g_kebie_tdx1_key));
		}
		
		return ll;
	}
	
	public static ArrayList<KeyValue> yearTDX1List(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_year_tdx1_names.length;i++){
			ll.add(new KeyValue(g_year_tdx1_names[i],g_year_tdx1_values[i],g_year_tdx1_key));
		}
		
		return ll;
	}
	
	/**
	 * Same pattern for the score-based query; area values become ssdm, and the subject entries are
	 * read by name.
	 */
	public static ArrayList<KeyValue> areaGuFenList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_area_gufen_names.length;i++){
			ll.add(new KeyValue(g_area_gufen_names[i],g_area_gufen_values[i],g_area_gufen_key));
		}
		
		return ll;
	}
	
	public static ArrayList<KeyValue> kebieGuFenList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_kebie_gufen_names.length;i++){
			ll.add(new KeyValue(g_kebie_gufen_names[i],g_kebie_gufen_values[i],g_kebie_gufen_key));
		}
		
		return ll;
	}
	
	public static ArrayList<KeyValue> yearGuFenList(){
		ArrayList<KeyValue> ll = new ArrayList<KeyValue>();
		
		for(int i=0; i< g_year_gufen_names.length;i++){
			ll.add(new KeyValue(g_year_gufen_names[i],g_year_gufen_values[i],g_year_gufen_key));
		}
		
		return ll;
	}
	
	/**
	 * Criteria for the general college search. The three lists feed createSearchUrl(area, type,
	 * property).
	 */
	public static ColleageSearchCriteria getColleageSearchCriteria(){
		ColleageSearchCriteria s = new ColleageSearchCriteria();
		
		s.areaList = HtmlUnit.areaList();
		s.propertyList = HtmlUnit.schoolPropertyList();
		s.typeList = HtmlUnit.schoolTypeList();
		
		return s;
	}
	
	/**
	 * Criteria for the area ranking screen: the province list without an all-areas entry, all
	 * school types, and only the all, 985 and 211 property entries.
	 */
	public static ColleageSearchCriteria ColleageAreaPMSearchCriteria(){
		ColleageSearchCriteria s = new ColleageSearchCriteria();
		
		s.areaList = HtmlUnit.areaTDXList();
		s.typeList = HtmlUnit.schoolTypeList();
		s.propertyList = new ArrayList<KeyValue>();
		
		ArrayList<KeyValue> slist = HtmlUnit.schoolPropertyList();
		// Indexes 0 to 2 of schoolPropertyList are 全部性质, 985院校 and 211院校, so this depends on the
		// order of g_property_names.
		s.propertyList.add(slist.get(0));
		s.propertyList.add(slist.get(1));
		s.propertyList.add(slist.get(2));
		
		return s;
	}
	
	public static PointSearchCriteria getPointSearchCriteria(){
		PointSearchCriteria s =new PointSearchCriteria();
		ArrayList<KeyValue> aList = HtmlUnit.areaList();
		
		// Drops the all-areas entry so that a concrete area must be chosen. The removal only
		// affects this copy because areaList builds a new list.
		aList.remove(0);
		s.areaList = aList;
		
		s.yearList = HtmlUnit.yearList();
		s.kebieList = HtmlUnit.kebieList();
		
		return s;
	}
	
	public static AreaTDXSearchCriteria getAreaTDXSearchCriteria(){
		AreaTDXSearchCriteria s =new AreaTDXSearchCriteria();
		
		s.areaList = HtmlUnit.areaTDXList();
		s.yearList = HtmlUnit.yearTDXList();
		s.kebieList = HtmlUnit.kebieTDXList();
		
		return s;
	}
	
	/**
	 * Same shape as the criteria above, but the lists come from the path-style query tables.
	 */
	public static AreaTDXSearchCriteria getAreaTDX1SearchCriteria(){
		AreaTDXSearchCriteria s =new AreaTDXSearchCriteria();
		
		s.areaList = HtmlUnit.areaTDX1List();
		s.yearList = HtmlUnit.yearTDX1List();
		s.kebieList = HtmlUnit.kebieTDX1List();
		
		return s;
	}
	
	/**
	 * Criteria for createGuFenUrl; that method reads the subject entry's name rather than its
	 * value.
	 */
	public static GFSearchCriteria getGFSearchCriteria(){
		GFSearchCriteria s =new GFSearchCriteria();
		
		s.areaList = HtmlUnit.areaGuFenList();
		s.yearList = HtmlUnit.yearGuFenList();
		s.kebieList = HtmlUnit.kebieGuFenList();
		
		return s;
	}
	
	
	/**
	 * 创建搜索url
	 * 
	 * @param key
	 * @return
	 */
	public static String createSearchUrl(String key) {
		// The keyword is URL-encoded as UTF-8, so Chinese text becomes percent-escaped bytes. The
		// result is null only if the encoding is unsupported.
		String out = SEARCH_MAIN_URL + "search/?kw=";

		try {
			out += URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}
	
	/**
	 * 创建按条件搜索的url
	 */
	public static String createSearchUrl(KeyValue area,KeyValue type,KeyValue property) {
		// Each KeyValue supplies its own key and value. For example, area value "1", type value
		// "0" and property value "-1" give index-htm-areaid-1-catid-0-kind_id--1-alpha-.html,
		// where the negative value produces a double dash.
		StringBuffer sb = new StringBuffer();
		//http://daxue.learning.sohu.com/college/index-htm-areaid-0-catid-0-kind_id-0-alpha-.html
		sb.append(SEARCH_MAIN_URL);
		sb.append("index-htm");
		sb.append("-" + area.key + "-" + area.value);
		sb.append("-" + type.key + "-" + type.value);
		sb.append("-" + property.key + "-" + property.value);
		sb.append("-alpha-.html");
		return sb.toString();
	}
	
	/**
	 * 创建院校分数线url
	 */
	public static String createAreaPointUrl(String year, String areaId,String collegeId,String kebie) {
		// The arguments are appended raw without encoding, so they must already be URL-safe codes.
		StringBuffer sb = new StringBuffer();
		sb.append(AREAPOINT_MAIN_URL);
		sb.append("?year=" + year );
		sb.append("&sareaid=" + areaId);
		// Sends college_catid empty; the extra '&' adds an empty parameter before kebie.
		sb.append("&college_catid=&");
		sb.append("&kebie=" + kebie);
		sb.append("&id=" + collegeId);
		
		return sb.toString();
	}
	
	/**
	 * 创建专业分数线url
	 */
	public static String createFieldPointUrl(String year, String areaId,String collegeId,String kebie) {
		// The category and level are fixed at 0; the other arguments are appended raw.
		StringBuffer sb = new StringBuffer();
		//http://daxue.learning.sohu.com/major/accepted_line.php?catid=0&level=0&college_id=18&sareaid=1&year=2013&kebie=0
		sb.append(FIELDPOINT_MAIN_URL);
		sb.append("?catid=0&level=0");
		sb.append("&college_id=" + collegeId);
		sb.append("&sareaid=" + areaId);
		sb.append("&year=" + year);
		sb.append("&kebie=" + kebie);
		
		return sb.toString();
	}
	
	/**
	 * gkcx.eol.cn 的省份录取查询url，出错时返回null
	 */
	public static String createAreaTDXUrl(KeyValue area, KeyValue year,KeyValue kebie) {
		
		// The area and subject values are Chinese text and are encoded; the year is digits and is
		// appended as is. Any exception, including a NullPointerException from a null argument,
		// returns null.
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append(AREA_TDX_URL);
			sb.append("&province3="+ URLEncoder.encode(area.value,"UTF-8"));
			sb.append("&year3=" + year.value);
			sb.append("&luqutype3=" + URLEncoder.encode(kebie.value,"UTF-8"));

			return sb.toString();
		}
		catch(Exception e){
			return null;
		}
	}
	
	/**
	 * college.gaokao.com 的地区分数线url，出错时返回null
	 */
	public static String createAreaTDX1Url(KeyValue area, KeyValue year,KeyValue kebie) {
		
		// Builds y<year>/a<area>[/s<subject>]. For example, area 上海市 (value "6") with subject 理科
		// (value "1") gives .../y<year>/a6/s1. The subject segment is left out for the empty 不限
		// value.
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append(AREA_TDX1_URL);
			sb.append("y"+ year.value);
			sb.append("/a" + area.value);
			if(!TextUtils.isEmpty(kebie.value)){
				sb.append("/s" + kebie.value);
			}

			return sb.toString();
		}
		catch(Exception e){
			return null;
		}
	}
	
	/**
	 * 按分数查询录取院校的url，出错时返回null
	 */
	public static String createGuFenUrl(KeyValue area, KeyValue year,KeyValue kebie,String score) {
		
		// kldm comes from the area and subject names. The score is appended unencoded, and range,
		// sort and order are fixed.
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append(GUFEN_URL);
			sb.append("ssdm="+ area.value);
			sb.append("&year=" + year.value);
			// For example, area 四川省 with subject 理科 yields kldm=6, and 河南省 with 文科 yields kldm=1.
			sb.append("&kldm=" + getOtherGuFenXueKeValue(area.name, kebie.name));
			sb.append("&score="+ score); 
			sb.append("&ranger=15&sort=avgscore&type=desc");

			return sb.toString();
		}
		catch(Exception e){
			return null;
		}
	}
	
	// 部分省份的科类代码与默认值不同
	private static String getOtherGuFenXueKeValue(String area, String xueke){
		// Matches on the start of the area name, so a full name such as 北京市 works. Any subject
		// name other than exactly 文科 gets the 理科 code.
		String value = null;
		
		if(area.startsWith("北京")
				|| area.startsWith("安徽")
				|| area.startsWith("新疆")){
			value = xueke.equals("文科") ? "11" : "15";
		}else if(area.startsWith("四川")){
			value = xueke.equals("文科") ? "2" : "6";
		}else{
			value = xueke.equals("文科") ? "1" : "5";
		}
		
		
		
		return value;
	}
	
	/**
	 * Returns the first index whose name starts with area, for example 北京 matching 北京市. A miss or
	 * an empty list returns 0, which selects the first entry.
	 */
	public static int getAreaIndex(ArrayList<KeyValue> list, String area){
		int index = 0;
		
		for(int i=0; i< list.size(); i++){
			KeyValue k = list.get(i);
			if(k.name.startsWith(area)){
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	// 去掉院校主页前缀和末尾的 "/"
	public static String parseCollegeId(String url){
		int len = HtmlUnit.COLLEGE_MAIN_URL.length();
		String id = null;
		if(url == null || url.length() <= len){
			return null;
		}
		
		id = url.substring(len,url.length()-1);
		return id;
	}
	
	/**
	 * Loads the 985 asset on first call and returns the cache afterwards. On an IOException it
	 * returns null.
	 */
	public static ArrayList<SchoolSubInfo> get985Colleges(Context c){
		
		if(m985List != null){
			return m985List;
		}else{
			m985List = new ArrayList<SchoolSubInfo>();
		}

		try {
			InputStream is = c.getResources().getAssets().open("985.txt");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				line.trim();
				if (line.length() == 0) {
					continue;
				}
				
				// Only lines with exactly four comma-separated fields are used: name, college id,
				// area and major type. Every other line is skipped.
				String[] splix = line.split("\\,");
				if(splix == null || splix.length != 4){
					continue;
				}

				SchoolSubInfo data = new SchoolSubInfo();
				data.name = splix[0].trim();
				// Rebuilds the home page URL from the id, in the form parseCollegeId expects.
				data.schoolUrl = HtmlUnit.COLLEGE_MAIN_URL + splix[1].trim() + "/";
				data.area = splix[2].trim();
				data.majorType = splix[3].trim();
				// The file holds no level or flags, so every entry is marked 本科, 985 and 211.
				data.education = "本科";
				data.is985 = true;
				data.is211 = true;
				
				m985List.add(data);
				
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return m985List;
	}
	
	/**
	 * Loads the cache if it has not been loaded. Returns the first entry whose name equals name
	 * exactly, or null if there is no match or loading failed.
	 */
	public static SchoolSubInfo check985Colleges(Context c, String name){
		if(m985List == null){
			if(get985Colleges(c) == null){
				return null;
			}
		}
		
		SchoolSubInfo out = null;
		
		for(SchoolSubInfo sub : m985List){
			if(sub.name.equals(name)){
				out = sub;
				break;
			}
		}

	
		return out;
	}
	
	/**
	 * area and type are display names from the criteria lists. A school matches when the chosen
	 * name starts with its stored value, so 北京市 matches area 北京 and 工科院校 matches type 工科.
	 */
	public static CollegeSearchData search985Colleges(Context c,String area,String type){
		
		if(m985List == null ){
			if(HtmlUnit.get985Colleges(c) == null){
				return null;
			}
		}
		
		CollegeSearchData data = new CollegeSearchData();
		// The whole result comes from local data, so there is no further page.
		data.nextPageUrl = null;
		
		if(area.equals(g_area_names[0]) && type.equals(g_type_names[0])){
			// With no filter this returns the cached list itself, not a copy, so callers must not
			// modify it.
			data.schoolSubList = m985List;
		}else{
			data.schoolSubList = new ArrayList<SchoolSubInfo>();
			for(SchoolSubInfo info : m985List){
				// An empty stored area or type starts every string, so it matches any choice.
				if((area.equals(g_area_names[0]) || area.startsWith(info.area))
						&& (type.equals(g_type_names[0]) || type.startsWith(info.majorType))){
					data.schoolSubList.add(info);
				}
			}
		}
		
		
		return data;
	}
	
	/**
	 * Loads the ranking asset on first call. Each line needs at least six comma-separated fields:
	 * rank, name, area, area rank, major type, other.
	 */
	public static ArrayList<PaiMingData> getAllCollegesPM(Context c){
		if(mPMList != null){
			return mPMList;
		}else{
			mPMList =  new ArrayList<PaiMingData>();
		}

		try {
			InputStream is = c.getResources().getAssets().open("paiming.txt");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				line.trim();
				if (line.length() == 0) {
					continue;
				}
				
				String[] splix = line.split("\\,");
				if(splix == null || splix.length < 6){
					continue;
				}
				
				PaiMingData data = new PaiMingData();
				
				data.pm = splix[0].trim();
				data.name = splix[1].trim();
				data.area = splix[2].trim();
				data.areapm = splix[3].trim();
				data.majorType = splix[4].trim();
				
				data.other = splix[5].trim();
				// The flag column is read only when there are exactly seven fields. A 985 prefix
				// sets both flags and a 211 prefix sets is211.
				if(splix.length == 7){
					String tem = splix[6].trim();
					if(tem.length() > 0){
						if(tem.startsWith("985")){
							data.is211 = true;
							data.is985 = true;
						}else if(tem.startsWith("211")){
							data.is211 = true;
						}
							
					}
				}
				
				mPMList.add(data);
				
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return mPMList;
	}
	
	/**
	 * With both filters at their all-entries this returns the shared cache. Otherwise it returns a
	 * new list filtered by the same prefix rule as search985Colleges.
	 */
	public static ArrayList<PaiMingData> getCollegesPM(Context c,String area,String type){
		ArrayList<PaiMingData> data = getAllCollegesPM(c);
		
		if(!area.equals(g_area_names[0]) || !type.equals(g_type_names[0])){
			ArrayList<PaiMingData> list = new ArrayList<PaiMingData>();
			for(PaiMingData p:data){
				if((area.equals(g_area_names[0]) || area.startsWith(p.area))
						&& (type.equals(g_type_names[0]) || type.startsWith(p.majorType))){
					list.add(p);
				}
					
			}
			data = list;
		}

		return data;
		

	}
	
	/**
	 * Any row with is211 set counts, including 985 rows, because the loader sets is211 together
	 * with is985.
	 */
	public static CollegeSearchData search211Colleges(Context c,String area,String type){
		ArrayList<PaiMingData> pList = getAllCollegesPM(c);
		
		CollegeSearchData data = new CollegeSearchData();
		data.nextPageUrl = null;
		data.schoolSubList = new ArrayList<SchoolSubInfo>();
		for(PaiMingData p:pList){
			if(p.is211){
				if((area.equals(g_area_names[0]) || area.startsWith(p.area))
						&& (type.equals(g_type_names[0]) || type.startsWith(p.majorType))){
					data.schoolSubList.add(p.toSchoolSubInfo());
				}
					
			}
		}
		
		
		return data;
	}

	/**
	 * AreaPingyin maps the area name to an asset file name, and that file is parsed as HTML.
	 * Returns the first row whose name equals name exactly, with its area set; otherwise null,
	 * including when the read fails.
	 */
	public static PaiMingData getCollegesPMByName(Context c,String area,String name){
		String py;
		try {
			py = AreaPingyin.getPinYin(area);
			Document doc = Jsoup.parse(c.getResources().getAssets()
					.open(py + ".txt"), "UTF-8", "");
			if (doc != null) {
				// isData is set on the first row, so the document's first tr is never parsed as
				// data.
				boolean isData = false;
				Elements tr_es = doc.getElementsByTag("tr");
				
				PaiMingData data = null;
				for (Element tr_e : tr_es) {
					if(isData){
						data = parseAreaPaiMingData(tr_e);
					
						if (data != null && data.name.equals(name)) {
							data.area = area;
							break;
						}
						
						// Cleared after a mismatch, so the method returns null when no row
						// matches.
						data = null;

					}else{
						isData = true;
					}
				}

				return data;

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns every data row of the area file that passes both filters, each tagged with
	 * areaValue. The result is empty when nothing matches and null on a read error.
	 */
	public static ArrayList<PaiMingData> getCollegesPMByArea(Context c,String areaValue,String type,String major){
		String py;
		ArrayList<PaiMingData> list = new ArrayList<PaiMingData>();
		try {
			py = AreaPingyin.getPinYin(areaValue);
			Document doc = Jsoup.parse(c.getResources().getAssets()
					.open(py + ".txt"), "UTF-8", "");
			if (doc != null) {
				boolean isData = false;

				Elements tr_es = doc.getElementsByTag("tr");
				
				PaiMingData data = null;
				for (Element tr_e : tr_es) {
					if(isData){
						data = parseAreaPaiMingData(tr_e);
					
						if (data != null) {
							data.area = areaValue;
							// Keeps a row when major is null, is 全部类型, or starts with the row's
							// major type.
							if(!(major != null && !major.equals("全部类型") && !major.startsWith(data.majorType))){
								// Drops a row only when type asks for 985 and the row is not 985,
								// or for 211 and the row is not 211. For example, 211院校 keeps 985
								// rows because their is211 is also set.
								if(!(type != null && !type.equals("全部性质") && (type.startsWith("985")&&!data.is985 || type.startsWith("211")&&!data.is211))){
									list.add(data);
								}
									
							}
						}
						
						

						data = null;

					}else{
						isData = true;
					}
				}

				return list;

			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Maps cells by position: 0 area rank, 1 rank, 2 name, 3 major type, 5 other, 6 flags. Cell 4
	 * is ignored. A row with no cells gives null.
	 */
	private static PaiMingData parseAreaPaiMingData(Element e) {

        Elements child_es = e.children();
        if(child_es.size() == 0){
        	return null;
        }

        PaiMingData data = new PaiMingData();
        for (int i = 0; i < child_es.size(); i++)
        {
            Element td = child_es.get(i);
            switch(i){
            case 0:
            	data.areapm = td.text().trim();
            	break;
            case 1:
            	data.pm = td.text().trim();
            	// An empty rank is shown as a dash.
            	if(data.pm.equals("")){
            		data.pm = "—";
            	}
            	break;
            case 2:
            	data.name = td.text().trim();
            	break;

            case 3:
            	data.majorType = td.text().trim();
            	// Renames three source categories to the type names in g_type_names, so startsWith
            	// filters such as 工科院校 match them.
            	if(data.majorType.equals("理工")){
            		data.majorType ="工科";
            	}else if(data.majorType.equals("农林")){
            		data.majorType ="农业";
            	}else if(data.majorType.equals("语文")){
            		data.majorType ="语言";
            	}
            	break;
            case 5:
            	data.other = td.text().trim();
            	break;
            case 6:
            	String text = td.text().trim();
            	if(text.length()>0){
            		// A 985 or 国家 prefix sets both flags; a 211 prefix sets only is211.
            		if(text.startsWith("211")){
            			data.is211 = true;
            		}else if(text.startsWith("985")){
            			data.is211 = true;
            			data.is985 = true;
            		}else if(text.startsWith("国家")){
            			data.is211 = true;
            			data.is985 = true;
            		}
            	}
            	break;
            }
        }

        return data;
    }
	
	/**
	 * Parses the named HTML asset and turns every tr after the first into an entry, skipping rows
	 * without cells. Returns null on a read error.
	 */
	public static ArrayList<XueKePMData> getXueKePMList(Context c,String fileName){
		ArrayList<XueKePMData> list =  new ArrayList<XueKePMData>();
		

		try {
			Document doc = Jsoup.parse(c.getResources().getAssets()
					.open(fileName), "UTF-8", "");
			if (doc != null) {
				boolean isData = false;

				
				XueKePMData data = null;
				Elements tr_es = doc.getElementsByTag("tr");
				
				for(Element tr_e: tr_es){
					if(isData){
						data = parseXueKePMData(tr_e);
						
						if(data != null){
							list.add(data);
						}
						
						data = null;
					}else{
						isData = true;
					}
				}

			}else{
				return list;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}
	
	/**
	 * Reads cell 0 as the rank (a dash when blank), cell 1 as the level and cell 2 as the name;
	 * further cells are ignored.
	 */
	private static XueKePMData parseXueKePMData(Element e) {

        Elements child_es = e.children();
        if(child_es.size() == 0){
        	return null;
        }

        XueKePMData data = new XueKePMData();
        for (int i = 0; i < child_es.size(); i++)
        {
            Element td = child_es.get(i);
            switch(i){
            case 0:
            	data.pm = td.text().trim();
            	if(data.pm.equals("")){
            		data.pm = "—";
            	}
            	break;
            case 1:
            	data.level = td.text().trim();

            	break;
            case 2:
            	data.name = td.text().trim();
            	break;


            }
        }

        return data;
    }
	
	/**
	 * Reads a text asset of groups. A line ending in "====" starts a group, the next non-empty
	 * line is its field name, and the lines after it are entries of the form name[,point]. Lines
	 * before the first marker are ignored.
	 */
	public static ArrayList<XueKePGType> getXueKePGList(Context c,String fileName){
		ArrayList<XueKePGType> list =  new ArrayList<XueKePGType>();
		XueKePGType data = null;
		try {
			InputStream is = c.getResources().getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			boolean isGetField = false;
			int pm = 0;

			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				
				if(line.endsWith("====")){
					//开启
					data = new XueKePGType();
					data.list = new ArrayList<XueKePG>();
					isGetField = true;
					
					// The rank counter restarts for each group.
					pm = 0;
				}else if(isGetField && data != null){
					
					// The group is added before its field is set; the list holds the same object,
					// so it sees the field too.
					list.add(data);
					data.field = line.trim();
					isGetField = false;
				}else if(data != null){
					String[] splixs = line.split("\\,");
					if(splixs != null){
						XueKePG pg = new XueKePG();
						// Only entries with a point get a rank and advance the counter. For
						// example, "a X,95", "b Y,93", "Z" give ranks 1 and 2, and Z gets no rank.
						// Lines with three or more fields are skipped.
						if(splixs.length == 2){
							pg.point = splixs[1];
							pm ++;
							pg.pm = String.valueOf(pm);
						}else if(splixs.length != 1){
							continue;
						}
						pg.field =  data.field;
						String name = splixs[0];
						// A name that splits into exactly two parts on a single space keeps the
						// second part, so "a X" becomes "X". Any other name is kept whole.
						String[] names = name.split(" ");
						if(names.length == 2){
							pg.name = names[1];
						}else{
							pg.name = name;
						}
						
						data.list.add(pg);
					}

				}				
			}
			br.close();

		} catch (IOException e) {
			e.printStackTrace();
			// On a read error the groups read so far are discarded and null is returned.
			list = null;
		}
		
		return list;
	}
}
