/*
 * Starts WelcomeActivity and MainActivity under Robolectric and checks what they show against
 * values computed here: the countdown text from today's date, the ad flag from the config given to
 * the AppConnect stub, and which tab page is visible. setUp runs resetAds around every test, so
 * each test may change AppConnect's config and the GaoKaoApplication fields freely. Jobs.next
 * gives the intent the splash starts, and Jobs.waitFor must return true for a page to count as
 * shown.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.hm.ageshow.coin.AppConnect;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** WelcomeActivity (texts, ad configuration) and MainActivity's tabs (the news tab reads the stub site). */
public class WelcomeMainTest extends SiteTest {
	/**
	 * The same market keys that AppConnect.reset writes, each set to 1, into its default info
	 * config; info rebuilds such a config with chosen values for all and eoe.
	 */
	private static final String MARKETS = "all app360 appChina baidu eoe gfan goapk xiaomi hiapk mumayi qq WAPS";

	/** Static state outlives a test: back to ads on, nothing removed, balance 0. */
	static void resetAds() {
		AppConnect.reset();
		GaoKaoApplication.mIsConfigShowAd = true;
		GaoKaoApplication.mIsDeleteAd = false;
		GaoKaoApplication.mTotalPoint = 0;
	}

	@Before
	@After
	public void setUp() {
		resetAds();
	}

	/** The countdown as a calendar gives it: days to the next June 7, or the exam-day texts from June 7 on. */
	static String countdown() {
		LocalDate t = LocalDate.now();
		int d = t.getDayOfMonth();
		LocalDate exam = LocalDate.of(t.getYear(), 6, 7);
		// From June 7 to 9 the exam day is named: June 8 picks index 1 of 一二三, giving 第二天. From
		// June 10 the days since the 9th count: June 12 gives 已过去了3天.
		if (t.getMonthValue() == 6 && d >= 7) {
			return d <= 9 ? "今天是" + t.getYear() + "年高考第" + "一二三".charAt(d - 7) + "天"
					: t.getYear() + "年高考已过去了" + (d - 9) + "天";
		}
		// Before June 7 the exam is still ahead (June 1 gives 6 days); from July on today is after
		// it, so the count runs to next year's June 7.
		exam = t.isAfter(exam) ? exam.plusYears(1) : exam;
		return "距离" + exam.getYear() + "年高考还有：" + ChronoUnit.DAYS.between(t, exam) + "天";
	}

	/**
	 * Also false when the id is not in the current layout; isShown needs every ancestor visible
	 * too.
	 */
	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	@Test
	public void splashShowsVersionAndCountdownThenMain() throws Exception {
		// The flag starts off, so the last assertion proves the splash itself turned ads on from
		// the default config.
		GaoKaoApplication.mIsConfigShowAd = false;
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("当前版本:V1.0", text(w, R.id.welcome_version_tv));
		assertEquals(countdown(), text(w, R.id.welcome_gaokao_tv));
		assertEquals(MainActivity.class.getName(), Jobs.next(w).getComponent().getClassName());
		assertTrue(w.isFinishing());
		assertTrue(GaoKaoApplication.mIsConfigShowAd);
	}

	/**
	 * info("all eoe", 1, 0) gives {"adshow":{"all":1,"eoe":0}}; every key other than all and eoe
	 * gets 1.
	 */
	private static String info(String markets, int all, int eoe) {
		StringBuilder sb = new StringBuilder("{\"adshow\":{");
		for (String k : markets.split(" ")) {
			sb.append('"').append(k).append("\":").append(k.equals("all") ? all : k.equals("eoe") ? eoe : 1).append(',');
		}
		// The last character is the comma after the final entry; replacing it closes the inner
		// object.
		sb.setCharAt(sb.length() - 1, '}');
		return sb.append('}').toString();
	}

	private static void assertSplashSets(boolean ads) throws Exception {
		// The flag is set opposite to the expected value, so the check passes only if the splash
		// wrote it.
		GaoKaoApplication.mIsConfigShowAd = !ads;
		Jobs.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertEquals(ads, GaoKaoApplication.mIsConfigShowAd);
	}

	@Test
	public void splashReadsTheAdConfiguration() throws Exception {
		// A white-listed user gets no ads even though the default info, every market 1, is still
		// in place.
		AppConnect.setConfig("IS_WHITE_USER", "true");
		assertSplashSets(false);
		AppConnect.reset();
		AppConnect.setConfig("info", info(MARKETS, 1, 0));
		assertSplashSets(true);
		// "all" off: this build's channel (eoe) decides, the other markets' flags do not.
		AppConnect.setConfig("info", info(MARKETS, 0, 0));
		assertSplashSets(false);
		// Even with all and eoe at 1, a config without the WAPS key turns ads off.
		AppConnect.setConfig("info", info(MARKETS.replace(" WAPS", ""), 1, 1));
		assertSplashSets(false);
		AppConnect.setConfig("info", null);
		assertSplashSets(false);
	}

	@Test
	public void eachTabShowsItsPageAndTheAdWallOnlyWithAds() throws Exception {
		MainActivity main = Start.launchMain();
		ActionBar bar = main.getSupportActionBar();
		// Pages in tab order; only the first three tabs have a banner container, checked by index
		// below.
		int[] pages = { R.id.searchf_yx_ll, R.id.newsf_listview, R.id.baodiaof_listview, R.id.more_studentarea_ll,
				R.id.app_listview };
		int[] banners = { R.id.searchf_adview, R.id.newsf_adview, R.id.baodiaof_adview };
		assertEquals(pages.length, bar.getTabCount());
		// Walks the tabs from last to first; after each selection its page alone must be shown,
		// and the message names the tab and the page index.
		for (int i = pages.length - 1; i >= 0; i--) {
			bar.selectTab(bar.getTabAt(i));
			int page = pages[i];
			assertTrue(Jobs.waitFor(() -> shown(main, page))); // the news page shows its list once loaded
			for (int j = 0; j < pages.length; j++) {
				assertEquals(bar.getTabAt(i).getText() + " / " + j, i == j, shown(main, pages[j]));
			}
			if (i < banners.length) {
				// Exactly one child, the placeholder view the stub's showBannerAd adds, so the
				// banner was added once.
				assertEquals(1, ((ViewGroup) main.findViewById(banners[i])).getChildCount());
			}
		}

		// As a white-listed user the main screen has four tabs, an empty search banner, and a
		// fourth tab page without the points and app rows.
		AppConnect.setConfig("IS_WHITE_USER", "true");
		MainActivity noAds = Start.launchMain();
		assertEquals(4, noAds.getSupportActionBar().getTabCount());
		assertFalse(GaoKaoApplication.mIsConfigShowAd);
		assertEquals(0, ((ViewGroup) noAds.findViewById(R.id.searchf_adview)).getChildCount());
		noAds.getSupportActionBar().selectTab(noAds.getSupportActionBar().getTabAt(3));
		assertTrue(Jobs.waitFor(() -> shown(noAds, R.id.more_studentarea_ll)));
		assertFalse(shown(noAds, R.id.more_refrush_point_ll) || shown(noAds, R.id.more_app_ll));
	}
}
