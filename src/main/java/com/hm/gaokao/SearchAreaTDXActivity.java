/*
 * Runs a search screen where three criteria bars (area, year, kebie) each open a selectable list,
 * and every selection fetches and shows a new result list. onCreate loads the criteria through
 * HtmlUnit, gives each bar a default KeyValue as its tag and starts the first search. A tapped bar
 * opens its list in the criteria panel through showCriteriaView, and a picked row comes back
 * through onItemSelect, which writes the bar's tag and calls searchByOption. searchByOption builds
 * a URL from the three tags and starts a SearchAsyncTask, whose result reaches searchResult on the
 * UI thread. mIsLoading blocks new selections until that result arrives, and onDestroy cancels a
 * request that is still running.
 */
package com.hm.gaokao;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.AreaTDXAdapter;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.AreaTDX;
import com.hm.gaokao.data.AreaTDXSearchCriteria;
import com.hm.gaokao.data.KeyValue;
import com.hm.gaokao.logic.HtmlMgr;
import com.hm.gaokao.logic.HtmlUnit;
import com.hm.gaokao.views.ListItemView;
import com.hm.gaokao.views.SearchBar;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class SearchAreaTDXActivity extends SherlockActivity implements View.OnClickListener, 
	ListItemView.OnValueSelectListener{

	/**
	 * These three values are passed to each ListItemView and come back as criteriaType in
	 * onItemSelect, so they must stay distinct.
	 */
	private static final int CRITERIA_TYPE_AREA = 0;
	private static final int CRITERIA_TYPE_YEAR = 1;
	private static final int CRITERIA_TYPE_KEBIE = 2;
	
	private LinearLayout mLoadingLL = null;
	private ImageView mFailureFace = null;
	private SearchBar mAreaBar = null;
	private SearchBar mYearBar = null;
	private SearchBar mKeBieBar = null;
	private LinearLayout mCriteriaLL = null;
	private AreaTDXSearchCriteria mSearchCriteria = null;
	private ListItemView mAreaCriteriaView = null;
	private ListItemView mYearCriteriaView = null;
	private ListItemView mKeBieCriteriaView = null;
	private ListView mListView = null;
	private int mCriteriaType = CRITERIA_TYPE_AREA;
	private AreaTDXAdapter mAreaTDXAdapter = null;
	/**
	 * This is set in searchByOption and cleared only in searchResult; while it is true,
	 * onItemSelect refuses new selections.
	 */
	private boolean mIsLoading = false;
	/**
	 * This is the position in areaList of the area stored in the application; it sets the first
	 * area bar text and the row preselected in the area list.
	 */
	private int mAreaStartIndex = 0;
	/**
	 * The newest task is kept so onDestroy can cancel it.
	 */
	private SearchAsyncTask mCurrentTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searcharea_tdx);
		setTitle("地区投档线搜索");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mSearchCriteria = HtmlUnit.getAreaTDX1SearchCriteria();
		
		mLoadingLL = (LinearLayout)findViewById(R.id.searchtdx_loading_ll);
		ProgressBar pb = (ProgressBar)findViewById(R.id.searchtdx_loading_pb);
		Drawable draw = this.getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);
		
		mFailureFace = (ImageView)findViewById(R.id.image_failure);
		
		mCriteriaLL = (LinearLayout)findViewById(R.id.searchtdx_criteria_ll);
		
		// With no criteria, only the failure face is shown; the bars and list stay unset and no
		// search starts.
		if (mSearchCriteria == null) {
			mLoadingLL.setVisibility(View.GONE);
			mFailureFace.setVisibility(View.VISIBLE);
		}else {
			mAreaBar = (SearchBar)findViewById(R.id.searchtdx_area_bar);
			// Each bar's tag holds its current KeyValue, which searchByOption reads; a null list
			// leaves that tag null.
			if (mSearchCriteria.areaList != null) {
				String area = GaoKaoApplication.getApplication(this).getArea();
				// The returned index is used directly with get, so it must lie inside areaList.
				mAreaStartIndex = HtmlUnit.getAreaIndex(mSearchCriteria.areaList, area);
				KeyValue kv = mSearchCriteria.areaList.get(mAreaStartIndex);
				mAreaBar.setText(kv.name);
				mAreaBar.setTag(kv);
			}
			mAreaBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCriteriaType = CRITERIA_TYPE_AREA;
					showCriteriaView(mCriteriaType);
				}
			});
			
			mYearBar = (SearchBar)findViewById(R.id.searchtdx_property_bar);
			if (mSearchCriteria.yearList != null) {
				// Year and kebie default to the first entry of their lists.
				KeyValue kv = mSearchCriteria.yearList.get(0);
				mYearBar.setText(kv.name);
				mYearBar.setTag(kv);
			}
			mYearBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCriteriaType = CRITERIA_TYPE_YEAR;
					showCriteriaView(mCriteriaType);
				}
			});
			
			mKeBieBar = (SearchBar)findViewById(R.id.searchtdx_type_bar);
			if (mSearchCriteria.kebieList != null) {
				KeyValue kv = mSearchCriteria.kebieList.get(0);
				mKeBieBar.setText(kv.name);
				mKeBieBar.setTag(kv);
			}
			mKeBieBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCriteriaType = CRITERIA_TYPE_KEBIE;
					showCriteriaView(mCriteriaType);
				}
			});
			
			mListView = (ListView)findViewById(R.id.searchtdx_listview);
			
			// The criteria panel stays hidden until a bar is tapped.
			mCriteriaLL.setVisibility(View.GONE);
			
			AdViewData.addAdView(R.id.searchtdx_adview, this);
			
			searchByOption();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		default:
			break;
		}
	}
	
	@Override
	public boolean onItemSelect(int criteriaType, int index, KeyValue kv) {
		boolean result = false;
		if (mIsLoading) {
			Toast.makeText(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT).show();
		}else {
			switch (criteriaType) {
			case CRITERIA_TYPE_AREA:
				mAreaBar.setText(kv.name);
				mAreaBar.setTag(kv);
				mCriteriaLL.removeAllViews();
				mCriteriaLL.setVisibility(View.GONE);
				break;
			case CRITERIA_TYPE_YEAR:
				mYearBar.setText(kv.name);
				mYearBar.setTag(kv);
				mCriteriaLL.removeAllViews();
				mCriteriaLL.setVisibility(View.GONE);
				break;
			case CRITERIA_TYPE_KEBIE:
				mKeBieBar.setText(kv.name);
				mKeBieBar.setTag(kv);
				mCriteriaLL.removeAllViews();
				mCriteriaLL.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			searchByOption();
			result = true;
		}
		return result;
	}
	
	public void searchByOption(){
		// The flag is set before the task starts so a fast selection cannot start a second search.
		mIsLoading = true;
		
		KeyValue area = (KeyValue)mAreaBar.getTag();
		KeyValue year = (KeyValue)mYearBar.getTag();
		KeyValue kebie = (KeyValue)mKeBieBar.getTag();
		String url = HtmlUnit.createAreaTDX1Url(area, year, kebie);
		
		mLoadingLL.setVisibility(View.VISIBLE);
		mFailureFace.setVisibility(View.GONE);
		// The old list is hidden until searchResult decides what to show.
		mListView.setVisibility(View.GONE);
		
		executeSearchAsyncTask(url);
	}
	
	private void executeSearchAsyncTask(String url) {
		// mCurrentTask is replaced before launch so onDestroy always sees the newest request.
		mCurrentTask = new SearchAsyncTask(url);
		try {
			// From Honeycomb on, the task goes through SDK11.executeOnThreadPool; older platforms
			// use execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				SDK11.executeOnThreadPool(mCurrentTask);
			} else {
				mCurrentTask.execute();
			}
		} catch (RejectedExecutionException e) {
			// the executor refused the task; nothing more is done
		}
	}
	
	@Override
	protected void onDestroy() {
		// Only a RUNNING task is cancelled, and cancel(true) may interrupt its thread; a cancelled
		// AsyncTask does not call onPostExecute, so searchResult is skipped.
		if (mCurrentTask != null && mCurrentTask.getStatus() ==  AsyncTask.Status.RUNNING) {
			mCurrentTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open criteria panel and consumes the key; with the panel
			// closed, the default handling runs.
			if (mCriteriaLL.getVisibility() == View.VISIBLE) {
				mCriteriaLL.setVisibility(View.GONE);
				result = true;
			}
			break;
		}
		if (result == false) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Each list view is built once on first use and then reused, so its selection stays between
	 * openings; removeAllViews keeps only one list in the panel, and a null list leaves the panel
	 * empty and its visibility unchanged.
	 */
	private void showCriteriaView(int type){
		switch (type) {
		case CRITERIA_TYPE_AREA:
			mCriteriaLL.removeAllViews();
			if (mAreaCriteriaView == null && mSearchCriteria.areaList != null) {
				mAreaCriteriaView = new ListItemView(this, CRITERIA_TYPE_AREA, mSearchCriteria.areaList);
				mAreaCriteriaView.setOnValueSelectListener(this);
				mAreaCriteriaView.setBackground(R.drawable.listitem_left_bg);
				// Only the area list gets a preselected row, matching the area bar's initial
				// value.
				mAreaCriteriaView.setSelectIndex(mAreaStartIndex);
			}
			if (mAreaCriteriaView != null) {
				mCriteriaLL.addView(mAreaCriteriaView);
				mCriteriaLL.setVisibility(View.VISIBLE);
			}
			break;
		case CRITERIA_TYPE_YEAR:
			mCriteriaLL.removeAllViews();
			if (mYearCriteriaView == null && mSearchCriteria.yearList != null) {
				mYearCriteriaView = new ListItemView(this, CRITERIA_TYPE_YEAR, mSearchCriteria.yearList);
				mYearCriteriaView.setOnValueSelectListener(this);
				mYearCriteriaView.setBackground(R.drawable.listitem_mid_bg);
			}
			if (mYearCriteriaView != null) {
				mCriteriaLL.addView(mYearCriteriaView);
				mCriteriaLL.setVisibility(View.VISIBLE);
			}
			break;
		case CRITERIA_TYPE_KEBIE:
			mCriteriaLL.removeAllViews();
			if (mKeBieCriteriaView == null && mSearchCriteria.kebieList != null) {
				mKeBieCriteriaView = new ListItemView(this, CRITERIA_TYPE_KEBIE, mSearchCriteria.kebieList);
				mKeBieCriteriaView.setOnValueSelectListener(this);
				mKeBieCriteriaView.setBackground(R.drawable.listitem_right_bg);
			}
			if (mKeBieCriteriaView != null) {
				mCriteriaLL.addView(mKeBieCriteriaView);
				mCriteriaLL.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Null means the request failed, so the failure face and a retry toast appear; an empty list
	 * shows a toast and the list stays hidden; a non-empty list gets a new adapter each time.
	 */
	private void searchResult(ArrayList<AreaTDX> result){
		mLoadingLL.setVisibility(View.GONE);
		if (result != null) {
			if (result.size() > 0) {
				mAreaTDXAdapter = new AreaTDXAdapter(this, result);
				mListView.setAdapter(mAreaTDXAdapter);
				
				mListView.setVisibility(View.VISIBLE);
			}else {
				Toast.makeText(this, "没有查询到相应数据。", Toast.LENGTH_SHORT).show();
			}
		}else {
			mFailureFace.setVisibility(View.VISIBLE);
			Toast.makeText(this, "查询失败，请重试！", Toast.LENGTH_SHORT).show();
		}
		// The flag is cleared in every branch, so selections are accepted again after any outcome.
		mIsLoading = false;
	}
	

	/**
	 * The request runs on a background thread and returns its list to searchResult through
	 * onPostExecute on the UI thread.
	 */
	private class SearchAsyncTask extends AsyncTask<Void, Void, ArrayList<AreaTDX>>{
		private String mUrl = null;
		
		public SearchAsyncTask(String url) {
			mUrl = url;
		}
		@Override
		protected ArrayList<AreaTDX> doInBackground(Void... params) {
			// one retry when the first request fails
			ArrayList<AreaTDX> list = HtmlMgr.getInstance().searchAreaTDX1(mUrl);
			if (list == null) {
				list = HtmlMgr.getInstance().searchAreaTDX1(mUrl);
			}
			// If both attempts return null, the null reaches searchResult and shows as a failure.
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<AreaTDX> result) {
			super.onPostExecute(result);
			searchResult(result);
		}
		
	}
}
