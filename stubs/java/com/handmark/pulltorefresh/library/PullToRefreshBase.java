// Stand-in for the Android-PullToRefresh library's PullToRefreshBase: wraps a scrolling view and asks its listener for more.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	/**
	 * The mode starts DISABLED here, so nothing refreshes until setMode is called; the library's
	 * default mode is PULL_FROM_START.
	 */
	private Mode mMode = Mode.DISABLED;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = refreshableView;
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	@Override
	public void setLongClickable(boolean longClickable) {
		mRefreshableView.setLongClickable(longClickable);
	}

	/** Starts a refresh for more at the end, unless the mode forbids it or one is running. */
	protected void refreshFromEnd() {
		if (!mRefreshing && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && mListener != null) {
			mRefreshing = true;
			onRefreshing(true);
			mListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		onRefreshing(false);
	}

	/** Shows or clears the refreshing state in the view. */
	protected abstract void onRefreshing(boolean refreshing);
}
