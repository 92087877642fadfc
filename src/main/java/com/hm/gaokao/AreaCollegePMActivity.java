/*
 * Shows one province's college ranking, narrowed by three criteria: area, property and type.
 * onCreate fills three SearchBars from HtmlUnit's criteria lists, with each bar keeping its chosen
 * KeyValue in its tag, and then searches at once. Tapping a bar opens the matching ListItemView
 * panel in mCriteriaLL, and a choice comes back through onItemSelect, which updates the bar and
 * searches again. searchByOption reads the three tags and runs PMAsyncTask off the UI thread;
 * searchResult then shows the list, a toast or the failure image. mIsLoading is set for that whole
 * round trip, so criteria cannot change during a search.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.CollegePMAdapter;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.ColleageSearchCriteria;
import com.hm.gaokao.data.KeyValue;
import com.hm.gaokao.data.PaiMingData;
import com.hm.gaokao.logic.HtmlUnit;
import com.hm.gaokao.views.ListItemView;
import com.hm.gaokao.views.SearchBar;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * The ranking of one province's colleges, filtered by property (all, 985, 211) and type.
 */
public class AreaCollegePMActivity extends SherlockActivity implements
		ListItemView.OnValueSelectListener, AdapterView.OnItemClickListener {

	/**
	 * The criteria type is also the ListItemView type, so onItemSelect can tell which bar a choice
	 * belongs to.
	 */
	private static final int CRITERIA_TYPE_AREA = 0;
	private static final int CRITERIA_TYPE_PROPERTY = 1;
	private static final int CRITERIA_TYPE_TYPE = 2;

	private LinearLayout mLoadingLL = null;
	private ImageView mFailureFace = null;
	private SearchBar mAreaBar = null;
	private SearchBar mPropertyBar = null;
	private SearchBar mTypeBar = null;
	private LinearLayout mCriteriaLL = null;
	private ColleageSearchCriteria mSearchCriteria = null;
	private ListItemView mAreaCriteriaView = null;
	private ListItemView mPropertyCriteriaView = null;
	private ListItemView mTypeCriteriaView = null;
	private ListView mListView = null;
	private CollegePMAdapter mCollegePMAdapter = null;
	private boolean mIsLoading = false;
	/**
	 * Index of the stored area in areaList; the area panel opens with this row selected.
	 */
	private int mAreaStartIndex = 0;
	/**
	 * Kept so onDestroy can cancel a search that is still running.
	 */
	private PMAsyncTask mCurrentTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areacollegepm);
		setTitle("武书连2013中国大学分省排行榜");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must come before the bars below, which read its area, property and type lists.
		mSearchCriteria = HtmlUnit.ColleageAreaPMSearchCriteria();

		mLoadingLL = (LinearLayout) findViewById(R.id.areacollegepm_loading_ll);
		ProgressBar pb = (ProgressBar) findViewById(R.id.areacollegepm_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);
		mFailureFace = (ImageView) findViewById(R.id.image_failure);
		mCriteriaLL = (LinearLayout) findViewById(R.id.areacollegepm_criteria_ll);
		// Stays hidden until a bar is tapped.
		mCriteriaLL.setVisibility(View.GONE);

		// The area starts at the examinee's stored area; property and type at their first entry.
		mAreaBar = (SearchBar) findViewById(R.id.areacollegepm_area_bar);
		String area = GaoKaoApplication.getApplication(this).getArea();
		// Whatever getAreaIndex returns is used directly as an index into areaList, so it must lie
		// within the list.
		mAreaStartIndex = HtmlUnit.getAreaIndex(mSearchCriteria.areaList, area);
		KeyValue kv = mSearchCriteria.areaList.get(mAreaStartIndex);
		mAreaBar.setText(kv.name);
		// searchByOption reads the tag back, not the text.
		mAreaBar.setTag(kv);
		mAreaBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCriteriaView(CRITERIA_TYPE_AREA);
			}
		});

		mPropertyBar = (SearchBar) findViewById(R.id.areacollegepm_property_bar);
		kv = mSearchCriteria.propertyList.get(0);
		mPropertyBar.setText(kv.name);
		mPropertyBar.setTag(kv);
		mPropertyBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCriteriaView(CRITERIA_TYPE_PROPERTY);
			}
		});

		mTypeBar = (SearchBar) findViewById(R.id.areacollegepm_type_bar);
		kv = mSearchCriteria.typeList.get(0);
		mTypeBar.setText(kv.name);
		mTypeBar.setTag(kv);
		mTypeBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCriteriaView(CRITERIA_TYPE_TYPE);
			}
		});

		mListView = (ListView) findViewById(R.id.areacollegepm_listview);
		mListView.setOnItemClickListener(this);

		AdViewData.addAdView(R.id.areacollegepm_adview, this);

		// The first search runs with the defaults just set on the bars.
		searchByOption();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// A cancelled task skips onPostExecute, so searchResult never touches a destroyed activity.
		if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCurrentTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open criteria panel.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCriteriaLL.getVisibility() == View.VISIBLE) {
			mCriteriaLL.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemSelect(int type, int index, KeyValue kv) {
		// A choice made while a search runs is refused, and the bar keeps its old value.
		if (mIsLoading) {
			Toast.makeText(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT).show();
			return false;
		}
		// type is the value the panel was built with in showCriteriaView, so it always names one
		// of the three bars.
		switch (type) {
		case CRITERIA_TYPE_AREA:
			mAreaBar.setText(kv.name);
			mAreaBar.setTag(kv);
			break;
		case CRITERIA_TYPE_PROPERTY:
			mPropertyBar.setText(kv.name);
			mPropertyBar.setTag(kv);
			break;
		case CRITERIA_TYPE_TYPE:
			mTypeBar.setText(kv.name);
			mTypeBar.setTag(kv);
			break;
		}
		// The panel object stays in its field and can be added again the next time its bar is
		// tapped.
		mCriteriaLL.removeAllViews();
		mCriteriaLL.setVisibility(View.GONE);
		searchByOption();
		// Unlike the refusal above, returning true reports the choice as taken.
		return true;
	}

	/**
	 * Each panel is built once, on first use, and reused; only one shows at a time.
	 */
	private void showCriteriaView(int type) {
		// A view can have only one parent, so clearing first lets a reused panel be added again
		// without an exception.
		mCriteriaLL.removeAllViews();
		switch (type) {
		case CRITERIA_TYPE_AREA:
			if (mAreaCriteriaView == null) {
				mAreaCriteriaView = new ListItemView(this, CRITERIA_TYPE_AREA, mSearchCriteria.areaList);
				mAreaCriteriaView.setOnValueSelectListener(this);
				mAreaCriteriaView.setBackground(R.drawable.listitem_left_bg);
				// Only the area panel gets a start row; the property and type bars began at row 0.
				mAreaCriteriaView.setSelectIndex(mAreaStartIndex);
			}
			mCriteriaLL.addView(mAreaCriteriaView);
			break;
		case CRITERIA_TYPE_PROPERTY:
			if (mPropertyCriteriaView == null) {
				mPropertyCriteriaView = new ListItemView(this, CRITERIA_TYPE_PROPERTY, mSearchCriteria.propertyList);
				mPropertyCriteriaView.setOnValueSelectListener(this);
				mPropertyCriteriaView.setBackground(R.drawable.listitem_mid_bg);
			}
			mCriteriaLL.addView(mPropertyCriteriaView);
			break;
		case CRITERIA_TYPE_TYPE:
			if (mTypeCriteriaView == null) {
				mTypeCriteriaView = new ListItemView(this, CRITERIA_TYPE_TYPE, mSearchCriteria.typeList);
				mTypeCriteriaView.setOnValueSelectListener(this);
				mTypeCriteriaView.setBackground(R.drawable.listitem_right_bg);
			}
			mCriteriaLL.addView(mTypeCriteriaView);
			break;
		}
		mCriteriaLL.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a search for the criteria shown on the three bars; the result arrives later in
	 * searchResult on the UI thread.
	 */
	public void searchByOption() {
		// Cleared only in searchResult; while set, onItemSelect refuses new choices.
		mIsLoading = true;
		// Tags are set in onCreate and onItemSelect, so once onCreate has run they are never null.
		KeyValue area = (KeyValue) mAreaBar.getTag();
		KeyValue property = (KeyValue) mPropertyBar.getTag();
		KeyValue type = (KeyValue) mTypeBar.getTag();

		// The loading view shows, and the old list and failure image stay hidden until
		// searchResult.
		mLoadingLL.setVisibility(View.VISIBLE);
		mFailureFace.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);

		// The area is sent as its value, while property and type are sent by their names.
		mCurrentTask = new PMAsyncTask(area.value, property.name, type.name);
		try {
			// From Honeycomb on, execute runs tasks one at a time, so the thread pool lets this
			// search run beside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				SDK11.executeOnThreadPool(mCurrentTask);
			else
				mCurrentTask.execute();
		} catch (RejectedExecutionException e) {
		}
	}

	/**
	 * Null means the province's table could not be read and shows the failure image; an empty
	 * list only shows a toast.
	 */
	private void searchResult(ArrayList<PaiMingData> result) {
		// Runs on the UI thread from onPostExecute, and only for a task that was not cancelled.
		mLoadingLL.setVisibility(View.GONE);
		if (result != null) {
			if (result.size() > 0) {
				// A new adapter each time replaces the previous province's list.
				mCollegePMAdapter = new CollegePMAdapter(this, result, true);
				mListView.setAdapter(mCollegePMAdapter);
				mListView.setVisibility(View.VISIBLE);
			} else {
				// The list stays hidden, as searchByOption left it.
				Toast.makeText(this, "没有查询到相应数据。", Toast.LENGTH_SHORT).show();
			}
		} else {
			mFailureFace.setVisibility(View.VISIBLE);
		}
		// Clearing this lets onItemSelect accept choices again.
		mIsLoading = false;
	}

	private class PMAsyncTask extends AsyncTask<Void, Void, ArrayList<PaiMingData>> {
		private String mArea;
		private String mProperty;
		private String mType;

		public PMAsyncTask(String area, String property, String type) {
			mArea = area;
			mProperty = property;
			mType = type;
		}

		@Override
		protected ArrayList<PaiMingData> doInBackground(Void... params) {
			// Runs on a worker thread; searchResult handles the returned list, including an empty
			// list or null.
			return HtmlUnit.getCollegesPMByArea(AreaCollegePMActivity.this, mArea, mProperty, mType);
		}

		@Override
		protected void onPostExecute(ArrayList<PaiMingData> result) {
			super.onPostExecute(result);
			searchResult(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ranking goes along with the school, so CollegeMainActivity needs no lookup of its own.
		PaiMingData data = (PaiMingData) mCollegePMAdapter.getItem(position);
		Intent intent = new Intent(this, CollegeMainActivity.class);
		intent.putExtra("SchoolSubInfo", data.toSchoolSubInfo());
		intent.putExtra("PaiMingData", data);
		startActivity(intent);
	}
}
