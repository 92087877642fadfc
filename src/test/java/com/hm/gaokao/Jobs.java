package com.hm.gaokao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Shared by the tests: background work runs on real threads and posts back to the main looper. */
final class Jobs {
	private Jobs() {
	}

	/** Runs the main looper until done holds or ten seconds pass; returns done's last answer. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits for the activity the given one starts and returns its Intent. */
	static Intent next(Activity a) throws InterruptedException {
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}
}
