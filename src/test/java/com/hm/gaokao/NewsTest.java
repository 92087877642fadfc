/*
 * Checks the news tab against the stub site SiteTest starts: the first page, the more row adding a
 * page, opening an article, and that leaving the screen while a load fails shows no toast.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends SiteTest {
	@Test
	public void pagesTheNewsAndOpensAnArticle() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		// The tab's fragment view exists only after the looper runs, so the wait for the loading
		// view to exist comes first; loaded would otherwise read visibility on a null view.
		Jobs.waitFor(() -> main.findViewById(R.id.newsf_loading_ll) != null);
		loaded(main, R.id.newsf_loading_ll);
		ListView lv = list(main, R.id.newsf_listview);
		assertEquals(20, rows(lv, R.id.newssub_item_title_tv).size());
		assertEquals("多地公布2013年高考录取分数线", rows(lv, R.id.newssub_item_title_tv).get(0));
		assertEquals("2013-06-25 09:30", rows(lv, R.id.newssub_item_time_tv).get(0));
		more(main, R.id.newsf_listview, R.id.newssub_item_title_tv);
		// 20 then 30: the second page adds 10 rows and the footer is hidden afterwards, so 30 is
		// the whole list.
		assertEquals(30, rows(lv, R.id.newssub_item_title_tv).size());
		assertFalse(((PullToRefreshListView) main.findViewById(R.id.newsf_listview)).getFooterLoadingView().isShowing());
		lv.performItemClick(null, 21, 21);
		NewsInfoActivity info = follow(main, NewsInfoActivity.class);
		loaded(info, R.id.newsinfo_loading_ll);
		assertTrue(page(info, R.id.newsinfo_webview).contains("高职院校单独招生录取工作已经结束"));
	}

	@Test
	public void leavingWhileTheNewsLoadsDropsTheResult() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Proxy port 1 makes every connection fail; the earlier value is put back in finally so
		// later tests in the class still reach the site.
		System.setProperty("http.proxyPort", "1"); // offline: the load fails
		try {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			ActionBar bar = c.get().getSupportActionBar();
			bar.selectTab(bar.getTabAt(1));
			// Running the pending transactions creates the news fragment and starts its load
			// before the activity is torn down.
			c.get().getSupportFragmentManager().executePendingTransactions();
			c.pause().stop().destroy();
			// settle lets the failing task finish without running the looper, so its result
			// arrives only after destroy; the idle then delivers it, and no toast may appear.
			Jobs.settle();
			ShadowLooper.idleMainLooper();
			assertNull(ShadowToast.getLatestToast());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
