/*
 * Drives the favourites screen end to end. CollectActivity stays open while favourites are saved
 * and removed on CollegeMainActivity pages opened from the national ranking, and each change must
 * reach the open list. A local `saved` list mirrors the expected names in order, so each step
 * depends on what the earlier steps left. The steps run in order: bulk delete through the action
 * mode, the empty-selection hint, un-saving on a page, the long-press dialog, the empty state, and
 * no updates after the screen is destroyed.
 */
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
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;

import com.hm.gaokao.data.SchoolCollectInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** CollectActivity with the provider, fed by favourites saved on CollegeMainActivity. */
public class CollectTest extends SiteTest {
	@Before
	@After
	public void setUp() {
		// Runs as both @Before and @After, so ad state never carries into or out of another test.
		WelcomeMainTest.resetAds();
	}

	/** Taps the national ranking's row as a user would and waits for the college page. */
	private static CollegeMainActivity college(CollegePMActivity pm, int row) throws Exception {
		ListView lv = (ListView) pm.findViewById(R.id.collegepm_listview);
		// Waits until at least row+1 entries have loaded; an earlier tap would hit a row that does
		// not exist yet.
		assertTrue(Jobs.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row));
		lv.performItemClick(null, row, row);
		// next(pm) is the intent the tap started, so the page is built from exactly what the
		// ranking sent.
		CollegeMainActivity m = Robolectric.buildActivity(CollegeMainActivity.class, next(pm)).setup().get();
		// The collect row is waited for before anyone clicks it.
		assertTrue(Jobs.waitFor(() -> shown(m, R.id.collegemain_collect_ll)));
		return m;
	}

	private static ArrayList<String> names(ListView lv) {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Reads the adapter's items rather than the row views; with no adapter the result is
			// empty.
			out.add(((SchoolCollectInfo) lv.getAdapter().getItem(i)).name);
		}
		return out;
	}

	/** The one shown bar item with this title; for 删除, the action mode's while it is open. */
	static View barItem(Activity a, String title) {
		ArrayList<View> item = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(item, title,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Hidden views with the same title are dropped, so exactly one visible match must remain.
		item.removeIf(v -> !v.isShown());
		assertEquals(1, item.size());
		return item.get(0);
	}

	/** Opens the row's college, un-saves it there and waits for the list to drop it. */
	private static void unsave(CollectActivity c, ListView lv, ArrayList<String> saved, int row) throws Exception {
		lv.performItemClick(lv.getChildAt(row), row, row);
		CollegeMainActivity m = Robolectric.buildActivity(CollegeMainActivity.class, next(c)).setup().get();
		// saved.remove(row) updates the expectation and also checks that the opened page names the
		// college at that position.
		assertEquals(saved.remove(row), text(m, R.id.collegemain_name_tv));
		assertEquals("已收藏", text(m, R.id.collegemain_collect_tv));
		assertTrue(Jobs.waitFor(() -> shown(m, R.id.collegemain_collect_ll)));
		m.findViewById(R.id.collegemain_collect_ll).performClick();
		assertEquals("点击收藏", text(m, R.id.collegemain_collect_tv));
		assertTrue(Jobs.waitFor(() -> names(lv).equals(saved)));
	}

	/** A finger held on the row past the long-press time, then lifted. */
	private static void longPress(ListView lv, int row) {
		View v = lv.getChildAt(row);
		// The touch lands at the centre of the row's bounds, so the row must already be laid out.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling for three long-press timeouts makes sure the long press fires before the finger
		// lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 3L, TimeUnit.MILLISECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void favouritesAreListedOpenedAndRemoved() throws Exception {
		ActivityController<CollectActivity> controller = Robolectric.buildActivity(CollectActivity.class).setup();
		CollectActivity c = controller.get();
		ListView lv = (ListView) c.findViewById(R.id.collect_listview);
		assertTrue(shown(c, R.id.collect_null_ll));
		assertTrue(names(lv).isEmpty());

		CollegePMActivity pm = Robolectric.buildActivity(CollegePMActivity.class).setup().get();
		ArrayList<String> saved = new ArrayList<String>();
		// Saves the first four ranking rows; after each save the list must show them in saving
		// order.
		for (int row = 0; row < 4; row++) {
			CollegeMainActivity m = college(pm, row);
			assertEquals("点击收藏", text(m, R.id.collegemain_collect_tv));
			m.findViewById(R.id.collegemain_collect_ll).performClick();
			assertEquals("已收藏", text(m, R.id.collegemain_collect_tv));
			saved.add(text(m, R.id.collegemain_name_tv));
			assertTrue(Jobs.waitFor(() -> names(lv).equals(saved))); // the open list reloads
		}
		assertFalse(shown(c, R.id.collect_null_ll));

		// 删除: the action mode removes the checked one
		shadowOf(c).clickMenuItem(0);
		ShadowLooper.idleMainLooper();
		CheckBox box = (CheckBox) lv.getChildAt(0).findViewById(R.id.collect_item_checkbox);
		assertTrue(box.isShown());
		box.performClick();
		barItem(c, "删除").performClick();
		Jobs.settle(); // the delete has run; the rows change on the UI thread only
		// Just after settle the four rows are unchanged; the checked one goes only once the UI
		// thread runs.
		assertEquals(saved, names(lv));
		saved.remove(0);
		assertTrue(Jobs.waitFor(() -> names(lv).equals(saved)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// again with nothing checked: the hint, no delete
		shadowOf(c).clickMenuItem(0);
		ShadowLooper.idleMainLooper();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		barItem(c, "删除").performClick();
		assertEquals("请选择要取消收藏的项！", ShadowToast.getTextOfLatestToast());
		// The hint comes before any progress dialog: the latest dialog is still the earlier one,
		// and it is not showing.
		assertEquals(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
		assertEquals(saved, names(lv));
		((CheckBox) lv.getChildAt(2).findViewById(R.id.collect_item_checkbox)).performClick();
		barItem(c, "删除").performClick();
		saved.remove(2);
		assertTrue(Jobs.waitFor(() -> names(lv).equals(saved)));

		// un-saving on the college page still updates the list after a bulk delete
		unsave(c, lv, saved, 0);

		// a held touch opens the 取消收藏 dialog only; removing the last row shows the empty state
		assertEquals(1, saved.size());
		longPress(lv, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Idling a second after the press shows that lifting the finger started no college page.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(c).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Dialog item 0 removes the row, and the toast quotes the removed name.
		assertEquals("已取消收藏\"" + saved.remove(0) + "\"。", ShadowToast.getTextOfLatestToast());
		assertTrue(names(lv).isEmpty());
		assertTrue(shown(c, R.id.collect_null_ll));

		// one favourite, un-saved on its page: no rows, the empty state
		CollegeMainActivity m = college(pm, 0);
		m.findViewById(R.id.collegemain_collect_ll).performClick();
		saved.add(text(m, R.id.collegemain_name_tv));
		assertTrue(Jobs.waitFor(() -> names(lv).equals(saved)));
		assertFalse(shown(c, R.id.collect_null_ll));
		unsave(c, lv, saved, 0);
		assertTrue(shown(c, R.id.collect_null_ll));
		// A new screen reads the store afresh, so it too must show the empty state.
		Activity again = Robolectric.buildActivity(CollectActivity.class).setup().get();
		assertTrue(shown(again, R.id.collect_null_ll));

		// a closed list is no longer told of changes
		controller.pause().stop().destroy();
		college(pm, 0).findViewById(R.id.collegemain_collect_ll).performClick();
		assertTrue(Jobs.waitFor(() -> names((ListView) again.findViewById(R.id.collect_listview)).size() == 1));
		Jobs.settle();
		ShadowLooper.idleMainLooper();
		assertTrue(names(lv).isEmpty());
	}
}
