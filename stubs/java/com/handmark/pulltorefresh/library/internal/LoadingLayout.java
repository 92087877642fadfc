// Stand-in for the Android-PullToRefresh library's LoadingLayout: the "load more" row at the end of a list.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Starts hidden (no height); showInvisibleViews shows the label, the progress shows while refreshing. */
public class LoadingLayout extends LinearLayout {
	private final ProgressBar mProgress;
	private final TextView mText;

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		mText = new TextView(context);
		mText.setPadding(16, 24, 16, 24);
		addView(mText);
		setRefreshing(false);
		hideAllViews();
	}

	public void hideAllViews() {
		// GONE here, so the row collapses; the library's hideAllViews makes its views INVISIBLE
		// and the row keeps its size.
		mProgress.setVisibility(GONE);
		mText.setVisibility(GONE);
	}

	public void showInvisibleViews() {
		mText.setVisibility(VISIBLE);
	}

	public boolean isShowing() {
		return mText.getVisibility() == VISIBLE;
	}

	public void setRefreshing(boolean refreshing) {
		mProgress.setVisibility(refreshing && isShowing() ? VISIBLE : GONE);
		mText.setText(refreshing ? "加载中..." : "加载更多...");
	}
}
