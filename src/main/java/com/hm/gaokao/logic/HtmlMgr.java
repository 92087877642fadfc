/*
 * Downloads web pages with jsoup and turns them into the app's data objects: college lists, a
 * college's main page, score tables, estimate listings and news lists. It also returns raw HTML
 * fragments for display. Each public fetch method gets a connection from getConnection, calls
 * get(), and passes the Document to a parser that relies on fixed CSS classes and column
 * positions; an IOException yields null. Paged lists look for a next-page link only when a page is
 * full, and the college and field lists drop that link when its page number is not above the
 * current one. One lazily created instance is shared through getInstance.
 */
package com.hm.gaokao.logic;

import android.content.Context;
import android.text.TextUtils;

import com.hm.gaokao.data.AreaPoint;
import com.hm.gaokao.data.AreaTDX;
import com.hm.gaokao.data.CollegeMainData;
import com.hm.gaokao.data.CollegeSearchData;
import com.hm.gaokao.data.FieldPoint;
import com.hm.gaokao.data.FieldPointSearchData;
import com.hm.gaokao.data.GuFenData;
import com.hm.gaokao.data.GuFenSearchData;
import com.hm.gaokao.data.NewsSub;
import com.hm.gaokao.data.NewsSubData;
import com.hm.gaokao.data.SchoolSubInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlMgr {
	/**
	 * Row count at which a college or field page counts as full; only then is a next-page link
	 * looked for.
	 */
	public static final int PAGE_ITEMS = 50;
	/**
	 * Row count for the estimate listing; it is compared with ==, so a page with more or fewer
	 * rows gets no next link.
	 */
	public static final int GUFEN_PAGE_ITEMS = 15;
	private static HtmlMgr pThis = null;

	/**
	 * Creates the instance on the first call and returns the same object on every later call,
	 * without locking.
	 */
	public static HtmlMgr getInstance() {
		if (pThis == null) {
			pThis = new HtmlMgr();
		}
		return pThis;
	}

	/**
	 * When true, every connection made by getConnection sends a fixed desktop browser user agent;
	 * nothing in this class changes it.
	 */
	private static boolean isSetUserAgent = true;

	private HtmlMgr() {
	}

	private Connection getConnection(String url) {
		Connection conn = Jsoup.connect(url);
		if (isSetUserAgent) {
			conn.userAgent("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
		}
		return conn;
	}

	/**
	 * If the parsed next link's page number is not greater than this URL's, the link is cleared so
	 * the caller stops paging. Example: url "...page-3.html" with next "...page-3.html" gives 3 <=
	 * 3, so nextPageUrl becomes null.
	 */
	public CollegeSearchData searchCollege(Context c, String url) {
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				CollegeSearchData data = searchCollege(c, doc);

				if (data.nextPageUrl != null) {
					int nextIndex = parsePageIndex(data.nextPageUrl);
					int index = parsePageIndex(url);
					if (nextIndex <= index) {
						data.nextPageUrl = null;
						return data;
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
	 * Splits on "page-" and needs exactly two parts, then reads the leading digits of the second
	 * part. Example: "list/page-12.html" gives ["list/", "12.html"], then "12", then 12. No
	 * marker, more than one marker, or no digit after it all give 1.
	 */
	private int parsePageIndex(String url) {
		String[] splix = url.split("page-");
		if (splix != null && splix.length == 2) {
			String page = "";

			for (int i = 0; i < splix[1].length(); i++) {
				char n = splix[1].charAt(i);
				if (n >= '0' && n <= '9') {
					page += n;
				} else {
					break;
				}
			}
			if (page.equals("")) {
				return 1;
			}
			return Integer.valueOf(page);
		} else {
			return 1;
		}
	}

	/**
	 * Reads the first tbody inside div.left_chunk3 and skips its first row. Rows marked is211 are
	 * inserted at the front in the order they appear, and the rest are appended. Example: rows A
	 * (plain), B (211), C (211) give the list B, C, A.
	 */
	private CollegeSearchData searchCollege(Context c, Document doc) {
		CollegeSearchData data = new CollegeSearchData();
		data.schoolSubList = new ArrayList<SchoolSubInfo>();

		Element search_e = doc.select("div.left_chunk3").first();
		if (search_e != null) {
			Element tbody_e = search_e.getElementsByTag("tbody").first();
			if (tbody_e != null) {
				int count211 = 0;
				// Stays false only for the first row, so that row is never parsed as a school.
				boolean isSchool = false;
				Elements childes = tbody_e.children();
				if (childes.size() > 0) {
					for (Element childe : childes) {
						if (isSchool) {
							SchoolSubInfo info = parseSchoolSubInfo(c, childe);
							if (info != null) {
								if (info.is211) {
									data.schoolSubList
											.add(count211, info);
									count211++;
								} else {
									data.schoolSubList.add(info);
								}
							}
						} else {
							isSchool = true;
						}

					}
				}
			}

			// The count includes entries replaced by check985Colleges, so a page counts as full by
			// parsed rows, not by plain ones.
			if (data.schoolSubList.size() >= PAGE_ITEMS) {
				data.nextPageUrl = pareNextPage(search_e);
			} else {
				data.nextPageUrl = null;
			}
		}
		return data;
	}

	/**
	 * getElementsByTag includes the element itself when it is a div, so index 2 is the third div
	 * in document order, counting the block itself. Returns the absolute href of the first link in
	 * that div whose title is "下一页", or null.
	 */
	private String pareNextPage(Element e) {

		Elements div_es = e.getElementsByTag("div");
		if (div_es.size() > 2) {

			Elements a_es = div_es.get(2).getElementsByTag("a");

			for (Element a_e : a_es) {
				String next = a_e.attr("title").trim();
				if (next != null && next.equals("下一页")) {
					return a_e.attr("abs:href");
				}
			}
		}
		return null;
	}

	/**
	 * Same paging check as searchCollege, but the rows are read with the keyword-result layout.
	 */
	public CollegeSearchData searchCollegeByKey(Context c, String url) {
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				CollegeSearchData data = searchCollegeByKey(c, doc);

				if (data.nextPageUrl != null) {
					int nextIndex = parsePageIndex(data.nextPageUrl);
					int index = parsePageIndex(url);
					if (nextIndex <= index) {
						data.nextPageUrl = null;
						return data;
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
	 * Same header skip, 211-first ordering and full-page rule as searchCollege(Context, Document);
	 * only the row parser differs.
	 */
	private CollegeSearchData searchCollegeByKey(Context c, Document doc) {
		CollegeSearchData data = new CollegeSearchData();
		data.schoolSubList = new ArrayList<SchoolSubInfo>();

		Element search_e = doc.select("div.left_chunk3").first();
		if (search_e != null) {
			Element tbody_e = search_e.getElementsByTag("tbody").first();
			if (tbody_e != null) {
				int count211 = 0;
				boolean isSchool = false;
				Elements childes = tbody_e.children();
				if (childes.size() > 0) {
					for (Element childe : childes) {
						if (isSchool) {
							SchoolSubInfo info = parseSchoolSubInfoByKey(c,
									childe);
							if (info != null) {
								if (info.is211) {
									data.schoolSubList
											.add(count211, info);
									count211++;
								} else {
									data.schoolSubList.add(info);
								}
							}
						} else {
							isSchool = true;
						}
					}
				}
			}

			if (data.schoolSubList.size() >= PAGE_ITEMS) {
				data.nextPageUrl = pareNextPage(search_e);
			} else {
				data.nextPageUrl = null;
			}
		}
		return data;
	}

	/**
	 * Maps cells by position: 0 is the name and link, 1 the area, 2 majorType, 4 is211 when its
	 * text is "是", and 5 education. Column 3 is ignored. When check985Colleges returns an object
	 * for the name, that object is returned at once and the rest of the row is not read.
	 */
	private SchoolSubInfo parseSchoolSubInfo(Context c, Element e) {
		Elements child_es = e.children();
		if (child_es.size() > 0) {
			SchoolSubInfo info = new SchoolSubInfo();
			for (int i = 0; i < child_es.size(); i++) {
				Element child_e = child_es.get(i);

				switch (i) {
				case 0:
					Element a_e = child_e.getElementsByTag("a").first();
					if (a_e != null) {
						info.schoolUrl = a_e.absUrl("abs:href");
						info.name = a_e.text().trim();
					} else {
						info.name = child_e.text().trim();
					}
					if (info.name != null && info.name.length() > 0) {
						SchoolSubInfo info985 = HtmlUnit
								.check985Colleges(c, info.name);
						if (info985 != null) {
							return info985;
						}
					}
					// Cell 0's text fills area only until cell 1, if the row has one, overwrites
					// it.
					info.area = child_e.text();
					break;
				case 1:			
					info.area = child_e.text();
					break;
				case 2:
					info.majorType = child_e.text();
					break;
				case 4:
					String text = child_e.text();
					if (text != null && text.trim().equals("是")) {
						info.is211 = true;
						// Education takes cell 4's text here and is replaced by cell 5 when the
						// row has a sixth cell.
						info.education = child_e.text();
					} else {
						info.is211 = false;
						info.education = child_e.text();
					}
					break;
				case 5:
					info.education = child_e.text();
					break;
				}
			}

			return info;
		} else {
			return null;
		}
	}

	/**
	 * Keyword rows use cell 0 for the name and link, 1 for majorType and 2 for education; a 985
	 * match from check985Colleges returns early, as in parseSchoolSubInfo.
	 */
	private SchoolSubInfo parseSchoolSubInfoByKey(Context c, Element e) {
		Elements child_es = e.children();
		if (child_es.size() > 0) {
			SchoolSubInfo info = new SchoolSubInfo();
			for (int i = 0; i < child_es.size(); i++) {
				Element child_e = child_es.get(i);

				switch (i) {
				case 0:
					Element a_e = child_e.getElementsByTag("a").first();
					if (a_e != null) {
						info.schoolUrl = a_e.absUrl("abs:href");
						info.name = a_e.text().trim();
					} else {
						info.name = child_e.text().trim();
					}
					if (info.name != null && info.name.length() > 0) {
						SchoolSubInfo info985 = HtmlUnit
								.check985Colleges(c, info.name);
						if (info985 != null) {
							return info985;
						}
						// A placeholder that cell 1 overwrites whenever the row has a second cell.
						info.majorType = child_e.text();
					} else {
						info.majorType = child_e.text();
					}
					break;
				case 1:
					info.majorType = child_e.text();
					break;
				case 2:
					info.education = child_e.text();
					break;
				}
				// Runs after every cell, so any row that is not returned early ends up with area
				// "—".
				info.area = "—";
			}
			return info;
		} else {
			return null;
		}
	}

	public CollegeMainData getCollegeMainData(String url) {
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				CollegeMainData data = parseCollegeMainData(doc);

				// Appends directly to url, so url must end with "/". Example: ".../school/12/"
				// gives ".../school/12/introduction.html#introduction".
				data.introduceUrl = url + "introduction.html#introduction";

				return data;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The lookups for div.left, div.left_chunk, dl.dltw with its img, div.wtxt and div.left_chunk2
	 * are used without null checks. The page must contain all of them, or a NullPointerException
	 * reaches the caller, which catches only IOException.
	 */
	private CollegeMainData parseCollegeMainData(Document doc) {
		CollegeMainData data = new CollegeMainData();

		Element left_e = doc.select("div.left").first();

		Element left_chunk_e = left_e.select("div.left_chunk").first();

		Element image_e = left_chunk_e.select("dl.dltw").first();
		{
			data.picUrl = image_e.getElementsByTag("img").first().attr("src");
		}

		Element wtxt_e = left_chunk_e.select("div.wtxt").first();

		Elements child_es = wtxt_e.children();
		// Children of div.wtxt are read by position. Positions 8, 10 and 12 hold link rows matched
		// by anchor text, and any unlisted position is ignored.
		for (int i = 0; i < child_es.size(); i++) {
			Element child_e = child_es.get(i);
			switch (i) {
			case 2:
				data.priorityFields = child_e.text();
				break;
			case 3:
				data.areaAnd211 = child_e.text();
				break;
			case 4:
				data.addr = child_e.text();
				break;
			case 5:
				data.tel = child_e.text();
				break;
			case 6:
				data.net = child_e.text();
				break;
			case 8:
				Elements a1_es = child_e.getElementsByTag("a");
				if (a1_es.size() > 0) {
					for (Element a_e : a1_es) {
						String name = a_e.text().trim();
						if (name.equals("师资力量")) {
							data.teacherInfoUrl = a_e.absUrl("abs:href");
						} else if (name.equals("在校生信息")) {
							data.studentInfoUrl = a_e.absUrl("abs:href");

						} else if (name.equals("重点实验室")) {
							data.labInfoUrl = a_e.absUrl("abs:href");
						}
					}
				}
				break;
			case 10:
				Elements a2_es = child_e.getElementsByTag("a");
				if (a2_es.size() > 0) {
					for (Element a_e : a2_es) {
						String name = a_e.text().trim();
						if (name.equals("招生简章")) {
							data.zhaoshengUrl = a_e.absUrl("abs:href");
						} else if (name.equals("录取规则")) {
							data.admitUrl = a_e.absUrl("abs:href");
						} else if (name.equals("自主招生")){
							data.zizhuUrl = a_e.absUrl("abs:href");
						}
					}
				}
				break;
			case 12:
				Elements a3_es = child_e.getElementsByTag("a");
				if (a3_es.size() > 0) {
					for (Element a_e : a3_es) {
						String name = a_e.text().trim();
						if (name.equals("录取分数")) {
							data.areapointUrl = a_e.absUrl("abs:href");
						} else if (name.equals("收费标准")) {
							data.chargeUrl = a_e.absUrl("abs:href");
						} else if (name.equals("奖励资助")){
							data.scholarshipUrl = a_e.absUrl("abs:href");
						}
					}
				}
				break;
			}
		}

		Element left_chunk2_e = left_e.select("div.left_chunk2").first();

		// ownText leaves out text inside child elements. Each paragraph's own text is followed by
		// "\r\n", so a page with no paragraphs gives "".
		Elements p_es = left_chunk2_e.getElementsByTag("p");
		data.summary = "";
		for (Element p_e : p_es) {
			data.summary += p_e.ownText() + "\r\n";
		}
		
		return data;
	}
	
	
	public String getCollegeItemInfoHtml(String url) {
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				return parseCollegeItemInfoHtml(doc);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public String getCollegeintroduceHtml(String url){
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				return parseCollegeintroduceHtml(doc);
			}
		}catch (IOException e){
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * div.left itself is index 0 in getElementsByTag, so index 1 is its first descendant div; null
	 * is returned when there is none.
	 */
	private String parseCollegeItemInfoHtml(Document doc) {
		Element left_e = doc.select("div.left").first();
		
		Elements div_es = left_e.getElementsByTag("div");
		if(div_es.size() > 1){
			return div_es.get(1).html();
		}
		else {
			return null;
		}
		
	}

	/**
	 * Wraps the inner HTML of the first div.left_chunk2 in a paragraph that breaks long words.
	 * Returns "", not null, when that block is missing.
	 */
	private String parseCollegeintroduceHtml(Document doc){
		
		Element left_chunk_e = doc.select("div.left_chunk2").first();
		String html = "";
		if (left_chunk_e != null) {
			html = "<p style=\"word-break:break-all\">";
			html += left_chunk_e.html();
			html += "</p>";
		}

		return html;
	}
	
	public ArrayList<AreaPoint> searchAreaPoint(String url){
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				return parseAreaPoint(doc);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Skips the first row as a header. Cells 2, 3 and 4 give year, kebie and the levels, and a row
	 * is added only when it reaches a fifth cell.
	 */
	private ArrayList<AreaPoint> parseAreaPoint(Document doc) {
		ArrayList<AreaPoint> list = new ArrayList<AreaPoint>();
		Element tab_list_e = doc.select("div.tab_list2").first();
		// A page with no lines has no tab_list2 table: an empty list, not a failure.
		Elements tr_es = tab_list_e == null ? new Elements() : tab_list_e.getElementsByTag("tr");
		
		boolean isData = false;
		
		for (Element tr_e : tr_es) {
			if(isData){
				Elements td_es = tr_e.children();
				
				AreaPoint data = new AreaPoint();
				for (int i = 0; i < td_es.size(); i++) {
					Element td_e = td_es.get(i);
					switch (i) {
					case 2:
						data.year = td_e.text();
						break;
					case 3:
						data.kebie = td_e.text();
						break;
					case 4:
						String[] split = td_e.text().split("/");
						// Only a five-part split fills the levels, and part 0 is discarded.
						// Example: "x / 540 / 520 / 500 / 480" gives level0 "540" through level3
						// "480". Other shapes are still added, with the levels left unset.
						if(split != null && split.length == 5){
							data.level0 = split[1].trim();
							data.level1 = split[2].trim();
							data.level2 = split[3].trim();
							data.level3 = split[4].trim();
						}
						list.add(data);
						break;
					}
				}
			}
			else{
				isData = true;
			}
		}
		
		return list;
	}
	
	public FieldPointSearchData searchFieldPoint(String url, String year){
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				return parseFieldPoint(doc, year);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Every row gets the caller's year, because the table itself is not read for one. If
	 * div.left_chunk3 is missing, the list is empty and nextPageUrl keeps its default.
	 */
	private FieldPointSearchData parseFieldPoint(Document doc, String year){
		FieldPointSearchData data = new FieldPointSearchData();
		data.fieldPointList = new ArrayList<FieldPoint>();
		Element search_e = doc.select("div.left_chunk3").first();
		if (search_e != null) {
			Element tab_list_e = search_e.select("div.tab_list2").first();
			Elements tr_es = tab_list_e == null ? new Elements() : tab_list_e.getElementsByTag("tr");
			
			boolean isData = false;
			for (Element tr_e : tr_es) {
				if(isData){
					FieldPoint point = parseFieldPointInfo(tr_e);
					point.year = year;
					data.fieldPointList.add(point);
				}
				else{
					isData = true;
				}
			}
			if (data.fieldPointList.size() >= PAGE_ITEMS) {
				data.nextPageUrl = pareNextPage(search_e);
				if (data.nextPageUrl != null) {
					int nextIndex = parsePageIndex(data.nextPageUrl);
					// The current page number comes from the document's base URI, since this
					// parser is not given the request URL.
					int index = parsePageIndex(doc.baseUri());
					if (nextIndex <= index) {
						data.nextPageUrl = null;
						return data;
					}
				}

				return data;
			} else {
				data.nextPageUrl = null;
			}
		}
		return data;
	}
	
	/**
	 * Cells 0 to 3 share one branch, so the last of them wins. Example: a link in cell 0 and plain
	 * text in cell 1 give field equal to cell 1's text and fieldUrl null.
	 */
	private FieldPoint parseFieldPointInfo(Element e) {
		Elements td_es = e.children();
		FieldPoint data = new FieldPoint();
		for (int i = 0; i < td_es.size(); i++) {
			Element td_e = td_es.get(i);
			switch (i) {
			case 0:
			case 1:
			case 2:
			case 3:
				Element a_e = td_e.getElementsByTag("a").first();
				if(a_e != null){
					data.fieldUrl = a_e.absUrl("abs:href");
					data.field = a_e.text().trim();									
				}
				else{
					data.field = td_e.text().trim();
					data.fieldUrl = null;
				}
				break;
			case 4:
				data.kebie = td_e.text();
				break;
			case 5:
				data.averageScore = td_e.text();
				break;
			case 6:
				data.highestScore = td_e.text();
				break;
			}
		}
		return data;
	}
	
	public ArrayList<AreaTDX> searchAreaTDX(String url){
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				return parseAreaTDX(doc);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Reads the first table on the page and skips its first two rows. Rows whose kebie is "文科" are
	 * inserted at the front in order, and the others are appended. A table with two or fewer rows
	 * gives an empty list.
	 */
	public ArrayList<AreaTDX> parseAreaTDX(Document doc){
		ArrayList<AreaTDX> list = new ArrayList<AreaTDX>();
		Element table_e = doc.getElementsByTag("table").first();
		if(table_e != null){
			Elements tr_es = table_e.getElementsByTag("tr");	
			int wen_index = 0;
			if(tr_es.size() > 2){
				for (int i = 2; i < tr_es.size(); i++) {
					Element tdx_e = tr_es.get(i);
					AreaTDX data = parseAreaTDXInfo(tdx_e);
					if(data != null){
						// kebie is never null here, because parseAreaTDXInfo sets it for every row
						// it returns.
						if(data.kebie.equals("文科")){
							list.add(wen_index, data);
							wen_index++;
						}
						else{
							list.add(data);
						}	
					}	
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Accepts only rows with exactly five cells, in the order area, year, kebie, level, mark;
	 * other rows give null and are skipped.
	 */
	public AreaTDX parseAreaTDXInfo(Element e){
		Elements child_es = e.children();
		if (child_es.size() == 5) {
			AreaTDX data = new AreaTDX();
			for (int i = 0; i < child_es.size(); i++) {
				Element child_e = child_es.get(i);

				switch (i) {
				case 0:
					data.area = child_e.text().trim();
					break;
				case 1:
					data.year = child_e.text().trim();
					break;
				case 2:
					data.kebie = child_e.text().trim();
					break;
				case 3:
					data.level = child_e.text().trim();
					break;
				case 4:
					data.mark = child_e.text().trim();
					break;
				}
			}
			return data;
		}
		else{
			return null;
		}
	}
	
	
	public ArrayList<AreaTDX> searchAreaTDX1(String url){
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				return parseAreaTDX1(doc);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Unlike parseAreaTDX, this skips only one header row and keeps the rows in page order.
	 */
	public ArrayList<AreaTDX> parseAreaTDX1(Document doc){
		ArrayList<AreaTDX> list = new ArrayList<AreaTDX>();
		Element table_e = doc.getElementsByTag("table").first();
		if(table_e != null){
			Elements tr_es = table_e.getElementsByTag("tr");	
			boolean isData = false;
			for (Element tr_e : tr_es) {
				if(isData){
					AreaTDX data = parseAreaTDX1Info(tr_e);
					if(data != null){
						list.add(data);
					}	
				}
				else{
					isData = true;
				}
			}
		}
		return list;
	}
	
	/**
	 * Also needs exactly five cells, but the year comes before the area.
	 */
	public AreaTDX parseAreaTDX1Info(Element e){
		Elements child_es = e.children();
		if (child_es.size() == 5) {
			AreaTDX data = new AreaTDX();
			for (int i = 0; i < child_es.size(); i++) {
				Element child_e = child_es.get(i);

				switch (i) {
				case 0:
					data.year = child_e.text().trim();
					break;
				case 1:
					data.area = child_e.text().trim();
					break;
				case 2:
					data.kebie = child_e.text().trim();
					break;
				case 3:
					data.level = child_e.text().trim();
					break;
				case 4:
					data.mark = child_e.text().trim();
					break;
				}
			}
			return data;
		}
		else{
			return null;
		}
	}
	
	public GuFenSearchData searchGuFenData(String url){
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				GuFenSearchData data = new GuFenSearchData();
				data.list = parseGuFenData(doc);
				if(data.list != null && data.list.size() == GUFEN_PAGE_ITEMS){
					data.nextUrl = parseGuFenNextPage(doc);
				}
				return data;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public String parseGuFenNextPage(Document doc){
		Element page_e = doc.select("div.page").first();
		if(page_e != null){
			Elements a_es = page_e.getElementsByTag("a");
			
			for (Element a_e : a_es) {
				String next = a_e.text();
				if (next != null && next.startsWith("下一页")) {
					return a_e.attr("abs:href");
				}
			}
		}
		return null;
	}
	/**
	 * Reads the first table whose width attribute is exactly "100%" and skips the first row of its
	 * first tbody.
	 */
	public ArrayList<GuFenData> parseGuFenData(Document doc){
		ArrayList<GuFenData> list = new ArrayList<GuFenData>();
		
		Element search_e = doc.select("table[width=100%]").first();
		if (search_e != null) {
			Element tbody_e = search_e.getElementsByTag("tbody").first();
			if (tbody_e != null) {
				boolean isData = false;
				Elements tr_es = tbody_e.children();
				for (Element tr_e : tr_es) {
					if(isData){
						GuFenData data = parseGuFenInfo(tr_e);
						if(data != null){
							list.add(data);
						}		
					}
					else{
						isData = true; 
					}
				}
			}
		}
		
		return list;
	}
	
	
	/**
	 * Accepts only seven-cell rows, and cell 6 is never read. The name is taken from the link text
	 * and falls back to the whole cell text. is211 and is985 come from substrings of that cell
	 * text.
	 */
	public GuFenData parseGuFenInfo(Element e){
		Elements child_es = e.children();
		if (child_es.size() == 7) {
			GuFenData data = new GuFenData();
			for (int i = 0; i < child_es.size(); i++) {
				Element child_e = child_es.get(i);

				switch (i) {
				case 0:
					String text = child_e.text().trim();
					Element a_e = child_e.getElementsByTag("a").first();
					if(a_e != null){
						data.name = a_e.text();
					}
					if(TextUtils.isEmpty(data.name)){
						data.name = text;
					}
					data.is211 = text.contains("211");
					data.is985 = text.contains("985");
					break;
				case 1:
					data.area = child_e.text().trim();
					if(TextUtils.isEmpty(data.area)){
						data.area = "—";
					}
					break;
				case 2:
					data.level = child_e.text().trim();
					break;
				case 3:
					// Cell 3's content is ignored; "—" remains unless the difference below can be
					// computed.
					data.xiancha = "—";
					break;
				case 4:
					data.areapoint = child_e.text().trim();
					if(TextUtils.isEmpty(data.areapoint)){
						data.areapoint = "—";
					}
					break;
				case 5:
					data.collegepoint = child_e.text().trim();
					break;
				}
			}
			
			// Computes collegepoint minus the first three characters of areapoint, when both are
			// digits. Example: collegepoint "612" and areapoint "560" give "52". An areapoint of
			// "—" is shorter than three characters, so xiancha stays "—".
			if(TextUtils.isEmpty(data.collegepoint) == false 
					&& TextUtils.isEmpty(data.areapoint) == false
					&& TextUtils.isDigitsOnly(data.collegepoint)){
				int collegepoint = Integer.valueOf(data.collegepoint);
				if(data.areapoint.length() >= 3){
					String point = data.areapoint.substring(0, 3);
					if(TextUtils.isDigitsOnly(point)){
						int areapoint = Integer.valueOf(point);
						data.xiancha = String.valueOf(collegepoint - areapoint);
					}
				}		
			}
			return data;
		}
		else{
			return null;
		}
	}
	
	
	/**
	 * A next link is looked for whenever at least one item is found, unlike the fixed-count rule
	 * for estimate pages.
	 */
	public NewsSubData getNewsSubData(String url){
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				NewsSubData data = new NewsSubData();
				data.list = parseNewsSub(doc);
				if(data.list != null && data.list.size() > 0){
					data.nextUrl = parseNewsNextPage(doc);
				}				
				return data;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Each child of ul.list_009 that has a link becomes one item; children without a link are
	 * skipped. The first span gives the time, with one pair of surrounding parentheses removed,
	 * for example "(abc)" becomes "abc".
	 */
	public ArrayList<NewsSub> parseNewsSub(Document doc){
		ArrayList<NewsSub> list = new ArrayList<NewsSub>();
		
		Element ul_e = doc.select("ul.list_009").first();
		
		if(ul_e != null){
			Elements child_es = ul_e.children();
			
			for (Element child_e : child_es) {
				Element a_e = child_e.getElementsByTag("a").first();
				if(a_e != null){
					NewsSub sub = new NewsSub();
					sub.title = a_e.text().trim();
					sub.url = a_e.attr("abs:href");
					Element span_e = child_e.getElementsByTag("span").first();
					if(span_e != null){
						sub.time = span_e.text().trim();
						if(TextUtils.isEmpty(sub.time) == false
								&& sub.time.startsWith("(")
								&& sub.time.endsWith(")")){
							sub.time = sub.time.substring(1,sub.time.length() - 1);
						}
					}
					list.add(sub);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Matches links in div.pagebox whose text starts with "下一页", so trailing characters after it
	 * are allowed.
	 */
	public String parseNewsNextPage(Document doc){
		Element page_e = doc.select("div.pagebox").first();
		if(page_e != null){
			Elements a_es = page_e.getElementsByTag("a");
			
			for (Element a_e : a_es) {
				String next = a_e.text();
				if (next != null && next.startsWith("下一页")) {
					return a_e.attr("abs:href");
				}
			}
		}
		return null;
	}
	
	public String getNewInfoHtml(String url) {
		Connection conn = getConnection(url);
		try {
			Document doc = conn.get();
			if (doc != null) {
				return parseNewsInfoHtml(doc);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Returns the inner HTML of the first div.blkContainerSblk, or null when the page has none.
	 */
	private String parseNewsInfoHtml(Document doc) {
		Element container_e = doc.select("div.blkContainerSblk").first();
		
		return (container_e != null)?container_e.html(): null;
	}
}
