/*
 * Shows one news article whose address comes in the "url" extra. onCreate sets up the WebView, the
 * loading and failure views and the ad, then starts NewInfoAsyncTask. The task fetches the page
 * HTML through HtmlMgr, retrying once, and searchResult loads that string into the WebView or
 * shows the failure image. The task is cancelled in onDestroy, and the home button finishes the
 * activity.
 */
package com.hm.gaokao;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.logic.HtmlMgr;

import java.util.concurrent.RejectedExecutionException;

public class NewsInfoActivity extends SherlockActivity {

	private LinearLayout mLoadingLL = null;
	private ImageView mFailureFace = null;
	private String mGuideUrl = null;
	private WebView mWebView = null;
	private NewInfoAsyncTask mCurrentTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsinfo);
		setTitle("高考新闻资讯");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mWebView = (WebView)findViewById(R.id.newsinfo_webview);
		WebSettings mSettings = mWebView.getSettings();
		// Pinch zoom stays allowed while the on-screen zoom buttons are hidden. JavaScript is
		// enabled for the HTML loaded later.
		mSettings.setBuiltInZoomControls(false);
		mSettings.setSupportZoom(true);
		mSettings.setJavaScriptEnabled(true);
		mSettings.setTextSize(WebSettings.TextSize.NORMAL);
		
		mLoadingLL = (LinearLayout)findViewById(R.id.newsinfo_loading_ll);
		ProgressBar pb = (ProgressBar)findViewById(R.id.newsinfo_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);
		mFailureFace = (ImageView)findViewById(R.id.image_failure);
		mGuideUrl = getIntent().getStringExtra("url");
		
		AdViewData.addAdView(R.id.newsinfo_adview, this);
		
		searchCollegeItem(mGuideUrl);
	}
	
	private void searchCollegeItem(String url){
		mLoadingLL.setVisibility(View.VISIBLE);
		mFailureFace.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the WebView's layout space while the loading view
		// shows.
		mWebView.setVisibility(View.INVISIBLE);
		executeNewInfoAsyncTask(mGuideUrl);
	}
	private void executeNewInfoAsyncTask(String url) {
		mCurrentTask = new NewInfoAsyncTask(url);
		// 3.0及以上在线程池中执行，忽略RejectedExecutionException
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				SDK11.executeOnThreadPool(mCurrentTask);
			else
				mCurrentTask.execute();
		} catch (RejectedExecutionException e) {
		}
	}
	private class NewInfoAsyncTask extends AsyncTask<Void, Void, String> {

		private String mUrl = null;

		public NewInfoAsyncTask(String url) {
			mUrl = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			String html = HtmlMgr.getInstance().getNewInfoHtml(mUrl);
			// A null result counts as failure and is fetched once more before giving up.
			if (html == null) {
				html = HtmlMgr.getInstance().getNewInfoHtml(mUrl);
			}
			return html;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			searchResult(result);
		}
	}
	@Override
	protected void onDestroy() {
		if ((mCurrentTask != null)&&(mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)){
			mCurrentTask.cancel(true);
		}
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	private void searchResult(String result){
		mLoadingLL.setVisibility(View.GONE);
		// An empty string is treated like null and shows the failure image.
		if ((result != null) && (result.length() > 0)) {
			// The article is loaded from the fetched string, not by URL. With a null base URL,
			// relative links inside it have no page address to resolve against.
			mWebView.loadDataWithBaseURL(null, result, "text/html","utf-8", null);
			mWebView.setVisibility(View.VISIBLE);
		} else {
			mFailureFace.setVisibility(View.VISIBLE);
		}
	}
}
