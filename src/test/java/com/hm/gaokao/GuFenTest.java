/*
 * Checks GuFenActivity's score estimate. A typed score is validated, results load 15 to a page,
 * each row's 线差 is checked against the province line, and a row opens its college. The second test
 * repeats the search under 文科 to show that the subject changes both the colleges listed and the
 * line used.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GuFenTest extends SiteTest {
	/** Types the score into the action bar's field and taps its search icon. */
	private static void search(GuFenActivity a, String score) {
		View bar = a.getWindow().getDecorView();
		((EditText) bar.findViewById(R.id.searchedit_title_et)).setText(score);
		bar.findViewById(R.id.searchedit_title_iv).performClick();
	}

	/** Each row's 线差 is its average less the province's line. */
	private static void assertXianCha(ListView lv, int line) {
		List<String> avg = rows(lv, R.id.gufen_item_collegepoint_tv);
		List<String> xc = rows(lv, R.id.gufen_item_xiancha_tv);
		for (int i = 0; i < avg.size(); i++) {
			// substring(6) skips the six-character label before the average. For example, an
			// average of 620 against a line of 551 must read "录取线差:69".
			assertEquals("录取线差:" + (Integer.parseInt(avg.get(i).substring(6)) - line), xc.get(i));
		}
	}

	@Test
	public void estimatesPagesAndOpensACollege() throws Exception {
		GuFenActivity a = open(GuFenActivity.class, new Intent());
		search(a, "65");
		// Two digits are refused with a toast, before any search starts.
		assertEquals("请输入3位数字。", ShadowToast.getTextOfLatestToast());
		search(a, "600");
		loaded(a, R.id.gufen_loading_ll);
		ListView lv = list(a, R.id.gufen_listview);
		// 15 a page, though each page also has a one-cell count row.
		assertEquals(15, rows(lv, R.id.gufen_item_name_tv).size());
		more(a, R.id.gufen_listview, R.id.gufen_item_name_tv);
		// The second page adds 6 rows, making 21, and the footer is then hidden.
		assertEquals(21, rows(lv, R.id.gufen_item_name_tv).size());
		assertFalse(((PullToRefreshListView) a.findViewById(R.id.gufen_listview)).getFooterLoadingView().isShowing());
		assertXianCha(lv, 551); // 北京 2013 理科 本科一批
		assertEquals("中国海洋大学", rows(lv, R.id.gufen_item_name_tv).get(0));
		// Position 1, not 0, leads to the first listed college, 中国海洋大学, whose city the address
		// check confirms.
		lv.performItemClick(null, 1, 1);
		CollegeMainActivity college = follow(a, CollegeMainActivity.class);
		loaded(college, R.id.collegemain_loading_ll);
		assertEquals("地址：山东青岛市", text(college, R.id.collegemain_addr_tv));
	}

	@Test
	public void theSubjectChoosesTheLines() throws Exception {
		GuFenActivity a = open(GuFenActivity.class, new Intent());
		pick(a, R.id.gufen_major_bar, "文科");
		search(a, "600");
		loaded(a, R.id.gufen_loading_ll);
		ListView lv = list(a, R.id.gufen_listview);
		assertEquals("中国农业大学", rows(lv, R.id.gufen_item_name_tv).get(0));
		assertXianCha(lv, 563); // 北京 2013 文科 本科一批
	}
}
