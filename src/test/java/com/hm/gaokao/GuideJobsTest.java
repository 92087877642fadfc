/*
 * Drives the two discipline-ranking screens and the guide list under Robolectric, checking what
 * they build from bundled files. Each ranking test waits for its loading view to disappear through
 * SiteTest.loaded, reads list columns, and then switches category through the sliding menu. It
 * also checks that a second menu tap made while the new category is still loading is refused with
 * a toast. The guide test reaches MainActivity through Start.launchMain, taps every guide row and
 * builds the screen each started Intent names. The helpers at the end open the menu through the
 * home item and read the field bar's label.
 */
package com.hm.gaokao;

import static com.hm.gaokao.AssetScreens.column;
import static com.hm.gaokao.SiteTest.loaded;
import static com.hm.gaokao.SiteTest.pick;
import static com.hm.gaokao.AssetScreens.tap;
import static com.hm.gaokao.AssetScreens.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The discipline rankings and the guide articles, which read their files from the assets. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {
	@Test
	public void assessmentShowsTheGroupsOfItsFiles() throws Exception {
		// setup() takes the activity through create, start and resume, so its load is already
		// running when loaded starts polling for the loading view to become GONE.
		XueKePGPMActivity a = Robolectric.buildActivity(XueKePGPMActivity.class).setup().get();
		loaded(a, R.id.xuekepg_loading_ll);
		ListView lv = (ListView) a.findViewById(R.id.xuekepg_listview);
		assertEquals("工学学科排名", text(a.findViewById(R.id.xuekepg_hint_tv)));
		assertEquals("计算机科学与技术", fieldBar(a));
		assertEquals("大学名称  (8所)", text(a.findViewById(R.id.xuekepg_name_title_tv)));
		assertEquals(asList("清华大学", "北京大学", "浙江大学", "国防科学技术大学", "北京航空航天大学", "哈尔滨工业大学", "电子科技大学",
				"北京邮电大学"), column(lv, R.id.xuekepm_item_name_tv));
		// Eight schools but only six ranks: the last two rows carry an empty ranking column, so
		// rows without a rank are checked as well as ranked ones.
		assertEquals(asList("1", "2", "3", "4", "5", "6", "", ""), column(lv, R.id.xuekepm_item_pm_tv));
		assertEquals("92", column(lv, R.id.xuekepm_item_level_tv).get(0));

		// pick opens the field bar's panel and taps the row named 土木工程; the list is read straight
		// after with no wait, so this switch must refill the same ListView at once.
		pick(a, R.id.xuekepg_field_bar, "土木工程");
		assertEquals("土木工程", fieldBar(a));
		assertEquals(asList("同济大学", "清华大学", "东南大学", "湖南大学", "大连理工大学", "西南交通大学", "重庆大学"),
				column(lv, R.id.xuekepm_item_name_tv));

		ListView menu = openMenu(a);
		// The 医学 label is read at column index 2, while the tap that starts the 医学 load uses
		// position 3, so tap positions here run one ahead of column indexes.
		assertEquals("医学学科排名", column(menu, R.id.guideitem_item_tv).get(2));
		tap(menu, 3);
		// Tapping a row closes the menu; openMenu below asserts it is showing again before the
		// next tap.
		assertFalse(a.getSlidingMenu().isMenuShowing());
		// The 医学 load from the previous tap is still running, so this tap is turned away with the
		// toast and the screen still ends on 医学 once that load finishes.
		tap(openMenu(a), 7); // before 医学 has loaded: refused
		assertEquals("正在搜索，请稍后...", ShadowToast.getTextOfLatestToast());
		// Hint, field bar and first row all switch together only after the 医学 load has finished.
		loaded(a, R.id.xuekepg_loading_ll);
		assertEquals("医学学科排名", text(a.findViewById(R.id.xuekepg_hint_tv)));
		assertEquals("基础医学", fieldBar(a));
		assertEquals("北京大学", column(lv, R.id.xuekepm_item_name_tv).get(0));
	}

	@Test
	public void subjectRankingShowsTheRowsOfItsFiles() throws Exception {
		XueKePMActivity a = Robolectric.buildActivity(XueKePMActivity.class).setup().get();
		loaded(a, R.id.xueke_loading_ll);
		ListView lv = (ListView) a.findViewById(R.id.xueke_listview);
		assertEquals("工学排名A以下排名不分前后", text(a.findViewById(R.id.xueke_hint_tv)));
		assertEquals("大学名称  (9所)", text(a.findViewById(R.id.kexue_name_title_tv)));
		assertEquals(asList("清华大学", "A++"), asList(column(lv, R.id.xuekepm_item_name_tv).get(0),
				column(lv, R.id.xuekepm_item_level_tv).get(0)));
		// The ninth and last of the 9 schools shows — in its ranking column instead of a number.
		assertEquals("—", column(lv, R.id.xuekepm_item_pm_tv).get(8));

		ListView menu = openMenu(a);
		// Position 7 starts the 法学 load, as the hint read after loaded confirms; position 3,
		// tapped before that load ends, is refused.
		tap(menu, 7);
		tap(openMenu(a), 3); // before 法学 has loaded: refused
		assertEquals("正在搜索，请稍后...", ShadowToast.getTextOfLatestToast());
		loaded(a, R.id.xueke_loading_ll);
		assertEquals("法学排名A以下排名不分前后", text(a.findViewById(R.id.xueke_hint_tv)));
		assertEquals(asList("中国人民大学", "中国政法大学", "北京大学"),
				column(lv, R.id.xuekepm_item_name_tv).subList(0, 3));
	}

	@Test
	public void eachGuideOpensItsOwnArticle() throws Exception {
		MainActivity main = Start.launchMain();
		// Idling the main looper lets the tab switch and its list settle before the list is looked
		// up by id.
		main.getSupportActionBar().setSelectedNavigationItem(2);
		ShadowLooper.idleMainLooper();
		ListView lv = (ListView) main.findViewById(R.id.baodiaof_listview);
		assertEquals(6, lv.getAdapter().getCount());
		// A set of the trimmed texts proves no two rows open the same article: six taps must give
		// six distinct strings.
		Set<String> articles = new HashSet<>();
		for (int i = 0; i < 6; i++) {
			tap(lv, i);
			// getNextStartedActivity removes the Intent from the shadow's queue, so each round
			// sees only the activity its own tap started.
			Intent next = shadowOf(main).getNextStartedActivity();
			BaoDianViewActivity view = Robolectric.buildActivity(BaoDianViewActivity.class, next).setup().get();
			String article = text(view.findViewById(R.id.baodiao_tv)).trim();
			// The row's own label is the assertion message, so a failure names the guide whose
			// article was empty.
			assertFalse(column(lv, R.id.guideitem_item_tv).get(i), article.isEmpty());
			articles.add(article);
		}
		assertEquals(6, articles.size());
	}

	/** The home button opens the sliding menu; returns its list. */
	private static ListView openMenu(SlidingFragmentActivity a) {
		// clickMenuItem returns whether the item was handled; both asserts make a home button that
		// does not open the menu fail here.
		assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
		assertTrue(a.getSlidingMenu().isMenuShowing());
		// The menu's content is the ListFragment placed in menu_frame; its ListView is what tap
		// and column act on.
		return ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}

	private static String fieldBar(XueKePGPMActivity a) {
		// The field bar is a compound view; its label is the searchbar_tv inside it, so text is
		// given both the bar and the inner id.
		return text(a.findViewById(R.id.xuekepg_field_bar), R.id.searchbar_tv);
	}
}
