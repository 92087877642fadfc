/*
 * Checks that the bundled assets read by HtmlUnit agree with each other, using the application
 * context under Robolectric. One national ranking map, keyed by college name, is built first, and
 * every other list is compared against it: the 985 list, each province's table and the lookups by
 * name. The type-filter test runs each listing once with no filter and once per remaining filter,
 * and requires the filtered results together to equal the unfiltered set. The discipline test
 * parses the guide files and counts markers in the raw lines through AssetScreens.lines, so the
 * parsed sizes must match the text.
 */
package com.hm.gaokao;

import static com.hm.gaokao.AssetScreens.lines;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hm.gaokao.data.PaiMingData;
import com.hm.gaokao.data.SchoolSubInfo;
import com.hm.gaokao.data.XueKePG;
import com.hm.gaokao.data.XueKePGType;
import com.hm.gaokao.logic.HtmlUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reading rules of the ranking, 985 and discipline assets, where a data or parsing fault would hide. */
@RunWith(RobolectricTestRunner.class)
public class AssetRulesTest {
	private final Context c = RuntimeEnvironment.getApplication();

	/**
	 * A 985 tag sets both flags, 211 only is211, none neither; the 985 list, the national list and each
	 * province's table (the file its name reads) agree on every college they share.
	 */
	@Test
	public void tagsAndRanksAgreeAcrossTheLists() throws Exception {
		// The map is keyed by name, so a college listed twice keeps only its last row; every
		// lookup below goes through this map.
		Map<String, PaiMingData> all = new HashMap<>();
		for (PaiMingData p : HtmlUnit.getAllCollegesPM(c)) {
			all.put(p.name, p);
		}
		// flags prints is985 then is211, so "true true" is a 985 college also counted as 211, and
		// "false true" is a 211-only college.
		assertEquals("true true", flags(all.get("北京大学")));
		assertEquals("false true", flags(all.get("北京交通大学")));
		assertEquals("false false", flags(all.get("首都医科大学")));

		// Both sides are sorted so list order does not matter; a college tagged 985 but missing
		// from the 985 list, or the reverse, makes the lists differ.
		List<String> tagged985 = all.values().stream().filter(p -> p.is985).map(p -> p.name).sorted()
				.collect(Collectors.toList());
		List<String> list985 = new ArrayList<>();
		for (SchoolSubInfo s : HtmlUnit.get985Colleges(c)) {
			list985.add(s.name);
			// Area and majorType are joined into one string per side, so one assertion labelled
			// with the college name reports either mismatch.
			assertEquals(s.name, all.get(s.name).area + all.get(s.name).majorType, s.area + s.majorType);
		}
		Collections.sort(list985);
		assertEquals(tagged985, list985);

		for (String area : HtmlUnit.g_area_tdx_values) {
			// "全部性质" and "全部类型" are passed as the no-filter values, so each province table is read
			// whole and must not be empty.
			List<PaiMingData> rows = HtmlUnit.getCollegesPMByArea(c, area, "全部性质", "全部类型");
			assertFalse(area, rows.isEmpty());
			for (PaiMingData r : rows) {
				PaiMingData p = all.get(r.name);
				// A college missing from the national list must show "—" as its national rank and
				// both flags false. Otherwise the row must repeat the national row's rank, area,
				// area rank, type and flags, with the table's area key standing in for the area.
				String shown = r.pm + " " + area + r.areapm + " " + r.majorType + " " + flags(r);
				assertEquals(r.name, p == null ? "— " + area + r.areapm + " " + r.majorType + " false false"
						: p.pm + " " + p.area + p.areapm + " " + p.majorType + " " + flags(p), shown);
			}
		}
		for (PaiMingData p : all.values()) {
			// In the reverse direction, each national college must be found by name in its own
			// area's table, with the same national rank.
			PaiMingData r = HtmlUnit.getCollegesPMByName(c, p.area, p.name);
			assertNotNull(p.name, r);
			assertEquals(p.name, p.pm, r.pm);
		}
	}

	/** Each row of each list is kept by exactly the type filter its type names (理工 read as 工科). */
	@Test
	public void eachRowIsKeptByOneTypeFilter() {
		// Index 0 of g_area_names is the area passed to the national, 985 and 211 listings; the
		// province tables are walked one by one below.
		String any = HtmlUnit.g_area_names[0];
		byType(t -> HtmlUnit.getCollegesPM(c, any, t).stream().map(p -> p.name));
		byType(t -> HtmlUnit.search985Colleges(c, any, t).schoolSubList.stream().map(s -> s.name));
		byType(t -> HtmlUnit.search211Colleges(c, any, t).schoolSubList.stream().map(s -> s.name));
		for (String area : HtmlUnit.g_area_tdx_values) {
			byType(t -> HtmlUnit.getCollegesPMByArea(c, area, "全部性质", t).stream().map(p -> p.name));
		}
	}

	/**
	 * A "====" line opens a group and the next line names its field; "id name,point" rows are ranked
	 * from 1 in each group, "id name" rows are not; every file of the two guide menus reads.
	 */
	@Test
	public void disciplineFilesReadIntoGroups() throws Exception {
		List<XueKePGType> groups = HtmlUnit.getXueKePGList(c, "xueke_gongxue.txt");
		assertEquals(asList("计算机科学与技术", "机械工程", "土木工程"),
				groups.stream().map(g -> g.field).collect(Collectors.toList()));
		assertEquals("清华大学,1,92", row(groups.get(0).list.get(0)));
		// The seventh row of the first group has no rank and no point, so both print empty. The
		// third group starting again at rank 1 shows that ranking restarts in each group.
		assertEquals("电子科技大学,,", row(groups.get(0).list.get(6)));
		assertEquals("同济大学,1,92", row(groups.get(2).list.get(0)));
		// Rows carry their group's field, including rows past the ranked ones.
		assertEquals("计算机科学与技术", groups.get(0).list.get(7).field);

		for (String f : asList("gongxue", "lixue", "yixue", "nongxue", "renshe", "guanli", "yishu")) {
			groups = HtmlUnit.getXueKePGList(c, "xueke_" + f + ".txt");
			// The number of groups must equal the number of raw lines ending in "====", so a
			// marker that opens no group, or a group with no marker, fails here.
			assertEquals(f, lines(c, "xueke_" + f + ".txt").stream().filter(l -> l.endsWith("====")).count(),
					groups.size());
			for (XueKePGType g : groups) {
				assertFalse(f, g.list.isEmpty());
			}
		}
		for (String f : asList("gongxue", "lixue", "yixue", "zhexue", "jingji", "faxue", "jiaoyu", "wenxue", "lishi",
				"guanli", "yishu")) {
			// In the ranking files each line starting with "<tr><td>" is one row, so
			// getXueKePMList must return exactly that many entries.
			assertEquals(f, lines(c, f + ".txt").stream().filter(l -> l.startsWith("<tr><td>")).count(),
					HtmlUnit.getXueKePMList(c, f + ".txt").size());
		}
	}

	/** Every name the list gives with no filter is kept by one of the type filters, and no other. */
	private static void byType(Function<String, Stream<String>> list) {
		// Index 0 of g_type_names gives the unfiltered call, and each index from 1 is one filter.
		// A name kept by two filters appears twice in kept: unfiltered [A,B,C] against filters [A]
		// and [B,C] passes, while [A] and [A,B,C] fails.
		List<String> all = list.apply(HtmlUnit.g_type_names[0]).sorted().collect(Collectors.toList());
		List<String> kept = new ArrayList<>();
		for (int i = 1; i < HtmlUnit.g_type_names.length; i++) {
			list.apply(HtmlUnit.g_type_names[i]).forEach(kept::add);
		}
		Collections.sort(kept);
		// Stops the check from passing when both sides are empty.
		assertTrue(all.size() > 0);
		assertEquals(all, kept);
	}

	private static String flags(PaiMingData p) {
		return p.is985 + " " + p.is211;
	}

	private static String row(XueKePG g) {
		return g.name + "," + g.pm + "," + g.point;
	}
}
