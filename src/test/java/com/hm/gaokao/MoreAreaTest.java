package com.hm.gaokao;

import static com.hm.gaokao.Jobs.next;
import static com.hm.gaokao.SiteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.hm.ageshow.coin.AppConnect;
import com.hm.ageshow.coin.UpdatePointsNotifier;
import com.hm.gaokao.data.KeyValue;
import com.hm.gaokao.views.SearchBar;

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

/** MoreFragment (area, countdown, About, points, remove-ads) and AreaSettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class MoreAreaTest {
	@Before
	@After
	public void setUp() {
		WelcomeMainTest.resetAds();
	}

	/** The test's own award on the points stand-in. */
	static void award(int points) {
		// Both callbacks are empty; the balance is checked later through the screen's own refresh
		// row, not through this notifier.
		AppConnect.getInstance(RuntimeEnvironment.getApplication()).awardPoints(points, new UpdatePointsNotifier() {
			public void getUpdatePoints(String currency, int total) {
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
	}

	/**
	 * Every test here passes 3, the More tab; idling applies the tab's fragment switch before the
	 * caller looks up views.
	 */
	static MainActivity tab(int index) throws Exception {
		MainActivity main = Start.launchMain();
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
		ShadowLooper.idleMainLooper();
		return main;
	}

	static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so the assert catches a
		// control that was never wired.
		assertTrue(a.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void morePageShowsAreaCountdownAboutAndOpensItsScreens() throws Exception {
		// The area is stored before launch; the More page shows it exactly as stored.
		GaoKaoApplication.getApplication(RuntimeEnvironment.getApplication()).setArea("广东");
		MainActivity main = tab(3);
		assertEquals("广东", text(main, R.id.more_studentarea_tv));
		// The countdown is split over two TextViews, joined here to compare with
		// WelcomeMainTest.countdown().
		assertEquals(WelcomeMainTest.countdown(),
				text(main, R.id.more_jiligaokao_tv1) + text(main, R.id.more_jiligaokao_tv2));

		click(main, R.id.more_about_ll);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于", shadowOf(about).getTitle());
		assertTrue(message(about).endsWith("当前版本：V1.0"));

		click(main, R.id.more_copyright_ll);
		Activity c = Robolectric.buildActivity(CopyRightActivity.class, next(main)).setup().get();
		assertTrue(text(c, R.id.copyright_tv).startsWith("《高考助手》版权声明"));

		click(main, R.id.more_app_ll);
		// With nothing to recommend, the earn-points row only shows a toast and starts no
		// activity.
		assertEquals("暂无可赚积分的推荐", ShadowToast.getTextOfLatestToast());
		click(main, R.id.more_collect_ll);
		assertEquals(CollectActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void pointRefreshShowsTheBalance() throws Exception {
		MainActivity main = tab(3);
		// A fresh balance is 0, and the label changes only when the refresh row is clicked.
		assertEquals("积分[0]    点击刷新", text(main, R.id.more_point_textview));
		award(30);
		click(main, R.id.more_refrush_point_ll);
		// The refresh shows a progress toast, and the new balance is already on screen after
		// click's idle.
		assertEquals("积分查询中...", ShadowToast.getTextOfLatestToast());
		assertEquals("积分[30]    点击刷新", text(main, R.id.more_point_textview));
	}

	private static AlertDialog askToRemoveAds(MainActivity main) {
		click(main, R.id.more_delete_ad_btn);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void removingAdsNeedsPointsAndStaysDone() throws Exception {
		MainActivity main = tab(3);
		Button del = (Button) main.findViewById(R.id.more_delete_ad_btn);
		AlertDialog box = askToRemoveAds(main);
		// At 0 points the dialog offers ways to earn; earning with nothing on offer leaves the
		// flag off and the button enabled.
		assertTrue(message(box).contains("当前积分：0"));
		Button earn = box.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("去赚积分", earn.getText());
		earn.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("暂无可赚积分的推荐", ShadowToast.getTextOfLatestToast());
		assertFalse(GaoKaoApplication.mIsDeleteAd);
		assertTrue(del.isEnabled());

		// 去好评 with no app store: a hint, no crash and no points
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		askToRemoveAds(main).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("没有找到应用市场！", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// 去好评: coming back from the market gives 51 points the first time only
		for (int i = 0; i < 2; i++) {
			askToRemoveAds(main).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			ShadowLooper.idleMainLooper();
			Intent market = next(main);
			assertEquals("market://details?id=com.hm.gaokao", market.getDataString());
			// receiveResult delivers RESULT_OK for the market Intent, as if the user came back
			// from the store.
			shadowOf(main).receiveResult(market, Activity.RESULT_OK, null);
			ShadowLooper.idleMainLooper();
		}
		click(main, R.id.more_refrush_point_ll);
		assertEquals("积分[51]    点击刷新", text(main, R.id.more_point_textview));

		// 51 + 49 = 100 points; with this balance the button removes ads at once, turns itself off
		// and the label drops to 0, so the whole balance is spent.
		award(49);
		click(main, R.id.more_delete_ad_btn);
		assertEquals("亲，广告已经去掉了，重启后将不在显示广告，谢谢支持！", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertTrue(GaoKaoApplication.mIsDeleteAd);
		assertFalse(del.isEnabled());
		assertEquals("积分[0]无广告    刷新", text(main, R.id.more_point_textview));

		// A restart reads the stored flag: no banners, the button stays off.
		GaoKaoApplication.mIsDeleteAd = false;
		RuntimeEnvironment.getApplication().onCreate();
		main = tab(3);
		assertFalse(main.findViewById(R.id.more_delete_ad_btn).isEnabled());
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
		ShadowLooper.idleMainLooper();
		// Switching to tab 0 shows that the search page's ad container stays empty once ads are
		// off.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.searchf_adview)).getChildCount());
	}

	@Test
	public void areaSettingSavesThePickForMoreAndSearchScreens() throws Exception {
		MainActivity main = tab(3);
		click(main, R.id.more_studentarea_ll);
		Intent open = next(main);
		AreaSettingActivity a = Robolectric.buildActivity(AreaSettingActivity.class, open).setup().get();
		// The default area is 北京市, at row 0, whose check icon is visible.
		assertEquals("所在地区：北京市", text(a, R.id.areasetting_tv));
		ListView lv = (ListView) a.findViewById(R.id.areasetting_lv);
		assertEquals(View.VISIBLE, checkOf(lv, 0));
		int gd = 0;
		// 广东省 is found by name so the test does not rest on the order of the area list.
		while (!((KeyValue) lv.getAdapter().getItem(gd)).name.equals("广东省")) {
			gd++;
		}
		// A null view is enough for performItemClick here; the check moves to the picked row and
		// off row 0.
		lv.performItemClick(null, gd, gd);
		assertEquals("所在地区：广东省", text(a, R.id.areasetting_tv));
		assertEquals(View.VISIBLE, checkOf(lv, gd));
		assertEquals(View.INVISIBLE, checkOf(lv, 0));
		// Menu item 0, 下一步, sets RESULT_OK and finishes the activity.
		shadowOf(a).clickMenuItem(0); // 下一步
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		// The result has to be delivered by hand; More then shows the short 广东, while the area
		// bars of GuFenActivity and AreaCollegePMActivity show the full 广东省.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals("广东", text(main, R.id.more_studentarea_tv));
		assertEquals("广东省", bar(Robolectric.buildActivity(GuFenActivity.class).setup().get(), R.id.gufen_area_bar));
		assertEquals("广东省", bar(Robolectric.buildActivity(AreaCollegePMActivity.class).setup().get(),
				R.id.areacollegepm_area_bar));
		// A new AreaSettingActivity, started without the Intent, opens at the saved area.
		Activity again = Robolectric.buildActivity(AreaSettingActivity.class).setup().get();
		assertEquals("所在地区：广东省", text(again, R.id.areasetting_tv));
		// a pick left without 下一步 saves nothing
		((ListView) again.findViewById(R.id.areasetting_lv)).performItemClick(null, 1, 1);
		// Home finishes with RESULT_CANCELED, and the stored area stays 广东.
		shadowOf(again).clickMenuItem(android.R.id.home);
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertEquals("广东", GaoKaoApplication.getApplication(again).getArea());
	}

	private static int checkOf(ListView lv, int position) {
		// A row view is built fresh from the adapter with no recycled view, so its icon shows the
		// adapter's current selection.
		return lv.getAdapter().getView(position, null, lv).findViewById(R.id.iconrow_item_iv).getVisibility();
	}

	private static String bar(Activity a, int id) {
		// Reads SearchBar's mTV field directly rather than looking up its label by id.
		return ((SearchBar) a.findViewById(id)).mTV.getText().toString();
	}
}
