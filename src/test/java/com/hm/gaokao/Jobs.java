/*
 * Polls for work done on real AsyncTask threads whose results come back through the main looper,
 * which Robolectric runs only when the test idles it. waitFor idles and checks in a loop, settle
 * drains the AsyncTask pool without idling, and next uses waitFor to catch an Intent started by
 * delayed work.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Shared by the tests: background work runs on real threads and posts back to the main looper. */
final class Jobs {
	private Jobs() {
	}

	/** Runs the main looper until done holds or ten seconds pass; returns done's last answer. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds with a 50 ms sleep bound the wait at about ten seconds; each round idles
		// first so posted results are applied before done is asked.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits, without running the main looper, until no AsyncTask is left on its threads. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool counts as busy while a task runs or one is still queued; after the same
		// ten-second bound the method returns without failing.
		for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
			Thread.sleep(50);
		}
	}

	/** Waits for the activity the given one starts and returns its Intent. */
	static Intent next(Activity a) throws InterruptedException {
		// peek leaves the Intent queued, so the get below still receives it.
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}
}
