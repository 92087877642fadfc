/*
 * Checks CollegePointActivity, which shows two lists for one college: province lines in
 * point_listview1 and per-major lines in point_listview2, which pages through its footer. open
 * builds the college URL from COLLEGE_MAIN_URL and an id, and searched waits until loading has
 * ended and the area list is visible. The tests cover paging, a criteria change refused while a
 * page loads, filtering by subject, year and area, an area with no lines, and a full last page
 * whose next link leads back to page 1.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.gaokao.data.SchoolSubInfo;
import com.hm.gaokao.logic.HtmlUnit;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CollegePointTest extends SiteTest {
	private static CollegePointActivity open(String id) throws InterruptedException {
		SchoolSubInfo info = new SchoolSubInfo();
		info.schoolUrl = HtmlUnit.COLLEGE_MAIN_URL + id + "/";
		CollegePointActivity a = open(CollegePointActivity.class, new Intent().putExtra("SchoolSubInfo", info));
		searched(a);
		return a;
	}

	/** Waits until both lists have come back. */
	private static void searched(CollegePointActivity a) throws InterruptedException {
		View loading = a.findViewById(R.id.point_loading_ll);
		View areas = a.findViewById(R.id.point_listview1);
		Jobs.waitFor(() -> loading.getVisibility() == View.GONE && areas.getVisibility() == View.VISIBLE);
	}

	@Test
	public void showsBothListsPagesAndFollowsAFieldLink() throws Exception {
		CollegePointActivity a = open("1001");
		ListView areas = list(a, R.id.point_listview1);
		assertEquals(Arrays.asList("文科", "理科"), rows(areas, R.id.areapoint_item_field_tv));
		assertEquals(Arrays.asList("563", "551"), rows(areas, R.id.areapoint_item_level3_tv));
		ListView fields = list(a, R.id.point_listview2);
		// The first page holds 50 majors.
		assertEquals(50, rows(fields, R.id.fieldpoint_item_field_tv).size());
		String year = AssetScreens.text(a.findViewById(R.id.point_year_bar), R.id.searchbar_tv);
		((PullToRefreshListView) a.findViewById(R.id.point_listview2)).getFooterLoadingView().performClick();
		pick(a, R.id.point_year_bar, "2010年"); // while the next page loads: refused
		assertEquals("正在搜索，请稍后...", ShadowToast.getTextOfLatestToast());
		// The year bar keeps its old text, so the refused pick changed nothing.
		assertEquals(year, AssetScreens.text(a.findViewById(R.id.point_year_bar), R.id.searchbar_tv));
		// The second page brings the list to 60 rows, and the footer is then hidden.
		assertTrue(Jobs.waitFor(() -> rows(fields, R.id.fieldpoint_item_field_tv).size() == 60));
		assertEquals(60, rows(fields, R.id.fieldpoint_item_field_tv).size());
		assertFalse(((PullToRefreshListView) a.findViewById(R.id.point_listview2)).getFooterLoadingView().isShowing());
		// The major's text view itself is clicked, not the row, to follow its link.
		fields.getAdapter().getView(1, null, fields).findViewById(R.id.fieldpoint_item_field_tv).performClick();
		CollegeItemInfoActivity major = follow(a, CollegeItemInfoActivity.class);
		loaded(major, R.id.collegeiteminfo_loading_ll);
		assertTrue(page(major, R.id.collegeiteminfo_webview).contains("汉语言文学专业招收文科考生"));
	}

	@Test
	public void criteriaFilterBothLists() throws Exception {
		CollegePointActivity a = open("1001");
		pick(a, R.id.point_kebie_bar, "理科");
		searched(a);
		pick(a, R.id.point_year_bar, "2010年");
		searched(a);
		// The 香港 search is replaced by 上海市 before it returns; the checks below require its late
		// result not to overwrite the 上海市 lists or show the field error.
		pick(a, R.id.point_area_bar, "香港"); // no lines there; dropped by the next pick
		pick(a, R.id.point_area_bar, "上海市");
		searched(a);
		Jobs.settle(); // the 香港 search has come back too
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, a.findViewById(R.id.point_field_error_tv).getVisibility());
		ListView areas = list(a, R.id.point_listview1);
		assertEquals(Arrays.asList("2010"), rows(areas, R.id.areapoint_item_year_tv));
		assertEquals(Arrays.asList("理科"), rows(areas, R.id.areapoint_item_field_tv));
		// 上海's first-batch line for 理科 in 2010
		assertEquals(Arrays.asList("420"), rows(areas, R.id.areapoint_item_level3_tv));
		ListView fields = list(a, R.id.point_listview2);
		// All 31 major rows must be 理科, so the subject filter reaches the major list as well.
		assertEquals(Collections.nCopies(31, "理科"), rows(fields, R.id.fieldpoint_item_kebie_tv));
		assertEquals("2010", rows(fields, R.id.fieldpoint_item_year_tv).get(0));
		// No lines published for 香港: each list's own text, not the failure image.
		pick(a, R.id.point_area_bar, "香港");
		View noAreas = a.findViewById(R.id.point_area_error_tv), noFields = a.findViewById(R.id.point_field_error_tv);
		assertTrue(Jobs.waitFor(() -> noAreas.getVisibility() == View.VISIBLE && noFields.getVisibility() == View.VISIBLE));
		// An empty result shows each list's own text while the failure image stays hidden, so "no
		// data" stays distinct from a failed load.
		assertEquals(View.GONE, a.findViewById(R.id.image_failure).getVisibility());
	}

	@Test
	public void aFullLastPageEndsPaging() throws Exception {
		// 复旦大学 has 50 majors: one full page whose 下一页 link leads back to page 1.
		CollegePointActivity a = open("1015");
		// A full page of 50 might seem to promise more pages; the footer must still stay hidden,
		// because the next link leads back to page 1.
		assertEquals(50, rows(list(a, R.id.point_listview2), R.id.fieldpoint_item_field_tv).size());
		assertFalse(((PullToRefreshListView) a.findViewById(R.id.point_listview2)).getFooterLoadingView().isShowing());
	}
}
