/*
 * Runs the app under Robolectric as a command-line program: main starts the stub site, points the
 * proxy properties at it, runs the launch test through JUnitCore, prints any failure traces and
 * exits with 0 on success, 1 otherwise. launch prints the screen's class and title, each tab with
 * the selected one marked, and every visible non-empty text in the view tree. launchMain is also
 * how the other tests reach MainActivity through the welcome screen.
 */
package com.hm.gaokao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command's host (README): starts the stub site, points the app's URLs at it through the
 * proxy settings, launches WelcomeActivity under Robolectric as the system would, lets the splash
 * timer run, follows its Intent into MainActivity and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) throws Exception {
		// The server is never stopped here; System.exit ends the process.
		int port = site.StubSite.start(0).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// JUnitCore runs the class under its @RunWith Robolectric runner, which is what gives
		// launch an Android environment.
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		MainActivity main = launchMain();
		System.out.println("Screen: " + main.getClass().getSimpleName() + " - " + main.getTitle());
		ActionBar bar = main.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("Tab: " + bar.getTabAt(i).getText()
					+ (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
		}
		print(main.getWindow().getDecorView());
	}

	/** Launches WelcomeActivity, waits for the Intent its splash timer starts and opens it. */
	static MainActivity launchMain() throws InterruptedException {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Jobs.next idles until the splash timer's Intent appears; MainActivity is then built from
		// that Intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.next(welcome)).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static void print(View view) {
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
