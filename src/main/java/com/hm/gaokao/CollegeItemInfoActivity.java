/*
 * Fetches the HTML of a college introduction page for the "url" intent extra through HtmlMgr in a
 * background task and shows it in a WebView. A loading layout is visible while the task runs, and
 * searchResult hides it when the task finishes. The WebView is shown only for non-empty HTML. A
 * task still running in onDestroy is cancelled.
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
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.logic.HtmlMgr;

import java.util.concurrent.RejectedExecutionException;

public class CollegeItemInfoActivity extends SherlockActivity {
	private LinearLayout mLoadingLL = null;
	private ImageView mFailureFace = null;
	private String mGuideUrl = null;
	private WebView mWebView = null;
	private CollegeItemAsyncTask mCurrentTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collegeiteminfo);
		setTitle("院校信息");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mWebView = (WebView)findViewById(R.id.collegeiteminfo_webview);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

		mLoadingLL = (LinearLayout)findViewById(R.id.collegeiteminfo_loading_ll);
		ProgressBar pb = (ProgressBar)findViewById(R.id.collegeiteminfo_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);
		
		mFailureFace = (ImageView)findViewById(R.id.image_failure);
		mGuideUrl = getIntent().getStringExtra("url");
		searchCollegeItem(mGuideUrl);
	}
	
	private void searchCollegeItem(String url) {
		mLoadingLL.setVisibility(View.VISIBLE);
		mFailureFace.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the WebView's space in the layout while loading.
		mWebView.setVisibility(View.INVISIBLE);
		mCurrentTask = new CollegeItemAsyncTask(mGuideUrl);
		try {
			// From API 11 the task is handed to SDK11.executeOnThreadPool; older versions use
			// plain execute().
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				SDK11.executeOnThreadPool(mCurrentTask);
			} else {
				mCurrentTask.execute();
			}
		} catch (RejectedExecutionException e) {

		}
	}
	
	@Override
	protected void onDestroy() {
		if ((mCurrentTask != null) && (mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)) {
			// cancel(true) interrupts the worker, and a cancelled AsyncTask does not call
			// onPostExecute, so searchResult never touches views after destroy.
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
		}
		return super.onOptionsItemSelected(item);		
	}	
	
	private void searchResult(String result) {
		mLoadingLL.setVisibility(View.GONE);
		// For a null or empty result the loading layout is hidden but the WebView stays invisible,
		// and the failure image stays hidden.
		if ((result != null) && (result.length() > 0)) {
			// The HTML is loaded as a string with no base URL, declared as text/html in UTF-8.
			mWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8",
					null);
			mWebView.setVisibility(View.VISIBLE);
		}		
	}

	private class CollegeItemAsyncTask extends
			AsyncTask<Void, Void, String> {
		private String mUrl = null;

		public CollegeItemAsyncTask(String url) {
			mUrl = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null result gets exactly one more try; a second null is passed on to searchResult
			// unchanged.
			String html = HtmlMgr.getInstance().getCollegeintroduceHtml(mUrl);
			if (html == null) {
				html = HtmlMgr.getInstance().getCollegeintroduceHtml(mUrl);
			}
			return html;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			searchResult(result);
		}

	}

}
