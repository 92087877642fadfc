// Stand-in for the Android-PullToRefresh library's PullToRefreshListView: a ListView whose last row loads more.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * The inner list holds one empty header row (so item positions start at 1) and, last, the
 * footer LoadingLayout. While the footer shows, a tap on it or scrolling to it asks for more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private final LoadingLayout mFooter;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ListView(context));
		ListView list = getRefreshableView();
		list.addHeaderView(new View(context), null, false);
		mFooter = new LoadingLayout(context);
		// A tap on the footer starts a refresh here, and so does scrolling to the end while it
		// shows; the library refreshes on a pull past the end.
		mFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refreshFromEnd();
			}
		});
		list.addFooterView(mFooter, null, false);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mState;

			public void onScrollStateChanged(AbsListView view, int state) {
				mState = state;
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (mState != SCROLL_STATE_IDLE && first + visible >= total && mFooter.isShowing()) {
					refreshFromEnd();
				}
			}
		});
	}

	public LoadingLayout getFooterLoadingView() {
		return mFooter;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected void onRefreshing(boolean refreshing) {
		mFooter.setRefreshing(refreshing);
	}
}
