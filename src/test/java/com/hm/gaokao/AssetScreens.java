/*
 * Static helpers for the screen tests: they read text out of views and list rows, tap a row, and
 * read an asset's lines for tests that count raw markers.
 */
package com.hm.gaokao;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Shared by the asset tests: what a screen shows, and the taps a user makes. */
final class AssetScreens {
	private AssetScreens() {
	}

	/** The text of view id in each row the list shows (rows without that view, as headers, are left out). */
	static List<String> column(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row is inflated again from the adapter with no recycled view, so rows that are
			// not laid out still count.
			TextView tv = a.getView(i, null, lv).findViewById(id);
			if (tv != null) {
				out.add(tv.getText().toString());
			}
		}
		return out;
	}

	static String text(View v, int id) {
		return text(v.findViewById(id));
	}

	static String text(View tv) {
		return ((TextView) tv).getText().toString();
	}

	static void tap(ListView lv, int position) {
		// A freshly built row view goes to the click, with the position used as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** The asset's non-empty lines. */
	static List<String> lines(Context c, String file) throws IOException {
		try (BufferedReader r = new BufferedReader(
				new InputStreamReader(c.getAssets().open(file), StandardCharsets.UTF_8))) {
			// Whitespace-only lines are dropped, so blank lines never change a marker count.
			return r.lines().filter(l -> !l.trim().isEmpty()).collect(Collectors.toList());
		}
	}
}
