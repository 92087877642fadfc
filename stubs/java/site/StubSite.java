// Stub site: stands in for the web sites behind HtmlUnit's URLs and NewsFragment (daxue.learning.sohu.com college
// search, college pages, score lines; college.gaokao.com province lines; gaokao.chsi.com.cn score estimate;
// roll.edu.sina.com.cn / edu.sina.com.cn news). Each page is built from SiteData, filtered by the request, in the
// shape com.hm.gaokao.logic.HtmlMgr parses; anything else is 404. The app's URLs stay as they are: the JVM settings
// http.proxyHost=127.0.0.1 and http.proxyPort=<port> send them here as absolute-form request targets.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import site.SiteData.College;
import site.SiteData.Major;
import site.SiteData.Prov;

public class StubSite implements HttpHandler {
	private static final String SOHU = "http://daxue.learning.sohu.com";
	/** By catid, as the site numbers its college types. */
	private static final String[] TYPES = {"", "综合", "工科", "师范", "财经", "政法", "语言", "医药", "农业", "民族", "艺术",
			"体育", "军事", "林业"};
	/** By kind_id - 1. */
	private static final String[] PROPS = {"本科", "专科", "民办", "独立"};
	/** The linked pages of a college: file name and heading. */
	private static final String[][] ITEMS = {{"teacher", "师资力量"}, {"student", "在校生信息"}, {"lab", "重点实验室"},
			{"zhaosheng", "招生简章"}, {"admit", "录取规则"}, {"zizhu", "自主招生"}, {"line", "录取分数"}, {"charge", "收费标准"},
			{"scholarship", "奖励资助"}, {"introduction", "院校介绍"}};

	/** What the score-line pages show in place of their table when there are no lines. */
	private static final String NONE = "<p class=\"nodata\">暂无数据</p>";

	private final SiteData d;

	private StubSite(SiteData d) {
		this.d = d;
	}

	/** args[0]: the port. The data are read from stubs/site, or from the system property stub.site.data. */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("stub site on 127.0.0.1:" + args[0]);
	}

	/** Serves on 127.0.0.1:port (0: any free port; see getAddress().getPort()). */
	public static HttpServer start(int port) throws IOException {
		SiteData d = new SiteData(Paths.get(System.getProperty("stub.site.data", "stubs/site")));
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", new StubSite(d));
		s.start();
		return s;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI u = ex.getRequestURI();
		String host = u.getHost() != null ? u.getHost() : ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = u.getRawPath();
		String url = "http://" + host + path + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
		Map<String, String> q = new HashMap<String, String>();
		if (u.getRawQuery() != null) {
			for (String kv : u.getRawQuery().split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		Object page;
		try {
			page = page(host, path, q, url);
		} catch (RuntimeException e) { // a number that is none, a missing parameter
			page = null;
		}
		byte[] body = page == null ? "404 Not Found".getBytes(StandardCharsets.UTF_8)
				: page instanceof byte[] ? (byte[]) page : ((String) page).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", page instanceof byte[] ? "image/png" : "text/html; charset=utf-8");
		ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Object page(String host, String path, Map<String, String> q, String url) throws IOException {
		Matcher m;
		if (host.equals("daxue.learning.sohu.com")) {
			if ((m = match("/college/index-htm-areaid-(\\d+)-catid-(\\d+)-kind_id-(\\d+)-alpha-(-page-\\d+)?\\.html", path)) != null) {
				return search(url, num(m.group(1)), num(m.group(2)), num(m.group(3)));
			}
			if (path.equals("/college/search/")) {
				return searchByKey(url, q.get("kw"));
			}
			if ((m = match("/p/college/(\\d+)/(?:(\\w+)\\.(html|png))?", path)) != null) {
				return college(d.college(num(m.group(1))), m.group(2), m.group(3));
			}
			if (path.equals("/line/college/")) {
				return collegeLines(d.college(num(q.get("id"))), d.prov(0, num(q.get("sareaid"))), num(q.get("year")),
						q.get("kebie"));
			}
			if (path.equals("/major/accepted_line.php")) {
				return majorLines(url, d.college(num(q.get("college_id"))), d.prov(0, num(q.get("sareaid"))),
						num(q.get("year")), q.get("kebie"));
			}
			if ((m = match("/major/(\\d+)-(\\d+)\\.html", path)) != null) {
				return major(d.college(num(m.group(1))), num(m.group(2)));
			}
		} else if (host.equals("college.gaokao.com")) {
			if ((m = match("/areapoint/y(\\d+)/a(\\d+)(?:/s([12]))?/?", path)) != null) {
				return provinceLines(num(m.group(1)), d.prov(1, num(m.group(2))), m.group(3));
			}
		} else if (host.equals("gaokao.chsi.com.cn")) {
			if (path.equals("/lqfs/query.do")) {
				return estimate(url, d.prov(2, num(q.get("ssdm"))), num(q.get("year")), q.get("kldm"), num(q.get("score")),
						q.containsKey("ranger") ? num(q.get("ranger")) : 15);
			}
		} else if (host.equals("roll.edu.sina.com.cn")) {
			if ((m = match("/lm/gk/gkrx/kaoshi/index(?:_(\\d+))?\\.shtml", path)) != null) {
				return news(m.group(1) == null ? 1 : num(m.group(1)));
			}
		} else if (host.equals("edu.sina.com.cn")) {
			if ((m = match("/gaokao/([\\d-]+)/(\\d+)\\.shtml", path)) != null) {
				return article(m.group(1), num(m.group(2)));
			}
		}
		return null;
	}

	private static Matcher match(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.matches() ? m : null;
	}

	private static int num(String s) {
		return Integer.parseInt(s);
	}

	// 1. Colleges by area, type and property, 50 a page.
	private String search(String url, int area, int cat, int kind) {
		Prov p = d.prov(0, area);
		List<College> l = new ArrayList<College>();
		for (College c : d.colleges) {
			if ((area == 0 || p != null && c.prov.equals(p.name)) && (cat == 0 || cat < TYPES.length && c.type.equals(TYPES[cat]))
					&& (kind == 0 || kind <= PROPS.length && c.prop.equals(PROPS[kind - 1]))) {
				l.add(c);
			}
		}
		StringBuilder sb = new StringBuilder(tr("th", "院校名称", "所在地", "类型", "985", "211", "学历层次"));
		for (College c : slice(l, page(url), 50)) {
			sb.append(tr("td", link(SOHU + "/p/college/" + c.id + "/", c.name), c.prov, c.type, c.is985() ? "是" : "否",
					c.is211() ? "是" : "否", c.education()));
		}
		return collegeList(url, l.size(), sb);
	}

	// 2. Colleges whose names hold the keyword, an exact match first.
	private String searchByKey(String url, String kw) {
		List<College> l = new ArrayList<College>();
		for (College c : d.colleges) {
			if (c.name.equals(kw)) {
				l.add(0, c);
			} else if (c.name.contains(kw)) {
				l.add(c);
			}
		}
		StringBuilder sb = new StringBuilder(tr("th", "院校名称", "类型", "学历层次"));
		for (College c : slice(l, page(url), 50)) {
			sb.append(tr("td", link(SOHU + "/p/college/" + c.id + "/", c.name), c.type, c.education()));
		}
		return collegeList(url, l.size(), sb);
	}

	private static String collegeList(String url, int count, StringBuilder rows) {
		return html("院校搜索", "<div class=\"left_chunk3\"><div class=\"tit\">共" + count + "所院校</div><table><tbody>" + rows
				+ "</tbody></table>" + pager(url, count, 50) + "</div>");
	}

	/**
	 * The pager of the college lists: its 下一页 link leads to the next page, and on the last page to that page
	 * itself, as the site does.
	 */
	private static String pager(String url, int count, int size) {
		int pages = (count + size - 1) / size;
		if (pages == 0) {
			return "<div class=\"pages\"></div>";
		}
		return "<div class=\"pages\">第" + page(url) + "/" + pages + "页 <a title=\"下一页\" href=\""
				+ pageUrl(url, Math.min(page(url) + 1, pages)) + "\">下一页</a></div>";
	}

	private static int page(String url) {
		Matcher m = Pattern.compile("page-(\\d+)").matcher(url);
		return m.find() ? num(m.group(1)) : 1;
	}

	private static String pageUrl(String url, int n) {
		if (url.matches(".*page-\\d+.*")) {
			return url.replaceFirst("page-\\d+", "page-" + n);
		}
		return url.endsWith(".html") ? url.replace(".html", "-page-" + n + ".html") : url + "&page-" + n;
	}

	private static <T> List<T> slice(List<T> l, int page, int size) {
		int from = Math.min(l.size(), (page - 1) * size);
		return l.subList(from, Math.min(l.size(), from + size));
	}

	// 3. A college's page, its picture and its linked pages.
	private Object college(College c, String item, String ext) throws IOException {
		String base = SOHU + "/p/college/" + c.id + "/";
		if (item == null) {
			StringBuilder sb = new StringBuilder("<div class=\"left\"><div class=\"left_chunk\"><dl class=\"dltw\"><dt><img src=\"");
			sb.append(c.pic ? base + "logo.png" : SOHU + "/images/nopic.jpg").append("\"></dt></dl><div class=\"wtxt\">");
			sb.append("<h2>").append(c.name).append("</h2><p>类型：").append(c.type).append("　").append(c.education());
			sb.append("</p><p>重点学科：").append(names(d.majorsOf(c), 3)).append("</p><p>所在地区：").append(c.prov);
			sb.append(c.is985() ? "　985" : "").append(c.is211() ? "　211" : "").append("</p><p>地址：");
			sb.append(c.city.equals(c.prov) ? "" : c.prov).append(c.city).append("市</p><p>电话：").append(c.tel).append('-');
			// A number made from the id, not the college's real telephone: id 3 gives 60000000 +
			// 23757 = 60023757.
			sb.append(60000000 + c.id * 7919 % 10000000).append("</p><p>网址：http://www.").append(c.web).append("</p>");
			for (int i = 0; i < 9; i++) {
				sb.append(i % 3 == 0 ? "<h3>" + new String[] {"院校概况", "招生信息", "报考指南"}[i / 3] + "</h3><p>" : " ");
				sb.append(link(base + ITEMS[i][0] + ".html", ITEMS[i][1])).append(i % 3 == 2 ? "</p>" : "");
			}
			return html(c.name, sb + "</div></div><div class=\"left_chunk2\">" + intro(c) + "</div></div>");
		}
		if (ext.equals("png")) {
			if (!c.pic || !item.equals("logo")) {
				return null;
			}
			BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
			// One plain colour chosen by id % 12 fills the picture, where the real site shows the
			// college's own logo.
			int rgb = Color.HSBtoRGB(c.id % 12 / 12f, 0.5f, 0.8f);
			for (int x = 0; x < 96; x++) {
				for (int y = 0; y < 72; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		}
		for (String[] it : ITEMS) {
			if (it[0].equals(item)) {
				return html(it[1], "<div class=\"left\"><div class=\"left_chunk2\"><h3>" + c.name + it[1] + "</h3>" + text(c, item)
						+ "</div></div>");
			}
		}
		return null;
	}

	private String intro(College c) {
		return "<p>" + c.name + "位于" + c.prov + (c.city.equals(c.prov) ? "" : c.city) + "，是一所" + c.type + "类" + c.education()
				+ "院校" + (c.is985() ? "，国家“985工程”和“211工程”重点建设高校" : c.is211() ? "，国家“211工程”重点建设高校" : "")
				+ "。</p><p>学校开设" + names(d.majorsOf(c), 4) + "等" + c.majors + "个专业。</p>";
	}

	private String text(College c, String item) {
		// The counts in these texts come from the major count and the id, not from real figures;
		// teacher with 20 majors and id 5 gives 805 teachers.
		int n = c.majors;
		Prov home = d.prov(3, c.prov);
		switch (item) {
		case "teacher":
			return "<p>" + c.name + "现有专任教师" + (n * 40 + c.id % 37) + "人，其中教授" + (n * 10 + c.id % 11) + "人。</p>";
		case "student":
			return "<p>" + c.name + "现有全日制在校生" + (n * 450 + c.id % 300) + "人，其中" + c.education() + "生" + (n * 300 + c.id % 200)
					+ "人。</p>";
		case "lab":
			return "<p>" + c.name + "在" + names(d.majorsOf(c), 3) + "等学科建有" + (n / 4) + "个重点实验室。</p>";
		case "zhaosheng":
			return "<p>2013年" + c.name + "面向全国招生，开设" + names(d.majorsOf(c), 6) + "等" + n + "个专业。</p>";
		case "admit":
			return "<p>" + c.name + "实行分数优先、遵循志愿的录取原则，专业志愿之间的级差为" + (2 + c.id % 3) + "分。</p>";
		case "zizhu":
			return "<p>" + c.name + (c.is211() ? "2013年开展自主选拔录取，入选考生可获得录取优惠。" : "2013年未开展自主招生。") + "</p>";
		case "line":
			return "<p>" + c.name + "2013年在" + c.prov + "的录取平均分：理科" + SiteData.avg(c, home, 2013, false) + "分，文科"
					+ SiteData.avg(c, home, 2013, true) + "分。</p>";
		case "charge":
			// Fees here are fixed by property and type alone, the same for every college of a
			// kind.
			return "<p>学费每生每年" + (c.prop.equals("专科") ? 4500 : c.prop.equals("民办") ? 16000 : c.prop.equals("独立") ? 15000
					: c.type.equals("艺术") ? 10000 : 5000) + "元，住宿费每生每年1200元。</p>";
		case "scholarship":
			return "<p>" + c.name + "设有国家奖学金、国家励志奖学金、国家助学金和" + (5 + c.id % 10) + "项校级奖学金。</p>";
		default:
			return intro(c);
		}
	}

	private static String names(List<Major> l, int n) {
		StringBuilder sb = new StringBuilder();
		for (Major m : l.subList(0, Math.min(n, l.size()))) {
			sb.append(sb.length() > 0 ? "、" : "").append(m.name);
		}
		return sb.toString();
	}

	/** The subjects a sohu kebie value asks for: "" both, "0" 文科, "1" 理科. */
	private static boolean[] kebies(String k) {
		return k == null || k.isEmpty() ? new boolean[] {true, false} : k.equals("0") ? new boolean[] {true}
				: k.equals("1") ? new boolean[] {false} : new boolean[0];
	}

	// 4. A college's lines in a province and year.
	private String collegeLines(College c, Prov p, int year, String kebie) {
		StringBuilder sb = new StringBuilder(tr("th", "院校", "省份", "年份", "科类", "批次/最高分/平均分/最低分/省控线"));
		for (boolean wen : p == null ? new boolean[0] : kebies(kebie)) {
			int avg = SiteData.avg(c, p, year, wen), line = SiteData.line(p, year, wen, c.batch());
			sb.append(tr("td", c.name, p.name, "" + year, wen ? "文科" : "理科", SiteData.BATCHES[c.batch()] + "/"
					+ SiteData.high(c, avg) + "/" + avg + "/" + Math.max(line, avg - 6 - c.id % 5) + "/" + line));
		}
		return html(c.name + "分数线", sb.indexOf("<td>") < 0 ? NONE : "<div class=\"tab_list2\"><table>" + sb + "</table></div>");
	}

	// 5. A college's major lines in a province and year, 50 a page.
	private String majorLines(String url, College c, Prov p, int year, String kebie) {
		List<Integer> l = new ArrayList<Integer>();
		List<Major> ms = d.majorsOf(c);
		for (boolean wen : p == null ? new boolean[0] : kebies(kebie)) {
			for (int i = 0; i < ms.size(); i++) {
				if (ms.get(i).wen == wen) {
					l.add(i);
				}
			}
		}
		StringBuilder sb = new StringBuilder(tr("th", "年份", "省份", "院校", "专业", "科类", "平均分", "最高分"));
		for (int i : slice(l, page(url), 50)) {
			int avg = majorAvg(c, p, year, i);
			sb.append(tr("td", "" + year, p.name, c.name, link(SOHU + "/major/" + c.id + "-" + i + ".html", ms.get(i).name),
					ms.get(i).wen ? "文科" : "理科", "" + avg, "" + (avg + 4 + i % 6)));
		}
		return html(c.name + "专业分数线", "<div class=\"left_chunk3\">" + (l.isEmpty() ? NONE : "<div class=\"tab_list2\"><table>" + sb
				+ "</table></div>" + pager(url, l.size(), 50)) + "</div>");
	}

	private int majorAvg(College c, Prov p, int year, int i) {
		return SiteData.avg(c, p, year, d.majorsOf(c).get(i).wen) + (i * 7 + c.id) % 13 - 6;
	}

	private String major(College c, int i) {
		Major m = d.majorsOf(c).get(i);
		return html(m.name, "<div class=\"left_chunk2\"><h3>" + c.name + " " + m.name + "</h3><p>" + m.name + "专业招收"
				+ (m.wen ? "文科" : "理科") + "考生，学制" + (c.prop.equals("专科") ? 3 : 4) + "年。</p><p>2013年在" + c.prov
				+ "的录取平均分为" + majorAvg(c, d.prov(3, c.prov), 2013, i) + "分。</p></div>");
	}

	// 6. A province's batch lines in a year.
	private String provinceLines(int year, Prov p, String s) {
		StringBuilder sb = new StringBuilder(tr("th", "年份", "省份", "科类", "批次", "分数线"));
		for (boolean wen : p == null ? new boolean[0] : s == null ? new boolean[] {false, true} : new boolean[] {s.equals("2")}) {
			for (int b = 0; b < SiteData.BATCHES.length; b++) {
				sb.append(tr("td", "" + year, p.name, wen ? "文科" : "理科", SiteData.BATCHES[b], "" + SiteData.line(p, year, wen, b)));
			}
		}
		return html("各地分数线", "<table>" + sb + "<tr><td colspan=\"5\">注：以上为各批次最低控制分数线</td></tr></table>");
	}

	// 7. Colleges whose average lies within score ± ranger, highest first, 15 a page.
	private String estimate(String url, Prov p, int year, String kldm, int score, int ranger) {
		List<College> l = new ArrayList<College>();
		int k = p == null ? -1 : p.kldm.indexOf(kldm);
		boolean wen = k == 0;
		for (College c : k < 0 ? new ArrayList<College>() : d.colleges) {
			// Matches against the computed averages, so the results follow SiteData's formulas,
			// not real admissions.
			if (Math.abs(SiteData.avg(c, p, year, wen) - score) <= ranger) {
				l.add(c);
			}
		}
		l.sort(Comparator.comparingInt((College c) -> -SiteData.avg(c, p, year, wen)).thenComparingInt(c -> c.id));
		StringBuilder sb = new StringBuilder(tr("th", "院校名称", "所在地", "批次", "线差", "省控线", "平均分", "最高分"));
		int page = page(url);
		for (College c : slice(l, page, 15)) {
			int avg = SiteData.avg(c, p, year, wen);
			sb.append(tr("td", link(SOHU + "/p/college/" + c.id + "/", c.name) + (c.is985() ? " 985" : "")
					+ (c.is211() ? " 211" : ""), c.prov, SiteData.BATCHES[c.batch()], "",
					"" + SiteData.line(p, year, wen, c.batch()), "" + avg, "" + SiteData.high(c, avg)));
		}
		sb.append("<tr><td colspan=\"7\">共" + l.size() + "所院校</td></tr>");
		return html("录取分数查询", "<table width=\"100%\"><tbody>" + sb + "</tbody></table>" + (page * 15 < l.size()
				? "<div class=\"page\">" + link(pageUrl(url, page + 1), "下一页") + "</div>" : ""));
	}

	// 8. The news list, 20 a page, and its articles.
	private String news(int page) {
		StringBuilder sb = new StringBuilder("<ul class=\"list_009\">");
		for (String[] n : slice(d.news, page, 20)) {
			// The article number is the item's index in news.txt, unlike the real site's article
			// ids; article finds the item by that index and checks the date prefix.
			sb.append("<li>").append(link("http://edu.sina.com.cn/gaokao/" + n[0].substring(0, 10) + "/" + d.news.indexOf(n)
					+ ".shtml", n[1])).append("<span>(").append(n[0]).append(")</span></li>");
		}
		return html("高考资讯", sb + "</ul><div class=\"pagebox\">" + (page * 20 < d.news.size()
				? link("http://roll.edu.sina.com.cn/lm/gk/gkrx/kaoshi/index_" + (page + 1) + ".shtml", "下一页") : "") + "</div>");
	}

	private String article(String date, int i) {
		String[] n = i < d.news.size() ? d.news.get(i) : null;
		if (n == null || !n[0].startsWith(date)) {
			return null;
		}
		return html(n[1], "<div class=\"blkContainerSblk\"><h1>" + n[1] + "</h1><div class=\"artInfo\">" + n[0]
				+ "</div><p>" + n[2] + "</p></div>");
	}

	private static String link(String href, String text) {
		return "<a href=\"" + href + "\">" + text + "</a>";
	}

	private static String tr(String cell, String... cells) {
		StringBuilder sb = new StringBuilder("<tr>");
		for (String c : cells) {
			sb.append('<').append(cell).append('>').append(c).append("</").append(cell).append('>');
		}
		return sb.append("</tr>").toString();
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}
}
