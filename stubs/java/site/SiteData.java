// Data of the stub site (StubSite): reads stubs/site/*.txt, the stand-ins for the sites' college, province, major and
// news databases, and derives every score line from a college's margin, the province, the year and the subject.
package site;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SiteData {
	static final String[] BATCHES = {"本科一批", "本科二批", "本科三批", "专科"};
	/** How far each batch's line lies below the first-batch line. */
	private static final int[] DROP = {0, 55, 95, 170};

	static final class College {
		int id, margin, majors;
		String name, prov, type, prop, tag, city, tel, web;
		boolean pic;

		boolean is985() {
			return tag.equals("985");
		}

		boolean is211() {
			return !tag.equals("-");
		}

		String education() {
			return prop.equals("专科") ? "专科" : "本科";
		}

		int batch() {
			return prop.equals("专科") ? 3 : !prop.equals("本科") ? 2 : margin >= 0 ? 0 : 1;
		}
	}

	static final class Prov {
		String name;
		int area, code, ssdm, base;
		List<String> kldm;
	}

	static final class Major {
		String name;
		boolean wen;
	}

	/** In the pinyin order of their names, as the site lists them. */
	final List<College> colleges = new ArrayList<College>();
	final List<Prov> provs = new ArrayList<Prov>();
	final Map<String, List<Major>> majors = new HashMap<String, List<Major>>();
	/** time, title, text; newest first. */
	final List<String[]> news;

	SiteData(Path dir) throws IOException {
		for (String[] f : read(dir.resolve("colleges.txt"))) {
			College c = new College();
			c.id = Integer.parseInt(f[0]);
			c.name = f[1];
			c.prov = f[2];
			c.type = f[3];
			c.prop = f[4];
			c.tag = f[5];
			c.margin = Integer.parseInt(f[6]);
			c.majors = Integer.parseInt(f[7]);
			c.city = f[8];
			c.tel = f[9];
			c.web = f[10];
			c.pic = f[11].equals("1");
			colleges.add(c);
		}
		Collator pinyin = Collator.getInstance(Locale.CHINA);
		colleges.sort(Comparator.comparing((College c) -> c.name, pinyin));
		for (String[] f : read(dir.resolve("provinces.txt"))) {
			Prov p = new Prov();
			p.name = f[0];
			p.area = Integer.parseInt(f[1]);
			p.code = Integer.parseInt(f[2]);
			p.ssdm = Integer.parseInt(f[3]);
			p.kldm = Arrays.asList(f[4].split(","));
			p.base = Integer.parseInt(f[5]);
			provs.add(p);
		}
		for (String[] f : read(dir.resolve("majors.txt"))) {
			List<Major> l = new ArrayList<Major>();
			for (String s : f[1].split(",")) {
				Major m = new Major();
				m.name = s.substring(0, s.length() - 2);
				m.wen = s.endsWith("/文");
				l.add(m);
			}
			majors.put(f[0], l);
		}
		news = read(dir.resolve("news.txt"));
	}

	private static List<String[]> read(Path p) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : Files.readAllLines(p, StandardCharsets.UTF_8)) {
			if (!l.isEmpty() && !l.startsWith("#")) {
				out.add(l.split("\t"));
			}
		}
		return out;
	}

	College college(int id) {
		for (College c : colleges) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** The province whose name, areaid (by = 0), a-code (1) or ssdm (2) is key, or null. */
	Prov prov(int by, Object key) {
		for (Prov p : provs) {
			Object k = by == 0 ? (Object) p.area : by == 1 ? (Object) p.code : by == 2 ? (Object) p.ssdm : p.name;
			if (k.equals(key)) {
				return p;
			}
		}
		return null;
	}

	List<Major> majorsOf(College c) {
		return majors.get(c.type).subList(0, c.majors);
	}

	/** The line of a batch in a province, year and subject. */
	static int line(Prov p, int year, boolean wen, int batch) {
		// A formula stands in for the real sites' published lines: base 500, year 2013 and ssdm 11
		// give 500 + 14102 % 21 - 10 = 501 for 理科 batch 0, 513 for 文科, and 513 - 55 = 458 for 文科
		// batch 1.
		return p.base + (year * 7 + p.ssdm) % 21 - 10 + (wen ? 12 : 0) - DROP[batch];
	}

	/** A college's average admitted score in a province, year and subject. */
	static int avg(College c, Prov p, int year, boolean wen) {
		return line(p, year, wen, 0) + c.margin + (c.prov.equals(p.name) ? -6 : 0)
				+ (c.id * 13 + year * 7 + p.ssdm * 3 + (wen ? 1 : 0)) % 9 - 4;
	}

	static int high(College c, int avg) {
		return avg + 8 + c.id % 7;
	}
}
