/*
 * Shows admission score lines for one college, taken from the SchoolSubInfo extra and filtered by
 * area, year and kebie, each picked from a search bar. Each chosen KeyValue is kept as the tag of
 * its bar. searchByOption reads those tags, builds two URLs and starts two AsyncTasks: one fills
 * the collapsible area list, the other fills the paged field list. Picking a value in a
 * ListItemView panel calls onItemSelect, which stores the value and searches again from the first
 * page. Pulling the end of the field list calls searchNextPage, which appends rows; mIsLoading and
 * mIsGetNew tie these paths together.
 */
package com.hm.gaokao;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.AreaPointAdapter;
import com.hm.gaokao.adapter.FieldPointAdapter;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.AreaPoint;
import com.hm.gaokao.data.FieldPoint;
import com.hm.gaokao.data.FieldPointSearchData;
import com.hm.gaokao.data.KeyValue;
import com.hm.gaokao.data.PointSearchCriteria;
import com.hm.gaokao.data.SchoolSubInfo;
import com.hm.gaokao.logic.HtmlMgr;
import com.hm.gaokao.logic.HtmlUnit;
import com.hm.gaokao.views.ListItemView;
import com.hm.gaokao.views.SearchBar;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class CollegePointActivity extends SherlockActivity implements ListItemView.OnValueSelectListener,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * These type codes are passed to each ListItemView and come back as the type argument of
	 * onItemSelect, which uses them to pick the bar to update.
	 */
	private static final int CRITERIA_TYPE_YEAR = 0;
	private static final int CRITERIA_TYPE_AREA = 1;
	private static final int CRITERIA_TYPE_KEBIE = 2;

	private LinearLayout mLoadingLL = null;
	private ImageView mFailureFace = null;

	private SearchBar mAreaBar = null;
	private SearchBar mYearBar = null;
	private SearchBar mKebieBar = null;

	private ListItemView mAreaCriteriaView = null;
	private ListItemView mYearCriteriaView = null;
	private ListItemView mKebieCriteriaView = null;

	private LinearLayout mCriteriaLL = null;

	private PointSearchCriteria mSearchCriteria = null;
	/**
	 * Holds the panel most recently opened from a bar.
	 */
	private int mCriteriaType = CRITERIA_TYPE_YEAR;

	/**
	 * Set while a page load runs, so that one pull starts at most one page load and no criterion
	 * is picked before that page has come.
	 */
	private boolean mIsLoading = false;
	/**
	 * True means the next field result replaces the list with a new adapter; false means it is
	 * appended to the current adapter and ends the pull-to-refresh animation.
	 */
	private boolean mIsGetNew = true;

	private ListView mAreaPointListView = null;
	private PullToRefreshListView mFieldPointListView = null;

	private String mCollegeId = null;

	private String mAreaPointUrl = null;
	private String mFieldPointUrl = null;

	private SchoolSubInfo mSubInfo = null;

	private FieldPointAdapter mFieldPointAdapter = null;

	private ImageView mShowTagIV = null;// hint1 show/hide mark.

	private LinearLayout mAreaPointContent_ll = null;

	private TextView mAreaErrorTV = null;
	private TextView mFieldErrorTV = null;

	/**
	 * Next-page link from the last field result; an empty string or null turns pulling off.
	 */
	private String mNextPageUrl = null;
	
	/**
	 * Index in areaList of the application's stored area; used for the area bar's first value and
	 * as the area panel's first selection.
	 */
	private int mAreaStartIndex= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areapoint);
		setTitle("地区录取分数线");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mIsGetNew = true;

		// If the extra or its schoolUrl is null, mCollegeId stays null and searchByOption only
		// shows an error toast.
		mSubInfo = (SchoolSubInfo) getIntent().getSerializableExtra("SchoolSubInfo");

		if (mSubInfo != null) {
			if (mSubInfo.schoolUrl != null) {
				mCollegeId = HtmlUnit.parseCollegeId(mSubInfo.schoolUrl);

				((TextView) findViewById(R.id.point_name_tv)).setText(mSubInfo.name);

				if (mSubInfo.is985) {
					((TextView) findViewById(R.id.point_985_tv)).setVisibility(View.VISIBLE);
				}
				if (mSubInfo.is211) {
					((TextView) findViewById(R.id.point_211_tv)).setVisibility(View.VISIBLE);
				}
			}
		}

		// With no criteria, none of the bars, lists or listeners below are set up, and only the
		// failure face shows.
		mSearchCriteria = HtmlUnit.getPointSearchCriteria();

		mLoadingLL = (LinearLayout) findViewById(R.id.point_loading_ll);

		ProgressBar pb = (ProgressBar) findViewById(R.id.point_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);

		mFailureFace = (ImageView) findViewById(R.id.image_failure);

		mCriteriaLL = (LinearLayout) findViewById(R.id.point_criteria_ll);
		mCriteriaLL.setVisibility(View.GONE);

		if (mSearchCriteria == null) {
			mLoadingLL.setVisibility(View.GONE);
			mFailureFace.setVisibility(View.VISIBLE);
		} else {
			mAreaBar = (SearchBar) findViewById(R.id.point_area_bar);
			if (mSearchCriteria.areaList != null) {
				   String area = GaoKaoApplication.getApplication(this).getArea();
				   mAreaStartIndex = HtmlUnit.getAreaIndex(mSearchCriteria.areaList, area);
				   // Example: if getAreaIndex returns 3, the bar starts on areaList.get(3) and the
				   // area panel later opens with index 3 selected.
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

			mYearBar = (SearchBar) findViewById(R.id.point_year_bar);
			if (mSearchCriteria.yearList != null) {
				// Year and kebie start on the first entry of their lists.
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

			mKebieBar = (SearchBar) findViewById(R.id.point_kebie_bar);
			if (mSearchCriteria.kebieList != null) {
				KeyValue kv = mSearchCriteria.kebieList.get(0);
				mKebieBar.setText(kv.name);
				mKebieBar.setTag(kv);
			}
			mKebieBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCriteriaType = CRITERIA_TYPE_KEBIE;
					showCriteriaView(mCriteriaType);
				}
			});

			mAreaPointListView = (ListView) findViewById(R.id.point_listview1);
			mFieldPointListView = (PullToRefreshListView) findViewById(R.id.point_listview2);

			mFieldPointListView.setOnRefreshListener(this);
			// Pulling is allowed only at the list end, for the next page; searchFieldPointResult
			// switches it off once no next page is left.
			mFieldPointListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			
			mShowTagIV = (ImageView) findViewById(R.id.point_hint1_show_iv);
			// This tag is overwritten by showHint1(false) at the end of onCreate, so the area
			// panel starts hidden.
			mShowTagIV.setTag(true);
			
			mAreaPointContent_ll = (LinearLayout)findViewById(R.id.point_area_content_ll);

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.point_hint1_rl);
			rl.setOnClickListener(this);

			ImageView moreIV = (ImageView) findViewById(R.id.point_more_iv);
			moreIV.setOnClickListener(this);

			mAreaErrorTV = (TextView) findViewById(R.id.point_area_error_tv);
			mFieldErrorTV = (TextView) findViewById(R.id.point_field_error_tv);

			AdViewData.addAdView(R.id.point_adview, this);
			
			searchByOption();
			
			// Runs after searchByOption, which only changes views inside the panel, so the panel
			// stays collapsed while the area results load.
			showHint1(false);
		}
	}

	// here is list view. select year/kebie/area.
	private void showCriteriaView(int criteriaType) {
		// Each panel is built once, on first open, and reused. removeAllViews keeps just one panel
		// in the container at a time; if the matching list is null, no panel is added.
		switch (criteriaType) {
		case CRITERIA_TYPE_YEAR:
			mCriteriaLL.removeAllViews();
			if (mYearCriteriaView == null && mSearchCriteria.yearList != null) {
				mYearCriteriaView = new ListItemView(this, CRITERIA_TYPE_YEAR, mSearchCriteria.yearList);
				mYearCriteriaView.setOnValueSelectListener(this);
				mYearCriteriaView.setBackground(R.drawable.listitem_left_bg);
			}
			if (mYearCriteriaView != null) {
				mCriteriaLL.addView(mYearCriteriaView);
				mCriteriaLL.setVisibility(View.VISIBLE);
			}
			break;
		case CRITERIA_TYPE_KEBIE:
			mCriteriaLL.removeAllViews();
			if (mKebieCriteriaView == null && mSearchCriteria.kebieList != null) {
				mKebieCriteriaView = new ListItemView(this, CRITERIA_TYPE_KEBIE, mSearchCriteria.kebieList);
				mKebieCriteriaView.setOnValueSelectListener(this);
				mKebieCriteriaView.setBackground(R.drawable.listitem_right_bg);

			}
			if (mKebieCriteriaView != null) {
				mCriteriaLL.addView(mKebieCriteriaView);
				mCriteriaLL.setVisibility(View.VISIBLE);
			}
			break;
		case CRITERIA_TYPE_AREA:
			mCriteriaLL.removeAllViews();
			if (mAreaCriteriaView == null && mSearchCriteria.areaList != null) {
				mAreaCriteriaView = new ListItemView(this, CRITERIA_TYPE_AREA, mSearchCriteria.areaList);
				mAreaCriteriaView.setOnValueSelectListener(this);
				mAreaCriteriaView.setBackground(R.drawable.listitem_mid_bg);
				
				mAreaCriteriaView.setSelectIndex(mAreaStartIndex);
			}
			if (mAreaCriteriaView != null) {
				mCriteriaLL.addView(mAreaCriteriaView);
				mCriteriaLL.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open criteria panel and is consumed; it only reaches the
			// default handling when no panel shows.
			if (mCriteriaLL.getVisibility() == View.VISIBLE) {
				mCriteriaLL.setVisibility(View.GONE);
				processed = true;
				break;
			}
			// criteria list not shown: let the default handling run
		default:
			processed = super.onKeyDown(keyCode, event);
			break;
		}
		return processed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			processed = true;
			break;
		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}

	@Override
	protected void onDestroy() {
		// With cancel, AsyncTask calls onCancelled instead of onPostExecute, so a task ended here
		// cannot touch views of the destroyed activity.
		if (mAreaPointAsyncTask != null && mAreaPointAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAreaPointAsyncTask.cancel(true);
		}
		if (mFieldPointAsyncTask != null && mFieldPointAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mFieldPointAsyncTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * A null result changes nothing here, so neither the area list nor its error text shows; an
	 * empty list shows the error text.
	 */
	private void searchAreaPointResult(ArrayList<AreaPoint> result) {
		if (result != null) {
			if (result.size() > 0) {
				AreaPointAdapter adp = new AreaPointAdapter(this, result);
				mAreaPointListView.setAdapter(adp);
				mAreaPointListView.setVisibility(View.VISIBLE);
			} else {
				mAreaErrorTV.setVisibility(View.VISIBLE);
			}
		}
	}

	private void searchFieldPointResult(FieldPointSearchData result) {
		// The loading view is hidden only here, so it stays up until the field search ends, even
		// if the area search ends first.
		mLoadingLL.setVisibility(View.GONE);

		LoadingLayout loading = mFieldPointListView.getFooterLoadingView();
		
		// Only a next-page load was started by a pull, so only then is the refresh animation
		// ended.
		if(!mIsGetNew){
			mFieldPointListView.onRefreshComplete();
		}

		if (result != null) {
			if (result.fieldPointList.size() > 0) {
				// A new adapter is also built when none exists yet, so appending only happens onto
				// an existing list.
				if (mIsGetNew || mFieldPointAdapter == null) {
					mFieldPointAdapter = new FieldPointAdapter(this, result.fieldPointList);
					mFieldPointAdapter.setOnFieldClickListener(new FieldPointAdapter.OnFieldClickListener() {

						@Override
						public void onFieldClick(FieldPoint data) {
							showFieldInfo(data.field, data.fieldUrl);
						}

					});
					mFieldPointListView.setAdapter(mFieldPointAdapter);
				} else {
					mFieldPointAdapter.getList().addAll(result.fieldPointList);
					mFieldPointAdapter.notifyDataSetChanged();
				}

				mFieldPointListView.setVisibility(View.VISIBLE);
			} else {
				// An empty next page leaves the rows already shown and shows no error.
				if (mIsGetNew) {
					mFieldErrorTV.setVisibility(View.VISIBLE);
				}
			}
			mNextPageUrl = result.nextPageUrl;
			// Example: a first page whose nextPageUrl is "" disables pulling and hides the footer;
			// a non-empty link re-enables pulling from the end.
			if (result.nextPageUrl == null || result.nextPageUrl.equals("")) {
				mFieldPointListView.setMode(PullToRefreshBase.Mode.DISABLED);
				if(loading!=null){
					loading.hideAllViews();
				}
			} else {
				mFieldPointListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				if(loading!=null){
					loading.showInvisibleViews();
				}
			}
		} else {
			mFailureFace.setVisibility(View.VISIBLE);
			Toast.makeText(this, "查询失败，请重试。", Toast.LENGTH_SHORT).show();
		}
		// Cleared on every outcome, null included, so after a failed page load the next pull or
		// criterion pick is accepted again.
		mIsLoading = false;
	}

	private void showFieldInfo(String field, String fieldUrl) {
		// A row with no link opens nothing.
		if (fieldUrl != null) {
			Intent intent = new Intent(this, CollegeItemInfoActivity.class);
			intent.putExtra("url", fieldUrl);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemSelect(int type, int position, KeyValue kv) {
		// A selection made during a search is refused, and the bar keeps its old value.
		if (mIsLoading) {
			Toast.makeText(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT).show();
			return false;
		}
		switch (type) {
		case CRITERIA_TYPE_YEAR:
			mYearBar.setText(kv.name);
			mYearBar.setTag(kv);
			mCriteriaLL.removeAllViews();
			mCriteriaLL.setVisibility(View.GONE);
			break;
		case CRITERIA_TYPE_AREA:
			mAreaBar.setText(kv.name);
			mAreaBar.setTag(kv);
			mCriteriaLL.removeAllViews();
			mCriteriaLL.setVisibility(View.GONE);
			break;
		case CRITERIA_TYPE_KEBIE:
			mKebieBar.setText(kv.name);
			mKebieBar.setTag(kv);
			mCriteriaLL.removeAllViews();
			mCriteriaLL.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// A new criterion always restarts from the first page, replacing the field list.
		mIsGetNew = true;
		searchByOption();
		return true;
	}

	private AreaPointAsyncTask mAreaPointAsyncTask = null;

	public void searchByOption() {
		if (mCollegeId == null) {
			Toast.makeText(this, "错误，CollegeId is null！", Toast.LENGTH_SHORT).show();
		} else {
			// Each bar's tag is the KeyValue last chosen for it; value feeds the URL, while name
			// is only shown on the bar.
			KeyValue area = (KeyValue) mAreaBar.getTag();
			KeyValue year = (KeyValue) mYearBar.getTag();
			KeyValue kebie = (KeyValue) mKebieBar.getTag();

			mAreaPointUrl = HtmlUnit.createAreaPointUrl(year.value, area.value, mCollegeId, kebie.value);

			mLoadingLL.setVisibility(View.VISIBLE);
			mFailureFace.setVisibility(View.GONE);
			mAreaPointListView.setVisibility(View.GONE);
			mFieldPointListView.setVisibility(View.GONE);
			mAreaErrorTV.setVisibility(View.GONE);
			mFieldErrorTV.setVisibility(View.GONE);

			// The searches still running for an earlier selection are cancelled, so their results
			// cannot land over this one's.
			if (mAreaPointAsyncTask != null) {
				mAreaPointAsyncTask.cancel(true);
			}
			if (mFieldPointAsyncTask != null) {
				mFieldPointAsyncTask.cancel(true);
			}
			mAreaPointAsyncTask = new AreaPointAsyncTask(mAreaPointUrl);
			try {
				// On API 11 and up the task goes to SDK11.executeOnThreadPool; below that, the
				// plain execute() is used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(mAreaPointAsyncTask);
				} else {
					mAreaPointAsyncTask.execute();
				}
			} catch (RejectedExecutionException e) {

			}

			mFieldPointUrl = HtmlUnit.createFieldPointUrl(year.value, area.value, mCollegeId, kebie.value);

			// The year value goes with the URL into the field search.
			mFieldPointAsyncTask = new FieldPointAsyncTask(mFieldPointUrl, year.value);

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(mFieldPointAsyncTask);
				} else {
					mFieldPointAsyncTask.execute();
				}
			} catch (RejectedExecutionException e) {

			}

		}
	}

	private class AreaPointAsyncTask extends AsyncTask<Void, Void, ArrayList<AreaPoint>> {
		private String mUrl = null;

		public AreaPointAsyncTask(String url) {
			mUrl = url;
		}

		@Override
		protected ArrayList<AreaPoint> doInBackground(Void... v) {
			// A null result is retried once; if the second try is also null, null reaches
			// searchAreaPointResult.
			ArrayList<AreaPoint> list = HtmlMgr.getInstance().searchAreaPoint(mUrl);
			if (list == null) {
				list = HtmlMgr.getInstance().searchAreaPoint(mUrl);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<AreaPoint> result) {
			super.onPostExecute(result);
			searchAreaPointResult(result);
		}
	}

	private FieldPointAsyncTask mFieldPointAsyncTask = null;

	private class FieldPointAsyncTask extends AsyncTask<Void, Void, FieldPointSearchData> {
		private String mUrl = null;
		private String mYear = null;

		public FieldPointAsyncTask(String url, String year) {
			mUrl = url;
			mYear = year;
		}

		@Override
		protected FieldPointSearchData doInBackground(Void... v) {
			// Tried at most twice; a second null reaches searchFieldPointResult, which shows the
			// failure face and a toast.
			FieldPointSearchData data = HtmlMgr.getInstance().searchFieldPoint(mUrl, mYear);
			if (data == null) {
				data = HtmlMgr.getInstance().searchFieldPoint(mUrl, mYear);
			}
			return data;
		}

		@Override
		protected void onPostExecute(FieldPointSearchData result) {
			super.onPostExecute(result);
			searchFieldPointResult(result);
		}
	}

	// for hint1 and "more" listener.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.point_hint1_rl:
			// The tag holds the panel's current state as a Boolean, so each tap flips it.
			boolean isShow = (Boolean) mShowTagIV.getTag();
			showHint1(!isShow);
			break;

		case R.id.point_more_iv:
			// Opens SearchAreaTDXActivity with no extras.
			Intent intent = new Intent(this, SearchAreaTDXActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Keeps the tag and the arrow in step with the panel: collapsed shows ic_arrow_show, expanded
	 * shows ic_arrow_hide.
	 */
	private void showHint1(boolean isShow){
		showAreaPoint(isShow);
		mShowTagIV.setTag(isShow);
		if(!isShow){
			mShowTagIV.setImageResource(R.drawable.ic_arrow_show);
		}else{
			mShowTagIV.setImageResource(R.drawable.ic_arrow_hide);
		}
	}

	private void showAreaPoint(boolean isShow) {
		if (isShow) {
			if (mAreaPointContent_ll.getVisibility() == View.GONE) {
				mAreaPointContent_ll.setVisibility(View.VISIBLE);
			}
		} else {
			if (mAreaPointContent_ll.getVisibility() == View.VISIBLE) {
				mAreaPointContent_ll.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull while a page load runs is dropped, so only one next-page task runs at a time.
		if (!mIsLoading) {
			mIsLoading = true;
			searchNextPage();
		}
	}

	/**
	 * Needs a prior field result that built an adapter and set mNextPageUrl; the year of the first
	 * row shown is passed for the next page.
	 */
	public void searchNextPage() {
		mIsGetNew = false;
		FieldPoint point = (FieldPoint)mFieldPointAdapter.getItem(0);
		mFieldPointAsyncTask = new FieldPointAsyncTask(mNextPageUrl, point.year);
		// Unlike searchByOption, this uses plain execute() on every API level.
		mFieldPointAsyncTask.execute();
	}
}
