/*
 * Covers the point-gated search rows, the other rows of both main screens, and the
 * recommended-apps wall, with ads reset before and after each test. gate walks one gated row
 * through its whole cycle. With zero points a query toast and a 60-point dialog appear and the
 * offer wall is empty; after award(60) a confirmation dialog's button opens the screen, spends the
 * points and leaves the row open. started returns the next started activity's short class name
 * without dots, or null, and each call consumes that intent.
 */
package com.hm.gaokao;

import static com.hm.gaokao.MoreAreaTest.award;
import static com.hm.gaokao.MoreAreaTest.click;
import static com.hm.gaokao.MoreAreaTest.message;
import static com.hm.gaokao.WelcomeMainTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.ageshow.coin.AppConnect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** SearchFragment's points gates and rows, MainExActivity's rows, AppWall. */
@RunWith(RobolectricTestRunner.class)
public class GatesAdsTest {
	@Before
	@After
	public void setUp() {
		WelcomeMainTest.resetAds();
	}

	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Removing the dots turns a short class name like ".X" into the bare name compared below.
		return i == null ? null : i.getComponent().getShortClassName().replace(".", "");
	}

	private static AlertDialog pressOn(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The latest dialog after the click is returned, so callers can tell whether the same
		// dialog stayed up or a new one appeared.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** With ads on: no points → points query, dialog, offer wall; the test's award → opens, stays open. */
	private static void gate(MainActivity main, int row, String name, String screen) {
		click(main, row);
		assertEquals("积分查询中...", ShadowToast.getTextOfLatestToast());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\"" + name + "\"需要60积分开通\n\n您的当前积分：0", message(d));
		// The same dialog is still the latest after the press, so the press went to the offer wall
		// rather than to another dialog.
		assertEquals(d, pressOn(d));
		assertEquals("暂无可赚积分的推荐", ShadowToast.getTextOfLatestToast());
		assertNull(started(main));

		award(60);
		click(main, row);
		d = pressOn(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("亲，\"" + name + "\"功能已经开通，谢谢支持！", message(d));
		// The first press only shows the confirmation; pressing that confirmation starts the
		// screen.
		assertNull(started(main));
		pressOn(d);
		assertEquals(screen, started(main));
		// The 60 awarded points are all spent on opening the row, leaving 0.
		assertEquals(0, GaoKaoApplication.mTotalPoint);
		// Once open, the row starts its screen at once, with no dialog.
		click(main, row);
		assertEquals(screen, started(main));
	}

	private static void gatedRowsOpen(MainActivity main) {
		click(main, R.id.searchf_gf_ll);
		assertEquals("GuFenActivity", started(main));
		click(main, R.id.searchf_xkpm_ll);
		assertEquals("XueKePGPMActivity", started(main));
	}

	@Test
	public void searchGatesAskForPointsThenStayOpen() throws Exception {
		MainActivity main = Start.launchMain();
		gate(main, R.id.searchf_gf_ll, "估分选大学", "GuFenActivity");
		gate(main, R.id.searchf_xkpm_ll, "学科评估", "XueKePGPMActivity");
		// stays open after a restart
		GaoKaoApplication.mIsOpenGuFen = GaoKaoApplication.mIsOpenXueKePG = false;
		RuntimeEnvironment.getApplication().onCreate();
		gatedRowsOpen(Start.launchMain());
	}

	@Test
	public void searchRowsOpenTheirScreens() throws Exception {
		MainActivity main = Start.launchMain();
		int[] rows = { R.id.searchf_yx_ll, R.id.searchf_tdx_ll, R.id.searchf_pm_ll, R.id.searchf_areapm_ll,
				R.id.searchf_wxkpm_ll };
		String[] screens = { "SearchCollegeActivity", "SearchAreaTDXActivity", "CollegePMActivity",
				"AreaCollegePMActivity", "XueKePMActivity" };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertEquals(screens[i], started(main));
		}
		// without ads the gated rows open at once
		AppConnect.setConfig("IS_WHITE_USER", "true");
		gatedRowsOpen(Start.launchMain());
	}

	@Test
	public void mainExRowsOpenTheirScreensRankingsAsTheGateAllows() throws Exception {
		int[] rows = { R.id.searchf_yx_ll, R.id.searchf_tdx_ll, R.id.searchf_gf_ll, R.id.searchf_xkpm_ll };
		String[] screens = { "SearchCollegeActivity", "SearchAreaTDXActivity", "GuFenActivity", "XueKePGPMActivity" };
		int[] ranks = { R.id.searchf_pm_ll, R.id.searchf_areapm_ll, R.id.searchf_wxkpm_ll };
		String[] rankScreens = { "CollegePMActivity", "AreaCollegePMActivity", "XueKePMActivity" };
		MainExActivity ex = Robolectric.buildActivity(MainExActivity.class).setup().get();
		for (int i = 0; i < rows.length; i++) {
			click(ex, rows[i]);
			assertEquals(screens[i], started(ex));
		}
		// ads on: each ranking row opens only once its own feature (5, 6, 7) is open
		GaoKaoApplication app = GaoKaoApplication.getApplication(ex);
		// In round k exactly the first k ranking rows open, because setGaoKaoOpenUp(5 + open)
		// opens one more feature after each round. For example, round 0 opens none, round 1 opens
		// only row 0 (feature 5), and round 3 opens all three.
		for (int open = 0; open <= ranks.length; open++) {
			for (int i = 0; i < ranks.length; i++) {
				click(ex, ranks[i]);
				assertEquals(i < open ? rankScreens[i] : null, started(ex));
			}
			app.setGaoKaoOpenUp(5 + open);
		}
		// With the feature flags cleared and ads off, every ranking row opens, so the gate applies
		// only while ads are shown.
		GaoKaoApplication.mGaoKao_5 = GaoKaoApplication.mGaoKao_6 = GaoKaoApplication.mGaoKao_7 = false;
		GaoKaoApplication.mIsConfigShowAd = false;
		for (int i = 0; i < ranks.length; i++) {
			click(ex, ranks[i]);
			assertEquals(rankScreens[i], started(ex));
		}
	}

	@Test
	public void adWallListsEntriesRetriesWhenOfflineAndOpensTheOfferWall() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the wall's load fails; the original info is kept so it can be
		// restored below.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = MoreAreaTest.tab(4);
		assertTrue(Jobs.waitFor(() -> shown(main, R.id.image_failure)));
		assertEquals("数据获取失败,请检查网络重新加载", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(main, R.id.app_loading_ll));

		shadowOf(cm).setActiveNetworkInfo(online);
		// performClick returns true only if a listener is set, so this also checks that the
		// failure image has a retry listener.
		assertTrue(main.findViewById(R.id.image_failure).performClick());
		assertTrue(shown(main, R.id.app_loading_ll)); // the retry shows the loading view, not the image
		assertFalse(shown(main, R.id.image_failure));
		ListView lv = (ListView) main.findViewById(R.id.app_listview);
		assertTrue(Jobs.waitFor(() -> lv.getAdapter() != null));
		assertFalse(shown(main, R.id.app_loading_ll));
		assertFalse(shown(main, R.id.image_failure));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			names.add(((TextView) row.findViewById(R.id.appitem_name_tv)).getText().toString());
		}
		assertEquals(Arrays.asList("推荐应用1", "推荐应用2", "推荐应用3"), names);

		// The wall's bar item opens the offer wall, which has nothing to offer here.
		CollectTest.barItem(main, "更多推荐应用").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("暂无可赚积分的推荐", ShadowToast.getTextOfLatestToast());
	}
}
