/*
 * Base for tests that load from the stub site: before a subclass's tests run it starts StubSite on
 * a free port and points the JVM's HTTP proxy properties at it, so the app's plain HTTP requests
 * reach it, and stops it after the class. Its static helpers open and follow activities, wait for
 * loading views, pick criteria and read list rows. Other test classes call these helpers
 * statically without extending it, and then no site is started for them.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hm.gaokao.data.KeyValue;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.StubSite;

/** Base of the tests of the screens that read the stub site: starts it and points the app's URLs at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
	private static HttpServer site;

	@BeforeClass
	public static void startSite() throws IOException {
		// Port 0 asks for any free port; the real one is read back from the server's address.
		site = StubSite.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
	}

	@AfterClass
	public static void stopSite() {
		// stop(0) closes the server without waiting for exchanges in progress.
		site.stop(0);
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Opens the activity the last one started, with its Intent. */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// next is null when nothing was started; a different activity also fails, naming what was
		// started.
		if (next == null || !next.getComponent().getClassName().equals(c.getName())) {
			fail("did not start " + c.getSimpleName() + ": " + next);
		}
		return open(c, next);
	}

	/** Waits until the view is gone (a loading view: the result has been shown). */
	static void loaded(Activity a, int id) throws InterruptedException {
		View v = a.findViewById(id);
		// The view is looked up once and the lambda checks that same instance; waitFor returning
		// false after its ten seconds fails the assert.
		assertTrue(Jobs.waitFor(() -> v.getVisibility() == View.GONE));
	}

	/** Taps a criteria bar and, in the panel it opens, the row with this name. */
	static void pick(Activity a, int bar, String name) {
		// The click goes to the searchbar_ll inside the bar; the panel's list is then found on the
		// whole activity, and the first KeyValue row whose name matches is clicked.
		a.findViewById(bar).findViewById(R.id.searchbar_ll).performClick();
		ListView lv = a.findViewById(R.id.listitemview_lv);
		for (int i = 0; i < lv.getCount(); i++) {
			if (((KeyValue) lv.getItemAtPosition(i)).name.equals(name)) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		fail("no " + name);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The page the WebView shows. */
	static String page(Activity a, int id) {
		// Only content loaded through loadDataWithBaseURL is seen; the last such call's data is
		// returned.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A PullToRefreshListView wraps the real ListView, which is what adapters and item clicks
		// belong to.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** What each row of the list shows in its view with this id. */
	static List<String> rows(ListView lv, int id) {
		ListAdapter ad = lv.getAdapter();
		if (ad instanceof HeaderViewListAdapter) {
			// Unwrapping drops header and footer rows, so index 0 is the first data row; positions
			// on the ListView itself include them.
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Each row's view is built fresh with no recycled view, so what it shows comes from
			// the adapter's data alone.
			out.add(((TextView) ad.getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Taps the "more" row at the end of the list and waits until the list has grown. */
	static void more(Activity a, int id, int textId) throws InterruptedException {
		PullToRefreshListView v = a.findViewById(id);
		// The count is taken before the footer click; the wait only ends once the list is longer,
		// and its result is not asserted, leaving the size check to the caller.
		int n = rows(v.getRefreshableView(), textId).size();
		v.getFooterLoadingView().performClick();
		Jobs.waitFor(() -> rows(v.getRefreshableView(), textId).size() > n);
	}
}
