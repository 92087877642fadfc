/*
 * Shows a paged list of exam news fetched in the background. getNewNews clears paging state and
 * loads the first page, and onRefresh loads the page at mNextPageUrl when the list is pulled from
 * the end. Each page goes through GetNewsAsyncTask, which hands its result to searchResult on the
 * main thread. mIsGetNew tells searchResult whether to replace the adapter or append to it, and
 * mIsLoading keeps page loads from overlapping.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.NewsSubAdapter;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.NewsSub;
import com.hm.gaokao.data.NewsSubData;
import com.hm.gaokao.logic.HtmlMgr;

import java.util.concurrent.RejectedExecutionException;

public class NewsFragment extends SherlockFragment implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	
	private LinearLayout mLoadingLL = null;
	private ImageView mFailureFace = null;
	
	private PullToRefreshListView mListView = null;
	private NewsSubAdapter mNewsSubAdapter = null;
	
	private boolean mIsLoading = false;
	private boolean mIsGetNew = false;
	private String mNextPageUrl = null;

	private GetNewsAsyncTask mCurrentTask = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mLoadingLL = (LinearLayout)getActivity().findViewById(R.id.newsf_loading_ll);
		ProgressBar pb = (ProgressBar)getActivity().findViewById(R.id.newsf_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);
		
		mFailureFace = (ImageView)getActivity().findViewById(R.id.image_failure);
		
		mListView = (PullToRefreshListView)getActivity().findViewById(R.id.newsf_listview);
		mListView.setOnRefreshListener(this);
		// BOTH only until the first result arrives. searchResult then narrows it to PULL_FROM_END
		// or DISABLED depending on whether a next page exists.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(this);
		mIsGetNew = true;
		
		AdViewData.addAdView(R.id.newsf_adview, getActivity());
		getNewNews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.newsfragment, container, false);
	}

	@Override
	public void onDestroy() {
		// Only a running task is cancelled. A cancelled AsyncTask skips onPostExecute, so
		// searchResult never touches views after destroy.
		if ((mCurrentTask != null)&&(mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)){
			mCurrentTask.cancel(true);
		}
		super.onDestroy();
	}
	
	public void getNewNews() {
		mIsLoading = true;
		mIsGetNew = true;
		mLoadingLL.setVisibility(View.VISIBLE);
		mFailureFace.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		// With no next page URL, onRefresh ignores pulls until the first page supplies one.
		mNextPageUrl = null;
		executeGetNewsAsyncTask("http://roll.edu.sina.com.cn/lm/gk/gkrx/kaoshi/index.shtml");
	}
	private void executeGetNewsAsyncTask(String url){
		mCurrentTask = new GetNewsAsyncTask(url);
		// 3.0及以上在线程池中执行，忽略RejectedExecutionException
		try {
			// Each call replaces mCurrentTask, so onDestroy can cancel only the latest task.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				SDK11.executeOnThreadPool(mCurrentTask);
			else
				mCurrentTask.execute();
		} catch (RejectedExecutionException e) {
		}
	}
	
	private class GetNewsAsyncTask extends AsyncTask<Void, Void, NewsSubData>{

		private String mUrl = null;
		public GetNewsAsyncTask(String url){
			mUrl = url;
		}
		@Override
		protected NewsSubData doInBackground(Void... params) {
			// A null result counts as failure and is retried once right away, with no delay.
			NewsSubData data = HtmlMgr.getInstance().getNewsSubData(mUrl);
			if (data == null) {// 尝试第二次
				data = HtmlMgr.getInstance().getNewsSubData(mUrl);
			}
			return data;
		}

		@Override
		protected void onPostExecute(NewsSubData result) {
			super.onPostExecute(result);
			searchResult(result);
		}
		
	}
	private void searchResult(NewsSubData result){
		mLoadingLL.setVisibility(View.GONE);
		// The pull indicator is used only by page loads. The first load shows mLoadingLL instead.
		if (!mIsGetNew)
			mListView.onRefreshComplete();

		if (result != null) {
			// An empty first page leaves the list hidden (it was set GONE in getNewNews) and only
			// shows a toast.
			if (result.list.size() > 0) {
				LoadingLayout loading = mListView.getFooterLoadingView();
				if (mIsGetNew) {
					mNewsSubAdapter = new NewsSubAdapter(getActivity(),
							result.list);
					mListView.setAdapter(mNewsSubAdapter);
				} else {
					mNewsSubAdapter.getList().addAll(result.list);
					mNewsSubAdapter.notifyDataSetChanged();
				}
				// A null or empty next URL ends paging: the footer loader is hidden and pulling is
				// disabled.
				if ((result.nextUrl != null) && !result.nextUrl.equals("")){
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					if (loading != null)
						loading.showInvisibleViews();
					mNextPageUrl = result.nextUrl;
				}else{
					mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					if (loading != null)
						loading.hideAllViews();
				}
				mListView.setVisibility(View.VISIBLE);
				
			} else {
				Toast.makeText(getActivity(), "没有查询到相应数据。", Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			// The failure image is shown only when the first page fails. A failed page load keeps
			// the list and mNextPageUrl, so the next pull asks for the same page again.
			if (mIsGetNew) {
				mFailureFace.setVisibility(View.VISIBLE);
			}
			Toast.makeText(getActivity(), "查询失败，请重试！", Toast.LENGTH_SHORT).show();
		}
		mIsLoading = false;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulls made during a load, or after the last page, do nothing.
		if (!mIsLoading && (mNextPageUrl != null)){
			mIsGetNew = false;
			mIsLoading = true;
			executeGetNewsAsyncTask(mNextPageUrl);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),NewsInfoActivity.class);
		// List positions run one ahead of adapter indices here, so clicking position 1 opens item
		// 0.
		intent.putExtra("url", ((NewsSub)mNewsSubAdapter.getItem(position-1)).url);
		startActivity(intent);
		
	}
}
