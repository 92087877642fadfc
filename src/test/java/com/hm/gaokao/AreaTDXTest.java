/*
 * Tests SearchAreaTDXActivity with site data through SiteTest helpers. It checks the first load's
 * row count, then picks a province, a year and a subject, waiting for the loading view after each
 * pick. Finally it checks every row against those choices.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AreaTDXTest extends SiteTest {
	@Test
	public void showsTheChosenProvinceYearAndSubject() throws Exception {
		SearchAreaTDXActivity a = open(SearchAreaTDXActivity.class, new Intent());
		loaded(a, R.id.searchtdx_loading_ll);
		ListView lv = list(a, R.id.searchtdx_listview);
		// Four batches for each subject; the site's one-cell note row is not a line.
		assertEquals(8, rows(lv, R.id.areatdx_item_mark_tv).size());
		pick(a, R.id.searchtdx_area_bar, "广东省");
		// Each pick starts a new search, so the next pick waits until that search ends.
		loaded(a, R.id.searchtdx_loading_ll);
		pick(a, R.id.searchtdx_property_bar, "2011年");
		loaded(a, R.id.searchtdx_loading_ll);
		pick(a, R.id.searchtdx_type_bar, "文科");
		loaded(a, R.id.searchtdx_loading_ll);
		// All four rows must match the chosen year, province and subject, one row per batch, in
		// the order asserted below.
		assertEquals(Collections.nCopies(4, "2011"), rows(lv, R.id.areatdx_item_year_tv));
		assertEquals(Collections.nCopies(4, "广东"), rows(lv, R.id.areatdx_item_area_tv));
		assertEquals(Collections.nCopies(4, "文科"), rows(lv, R.id.areatdx_item_kebie_tv));
		assertEquals(Arrays.asList("本科一批", "本科二批", "本科三批", "专科"), rows(lv, R.id.areatdx_item_level_tv));
		assertEquals(Arrays.asList("591", "536", "496", "421"), rows(lv, R.id.areatdx_item_mark_tv));
	}
}
