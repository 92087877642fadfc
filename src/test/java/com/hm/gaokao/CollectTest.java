package com.hm.gaokao;

import static com.hm.gaokao.Jobs.next;
import static com.hm.gaokao.WelcomeMainTest.shown;
import static com.hm.gaokao.SiteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.hm.gaokao.data.SchoolCollectInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** CollectActivity with the provider, fed by favourites saved on CollegeMainActivity. */
public class CollectTest extends SiteTest {
	@Before
	@After
	public void setUp() {
		WelcomeMainTest.resetAds();
	}

	/** Taps the national ranking's row as a user would and waits for the college page. */
	private static CollegeMainActivity college(CollegePMActivity pm, int row) throws Exception {
		ListView lv = (ListView) pm.findViewById(R.id.collegepm_listview);
		assertTrue(Jobs.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row));
		lv.performItemClick(null, row, row);
		CollegeMainActivity m = Robolectric.buildActivity(CollegeMainActivity.class, next(pm)).setup().get();
		assertTrue(Jobs.waitFor(() -> shown(m, R.id.collegemain_collect_ll)));
		return m;
	}

	private static ArrayList<String> names(ListView lv) {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			out.add(((SchoolCollectInfo) lv.getAdapter().getItem(i)).name);
		}
		return out;
	}

	@Test
	public void favouritesAreListedOpenedAndRemoved() throws Exception {
		CollectActivity c = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.collect_listview);
		assertTrue(shown(c, R.id.collect_null_ll));
		assertNull(lv.getAdapter());

		CollegePMActivity pm = Robolectric.buildActivity(CollegePMActivity.class).setup().get();
		ArrayList<String> saved = new ArrayList<String>();
		for (int row = 0; row < 4; row++) {
			CollegeMainActivity m = college(pm, row);
			assertEquals("点击收藏", text(m, R.id.collegemain_collect_tv));
			m.findViewById(R.id.collegemain_collect_ll).performClick();
			assertEquals("已收藏", text(m, R.id.collegemain_collect_tv));
			saved.add(text(m, R.id.collegemain_name_tv));
			assertTrue(Jobs.waitFor(() -> names(lv).equals(saved))); // the open list reloads
		}
		assertFalse(shown(c, R.id.collect_null_ll));

		// a tap opens the college, which knows it is saved; removing it there updates the list
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		CollegeMainActivity first = Robolectric.buildActivity(CollegeMainActivity.class, next(c)).setup().get();
		assertEquals(saved.get(0), text(first, R.id.collegemain_name_tv));
		assertEquals("已收藏", text(first, R.id.collegemain_collect_tv));
		assertTrue(Jobs.waitFor(() -> shown(first, R.id.collegemain_collect_ll)));
		first.findViewById(R.id.collegemain_collect_ll).performClick();
		assertEquals("点击收藏", text(first, R.id.collegemain_collect_tv));
		saved.remove(0);
		assertTrue(Jobs.waitFor(() -> names(lv).equals(saved)));

		// long-press, 取消收藏
		lv.getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("已取消收藏\"" + saved.remove(1) + "\"。", ShadowToast.getTextOfLatestToast());
		assertEquals(saved, names(lv));

		// 删除: the action mode removes the checked ones; then the empty state shows
		shadowOf(c).clickMenuItem(0);
		ShadowLooper.idleMainLooper();
		ArrayList<View> item = new ArrayList<View>();
		c.getWindow().getDecorView().findViewsWithText(item, "删除", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		item.removeIf(v -> !v.isShown()); // the bar's own 删除 is hidden under the action mode
		assertEquals(1, item.size());
		item.get(0).performClick();
		assertEquals("请选择要取消收藏的项！", ShadowToast.getTextOfLatestToast());
		assertEquals(saved, names(lv));
		assertEquals(saved.size(), lv.getChildCount());
		for (int i = 0; i < lv.getChildCount(); i++) {
			CheckBox box = (CheckBox) lv.getChildAt(i).findViewById(R.id.collect_item_checkbox);
			assertTrue(box.isShown());
			box.performClick();
		}
		item.get(0).performClick();
		assertTrue(Jobs.waitFor(() -> shown(c, R.id.collect_null_ll)));
		assertTrue(names(lv).isEmpty());
		Activity again = Robolectric.buildActivity(CollectActivity.class).setup().get();
		assertTrue(shown(again, R.id.collect_null_ll));
	}
}
