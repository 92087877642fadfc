/*
 * Tests SearchCollegeActivity against the stub site: each criteria bar filtering the list, paging
 * to the last page, and searching by keyword through the action-bar SearchView. open starts the
 * activity and waits for its first load; every pick after that waits for the loading view again
 * before rows are read.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;

public class SearchCollegeTest extends SiteTest {
	private SearchCollegeActivity open() throws InterruptedException {
		SearchCollegeActivity a = open(SearchCollegeActivity.class, new Intent());
		loaded(a, R.id.searchcollege_loading_ll);
		return a;
	}

	@Test
	public void eachCriterionFiltersTheList() throws Exception {
		SearchCollegeActivity a = open();
		ListView lv = list(a, R.id.searchcollege_listview);
		pick(a, R.id.searchcollege_area_bar, "河北省");
		loaded(a, R.id.searchcollege_loading_ll);
		// The site lists 河北大学 first; the 211 row is put in front.
		assertEquals(Arrays.asList("河北工业大学", "河北大学"), rows(lv, R.id.school_item_name_tv));
		pick(a, R.id.searchcollege_type_bar, "综合院校");
		loaded(a, R.id.searchcollege_loading_ll);
		assertEquals(Arrays.asList("河北大学"), rows(lv, R.id.school_item_name_tv));
		// The area goes back to all regions before the property pick, so 独立学院 is searched
		// nationwide with the type still 综合院校.
		pick(a, R.id.searchcollege_area_bar, "全部地区");
		loaded(a, R.id.searchcollege_loading_ll);
		pick(a, R.id.searchcollege_property_bar, "独立学院");
		loaded(a, R.id.searchcollege_loading_ll);
		assertEquals(Arrays.asList("浙江大学城市学院"), rows(lv, R.id.school_item_name_tv));
		assertEquals(Arrays.asList("地区：浙江"), rows(lv, R.id.school_item_area_tv));
	}

	@Test
	public void pagesToTheEnd() throws Exception {
		SearchCollegeActivity a = open();
		ListView lv = list(a, R.id.searchcollege_listview);
		// First page 50 rows; one more page brings 87, that is 37 more, and the hidden footer then
		// shows the list has ended.
		assertEquals(50, rows(lv, R.id.school_item_name_tv).size());
		more(a, R.id.searchcollege_listview, R.id.school_item_name_tv);
		assertEquals(87, rows(lv, R.id.school_item_name_tv).size());
		assertFalse(((PullToRefreshListView) a.findViewById(R.id.searchcollege_listview)).getFooterLoadingView().isShowing());
	}

	@Test
	public void searchesByKeyword() throws Exception {
		SearchCollegeActivity a = open();
		// The options menu is built by hand with MenuBuilder so the SearchView in item 0 exists;
		// setQuery with submit true fires the search.
		Menu menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		((SearchView) menu.getItem(0).getActionView()).setQuery("浙江", true);
		loaded(a, R.id.searchcollege_loading_ll);
		ListView lv = list(a, R.id.searchcollege_listview);
		assertEquals(Arrays.asList("浙江大学", "浙江大学城市学院"), rows(lv, R.id.school_item_name_tv));
		assertEquals(Arrays.asList("地区：浙江", "地区：—"), rows(lv, R.id.school_item_area_tv));
		assertTrue(rows(lv, R.id.school_item_level_tv).contains("性质：本科"));
	}
}
