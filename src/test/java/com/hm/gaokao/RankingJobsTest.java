/*
 * Checks the ranking screens whose rows come from asset files, comparing their lists with those
 * files as read through AssetScreens.lines, and checks the criteria filters of the province
 * ranking and of the college search. Every pick on a criteria bar is followed by waiting for that
 * screen's loading view, which is what areaPick and searchPick do. Rows that open a college page
 * go through rankingLine, which follows the started Intent, waits for the page's own load and
 * returns its ranking line.
 */
package com.hm.gaokao;

import static com.hm.gaokao.AssetScreens.column;
import static com.hm.gaokao.AssetScreens.lines;
import static com.hm.gaokao.AssetScreens.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The ranking screens and the 985/211 searches, which read the ranking assets; the college
 * search's first load and the college page come from the stub site.
 */
public class RankingJobsTest extends SiteTest {
	@Test
	public void nationalRankingShowsEveryLineOfPaiming() throws Exception {
		CollegePMActivity a = Robolectric.buildActivity(CollegePMActivity.class).setup().get();
		loaded(a, R.id.collegepm_loading_ll);
		ListView lv = (ListView) a.findViewById(R.id.collegepm_listview);
		// paiming.txt is comma-separated with the college name in its second field; every line
		// must become a row, in file order.
		List<String> expected = lines(a, "paiming.txt").stream().map(l -> l.split(",")[1]).collect(Collectors.toList());
		assertEquals(expected, column(lv, R.id.collegepm_item_name_tv));
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("1", AssetScreens.text(first, R.id.collegepm_item_pm_tv));
		// The first row shows national rank 1 and, in the province line, 北京1.
		assertEquals("分省排名：北京1", AssetScreens.text(first, R.id.collegepm_item_areapm_tv));
	}

	@Test
	public void provinceRankingFollowsAreaPropertyAndType() throws Exception {
		AreaCollegePMActivity a = Robolectric.buildActivity(AreaCollegePMActivity.class).setup().get();
		loaded(a, R.id.areacollegepm_loading_ll);
		ListView lv = (ListView) a.findViewById(R.id.areacollegepm_listview);
		// Opens at the stored area, 北京 by default.
		assertEquals("北京市", AssetScreens.text(a.findViewById(R.id.areacollegepm_area_bar), R.id.searchbar_tv));
		// Only lines of beijing.txt that start with <tr><td> are counted, and the list must have
		// exactly that many rows.
		assertEquals(lines(a, "beijing.txt").stream().filter(l -> l.startsWith("<tr><td>")).count(),
				column(lv, R.id.collegepm_item_name_tv).size());

		areaPick(a, R.id.areacollegepm_area_bar, "山东省");
		assertEquals(asList("山东大学", "中国海洋大学"), shown(lv));
		areaPick(a, R.id.areacollegepm_area_bar, "广东省");
		assertEquals(asList("中山大学", "华南理工大学", "暨南大学", "深圳职业技术学院"), shown(lv));
		// Within the province the rows are numbered 1 to 4; the second column gives the national
		// rank, with — for the fourth college.
		assertEquals(asList("1", "2", "3", "4"), column(lv, R.id.collegepm_item_pm_tv));
		assertEquals(asList("全国排名：9", "全国排名：27", "全国排名：55", "全国排名：—"),
				column(lv, R.id.collegepm_item_areapm_tv));
		tap(lv, 3);
		CollegeMainActivity college = follow(a, CollegeMainActivity.class);
		loaded(college, R.id.collegemain_loading_ll);
		assertEquals("办学类型：专科", text(college, R.id.collegemain_education_tv));

		// Property and type filters narrow the 广东省 list together: 985 keeps two, 211 keeps three,
		// adding 工科 leaves one and 师范 leaves none.
		areaPick(a, R.id.areacollegepm_property_bar, "985院校");
		assertEquals(asList("中山大学", "华南理工大学"), shown(lv));
		areaPick(a, R.id.areacollegepm_property_bar, "211院校");
		assertEquals(asList("中山大学", "华南理工大学", "暨南大学"), shown(lv));
		areaPick(a, R.id.areacollegepm_type_bar, "工科院校");
		assertEquals(asList("华南理工大学"), shown(lv));
		areaPick(a, R.id.areacollegepm_type_bar, "师范院校");
		assertEquals(Collections.emptyList(), shown(lv));
		// With nothing matching, the list is hidden, which shown reports as empty, and a toast
		// says no data was found.
		assertEquals("没有查询到相应数据。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collegeSearchReadsThe985And211Lists() throws Exception {
		SearchCollegeActivity a = Robolectric.buildActivity(SearchCollegeActivity.class).setup().get();
		loaded(a, R.id.searchcollege_loading_ll);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.searchcollege_listview)).getRefreshableView();
		// In 985.txt the name is field 0 and the area field 2.
		List<String[]> list985 = lines(a, "985.txt").stream().map(l -> l.split(",")).collect(Collectors.toList());

		searchPick(a, R.id.searchcollege_property_bar, "985院校");
		assertEquals(list985.stream().map(f -> f[0]).collect(Collectors.toList()), schools(lv));
		searchPick(a, R.id.searchcollege_area_bar, "北京市");
		assertEquals(list985.stream().filter(f -> f[2].equals("北京")).map(f -> f[0]).collect(Collectors.toList()),
				schools(lv));
		// A 985 row carries no ranking: the college page looks it up in the province's table.
		tap(lv, 1 + schools(lv).indexOf("清华大学"));
		assertEquals("全国：2    北京：2", rankingLine(a));
		searchPick(a, R.id.searchcollege_property_bar, "211院校");
		// For 211 the expected rows are the paiming.txt lines whose third field is 北京 and that
		// have exactly seven fields, in file order.
		assertEquals(lines(a, "paiming.txt").stream().map(l -> l.split(","))
				.filter(f -> f[2].equals("北京") && f.length == 7).map(f -> f[1]).collect(Collectors.toList()), schools(lv));
		searchPick(a, R.id.searchcollege_type_bar, "工科院校");
		// Adding 工科 narrows the 北京 211 list to these five, in this order.
		assertEquals(asList("清华大学", "北京航空航天大学", "北京理工大学", "北京交通大学", "北京邮电大学"), schools(lv));
	}

	/** A ranking row opens the college by name, with the ranking of its line in paiming.txt. */
	@Test
	public void collegeOpenedByNameShowsItsRanking() throws Exception {
		CollegePMActivity a = Robolectric.buildActivity(CollegePMActivity.class).setup().get();
		loaded(a, R.id.collegepm_loading_ll);
		tap((ListView) a.findViewById(R.id.collegepm_listview), 1);
		// Position 1 of the national list opens 清华大学, as rankingLine asserts, with national and 北京
		// ranks both 2.
		assertEquals("全国：2    北京：2", rankingLine(a));
	}

	/** Opens the college page the screen started; returns its ranking line once the page has loaded. */
	private static String rankingLine(Activity from) throws Exception {
		CollegeMainActivity a = follow(from, CollegeMainActivity.class);
		loaded(a, R.id.collegemain_loading_ll);
		// A visible content layout shows the page loaded its data, not only that the loading view
		// went away.
		assertEquals(View.VISIBLE, a.findViewById(R.id.collegemain_content_ll).getVisibility());
		assertEquals("清华大学", AssetScreens.text(a.findViewById(R.id.collegemain_name_tv)));
		return AssetScreens.text(a.findViewById(R.id.collegemain_pm_tv));
	}

	private static void areaPick(Activity a, int bar, String name) throws Exception {
		pick(a, bar, name);
		loaded(a, R.id.areacollegepm_loading_ll);
	}

	private static void searchPick(Activity a, int bar, String name) throws Exception {
		pick(a, bar, name);
		loaded(a, R.id.searchcollege_loading_ll);
	}

	private static List<String> shown(ListView lv) {
		// A hidden list counts as empty, whatever its adapter still holds.
		return lv.getVisibility() == View.VISIBLE ? column(lv, R.id.collegepm_item_name_tv) : Collections.emptyList();
	}

	private static List<String> schools(ListView lv) {
		return column(lv, R.id.school_item_name_tv);
	}
}
