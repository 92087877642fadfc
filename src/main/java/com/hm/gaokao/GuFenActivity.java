/*
 * Lets the user pick an area, a year and a subject category, enter a three-digit score, and get a
 * paged list of results fetched off the UI thread. onCreate loads the criteria lists and seeds
 * each SearchBar with a default KeyValue kept in its tag. Tapping a bar opens a ListItemView
 * picker in mCriteriaLL, and onItemSelect writes the choice back into that tag. The action-bar
 * search button calls searchByOption, which checks the score, builds a URL from the three tags and
 * starts GuFenAsyncTask. searchResult then either replaces the list adapter (mIsGetNew true) or
 * appends a page loaded by pulling from the end. While mIsLoading is set, new searches, page loads
 * and criteria picks are refused.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.GuFenAdapter;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.GFSearchCriteria;
import com.hm.gaokao.data.GuFenData;
import com.hm.gaokao.data.GuFenSearchData;
import com.hm.gaokao.data.KeyValue;
import com.hm.gaokao.logic.HtmlMgr;
import com.hm.gaokao.logic.HtmlUnit;
import com.hm.gaokao.views.ListItemView;
import com.hm.gaokao.views.SearchBar;

import java.util.concurrent.RejectedExecutionException;

/**估分选大学
 *
 */
public class GuFenActivity extends SherlockActivity implements ListItemView.OnValueSelectListener, 
		OnItemClickListener, OnRefreshListener<ListView> {
	
    /**
     * Progress panel shown while a fresh search runs and hidden again when its result arrives.
     */
    private LinearLayout mLoadingLL = null;
    //加载失败
    private ImageView mFailureFace = null;
	
	// 地区
	private SearchBar mAreaBar = null;
	// 科别
	private SearchBar mMajorBar = null;
	// 年份
	private SearchBar mYearBar = null;
	
	/**
	 * Holds the one criteria picker that is open at a time, and is hidden when none is open.
	 */
	private LinearLayout mCriteriaLL = null;
	/**
	 * Stays null when HtmlUnit has no criteria, in which case onCreate shows the failure face and
	 * skips the rest of its setup.
	 */
	private GFSearchCriteria mSearchCriteria = null;
	
	/**
	 * The pickers are built the first time they are opened and then reused, so each one keeps its
	 * own selection state between openings.
	 */
	private ListItemView mAreaCriteriaView = null;
	private ListItemView mKebieCriteriaView = null;
	private ListItemView mYearCriteriaView = null;
	
	private PullToRefreshListView mListView = null;
	
	/**
	 * These values are also the type handed to each ListItemView, and they come back in
	 * onItemSelect to say which bar to update.
	 */
	private static final int CRITERIA_TYPE_AREA = 0;
	private static final int CRITERIA_TYPE_YEAR = 1;
	private static final int CRITERIA_TYPE_KEBIE = 2;
	private int mCriteriaType = CRITERIA_TYPE_AREA;
	
	private GuFenAdapter mGuFenAdapter = null;
	
	private boolean mIsLoading = false;
	/**
	 * True for a new search, which replaces the list; false for a next-page load, which appends to
	 * the current adapter.
	 */
	private boolean mIsGetNew = false;
	
	private EditText mPointET = null;
	
	/**
	 * Set from a response's non-empty nextUrl and read by onRefresh to fetch the following page.
	 */
	private String mNextPageUrl = null;
	private TextView mHintTV = null;
	
	/**
	 * Position of the app's stored area in areaList, used both for the bar's first text and for
	 * the area picker's first selection.
	 */
	private int mAreaStartIndex = 0;
	
	/**
	 * Kept so that onDestroy can cancel a fetch that is still running.
	 */
	private GuFenAsyncTask mCurrentTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("估分选大学");
		setContentView(R.layout.gufeng);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mSearchCriteria = HtmlUnit.getGFSearchCriteria();
		
		mLoadingLL = (LinearLayout)findViewById(R.id.gufen_loading_ll);
    	mLoadingLL.setVisibility(View.GONE);
    	ProgressBar pb = (ProgressBar)findViewById(R.id.gufen_loading_pb);
    	Drawable draw = this.getResources().getDrawable(R.drawable.progressbar_loading);
    	pb.setIndeterminateDrawable(draw);
    	pb.setIndeterminate(true);
    	
    	mFailureFace = (ImageView)findViewById(R.id.image_failure);
		
		mCriteriaLL = (LinearLayout)findViewById(R.id.gufen_criteria_ll);
		
		if (mSearchCriteria == null) {
			mLoadingLL.setVisibility(View.GONE);
			mFailureFace.setVisibility(View.VISIBLE);
			return;
		}
		
		mAreaBar = (SearchBar)findViewById(R.id.gufen_area_bar);
		if (mSearchCriteria.areaList != null) {
			String area = GaoKaoApplication.getApplication(this).getArea();
			// The index returned here is used directly with get(), so it must fall inside
			// areaList.
			mAreaStartIndex = HtmlUnit.getAreaIndex(mSearchCriteria.areaList, area);
			KeyValue kv = mSearchCriteria.areaList.get(mAreaStartIndex);
			mAreaBar.setText(kv.name);
			mAreaBar.setTag(kv);
		}
		mAreaBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCriteriaType = CRITERIA_TYPE_AREA;
				showCriteriaView(mCriteriaType);
			}
		});
		
		mYearBar = (SearchBar)findViewById(R.id.gufen_year_bar);
		if (mSearchCriteria.yearList != null) {
			// The first year and the first category entry serve as the defaults until the user
			// picks others.
			KeyValue kv = mSearchCriteria.yearList.get(0);
			mYearBar.setText(kv.name);
			mYearBar.setTag(kv);
		}
		mYearBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCriteriaType = CRITERIA_TYPE_YEAR;
				showCriteriaView(mCriteriaType);
			}
		});
		
		mMajorBar = (SearchBar)findViewById(R.id.gufen_major_bar);
		if (mSearchCriteria.kebieList != null) {
			KeyValue kv = mSearchCriteria.kebieList.get(0);
			mMajorBar.setText(kv.name);
			mMajorBar.setTag(kv);
		}
		mMajorBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCriteriaType = CRITERIA_TYPE_KEBIE;
				showCriteriaView(mCriteriaType);
			}
		});
		
		mHintTV = (TextView)findViewById(R.id.gufen_hint_tv);
		
		mListView = (PullToRefreshListView)findViewById(R.id.gufen_listview);
		mListView.setOnRefreshListener(this);
		// Pull-to-load stays off until a result reports that a next page exists.
		mListView.setMode(Mode.DISABLED);
		mListView.setLongClickable(true);
		mListView.setOnItemClickListener(this);
		
		mIsGetNew = true;
		
		mCriteriaLL.setVisibility(View.GONE);
		
		AdViewData.addAdView(R.id.gufen_adview,this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.searchedit_title, null);
		ImageView search_iv = (ImageView)v.findViewById(R.id.searchedit_title_iv);
		search_iv.setClickable(true);
		search_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSearchBtn(v, false);
			}
		});
		search_iv.setLongClickable(true);
		search_iv.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				clickSearchBtn(v, true);
				return true;
			}
		});
		mPointET = (EditText)v.findViewById(R.id.searchedit_title_et);

		// The score box and the search icon sit in the action bar as the action view of one menu
		// item.
		menu.add("刷新").setActionView(v).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
	
	/**
	 * A long press only shows a "搜索" toast placed near the icon; a normal tap runs the search.
	 */
	private void clickSearchBtn(View v, boolean isLong) {
		if (isLong) {
			Toast toast = Toast.makeText(this.getApplicationContext(), "搜索", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.RIGHT, v.getWidth(), v.getHeight());
			toast.show();
		} else {
			searchByOption();
		}
	}

	@Override
	public boolean onItemSelect(int type, int index, KeyValue kv) {
		if (mIsLoading) {
			Toast.makeText(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT).show();
			return false;
		}
		switch (type) {
		case CRITERIA_TYPE_AREA:
			mAreaBar.setText(kv.name);
			mAreaBar.setTag(kv);
			mCriteriaLL.removeAllViews();
			mCriteriaLL.setVisibility(View.GONE);
			break;
		case CRITERIA_TYPE_KEBIE:
			mMajorBar.setText(kv.name);
			mMajorBar.setTag(kv);
			mCriteriaLL.removeAllViews();
			mCriteriaLL.setVisibility(View.GONE);
			break;
		case CRITERIA_TYPE_YEAR:
			mYearBar.setText(kv.name);
			mYearBar.setTag(kv);
			mCriteriaLL.removeAllViews();
			mCriteriaLL.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Accepts exactly three digits: "550" passes, while "55" or "5a0" fail with a toast.
	 */
	private boolean checkScore(String score) {
		if (TextUtils.isEmpty(score)) {
			Toast.makeText(this, "请输入分数。", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (score.length() != 3) {
			Toast.makeText(this, "请输入3位数字。", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!TextUtils.isDigitsOnly(score)) {
			Toast.makeText(this, "请输入3位数字。", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private void searchByOption() {
		if (mIsLoading) {
			Toast.makeText(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT).show();
			return;
		}
		
		GaoKaoApplication.hideInput(this);
		
		// The text is trimmed first, so " 550 " still passes the length check.
		String score = mPointET.getText().toString();
		score = score.trim();
		if (checkScore(score)) {
			mIsGetNew = true;
			//正在搜索
			mIsLoading = true;
			mLoadingLL.setVisibility(View.VISIBLE);
			mFailureFace.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mHintTV.setBackgroundColor(getResources().getColor(R.color.main_blue));
			mHintTV.setTextColor(getResources().getColor(R.color.white));
			mHintTV.setGravity(Gravity.LEFT);
			
			// The tags hold the KeyValue that is currently chosen for each bar, set either in
			// onCreate or in onItemSelect.
			KeyValue area = (KeyValue)mAreaBar.getTag();
			KeyValue year = (KeyValue)mYearBar.getTag();
			KeyValue major = (KeyValue)mMajorBar.getTag();
			String url = HtmlUnit.createGuFenUrl(area, year, major, score);
			// The hint reads as area, year and category names followed by the score and "±15分",
			// for example "…550±15分".
			mHintTV.setText("估分参考：" + area.name + year.name + major.name + score + "±15分");
			executeGuFenAsyncTask(url);
		}
	}
	
	/**
	 * On Honeycomb and later the task runs through the SDK11 thread-pool helper, and earlier
	 * releases use plain execute. A RejectedExecutionException is caught with no further action,
	 * so no result callback follows in that case.
	 */
	private void executeGuFenAsyncTask(String url) {
		mCurrentTask = new GuFenAsyncTask(url);
		try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                SDK11.executeOnThreadPool(mCurrentTask);
            } else {
            	mCurrentTask.execute();
            }
        } catch (RejectedExecutionException e) {
        	
        }
	}

	@Override
	protected void onDestroy() {
		// Only a task that is still running is cancelled. AsyncTask then skips onPostExecute, so
		// searchResult does not touch views of a destroyed activity.
		if (mCurrentTask != null) {
			if (mCurrentTask.getStatus() == Status.RUNNING) {
				mCurrentTask.cancel(true);
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open picker, and only leaves the screen when no picker is
			// showing.
			if (mCriteriaLL.getVisibility() == View.VISIBLE) {
				mCriteriaLL.setVisibility(View.GONE);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empties the container, builds the requested picker on first use if its list exists, then
	 * shows it. Only the area picker is given a starting selection, and each picker gets its own
	 * background drawable.
	 */
	private void showCriteriaView(int index) {
		switch (index) {
		case CRITERIA_TYPE_AREA:
			mCriteriaLL.removeAllViews();
			if (mAreaCriteriaView == null) {
				if (mSearchCriteria.areaList != null) {
					mAreaCriteriaView = new ListItemView(this, CRITERIA_TYPE_AREA, 
							mSearchCriteria.areaList);
					mAreaCriteriaView.setOnValueSelectListener(this);
					mAreaCriteriaView.setBackground(R.drawable.listitem_left_bg);
					mAreaCriteriaView.setSelectIndex(mAreaStartIndex);
				}
			}
			if (mAreaCriteriaView != null) {
				mCriteriaLL.addView(mAreaCriteriaView);
				mCriteriaLL.setVisibility(View.VISIBLE);
			}
			break;
		case CRITERIA_TYPE_KEBIE:
			mCriteriaLL.removeAllViews();
			if (mKebieCriteriaView == null) {
				if (mSearchCriteria.kebieList != null) {
					mKebieCriteriaView = new ListItemView(this, CRITERIA_TYPE_KEBIE, 
							mSearchCriteria.kebieList);
					mKebieCriteriaView.setOnValueSelectListener(this);
					mKebieCriteriaView.setBackground(R.drawable.listitem_right_bg);
				}
			}
			if (mKebieCriteriaView != null) {
				mCriteriaLL.addView(mKebieCriteriaView);
				mCriteriaLL.setVisibility(View.VISIBLE);
			}
			break;
		case CRITERIA_TYPE_YEAR:
			mCriteriaLL.removeAllViews();
			if (mYearCriteriaView == null) {
				if (mSearchCriteria.yearList != null) {
					mYearCriteriaView = new ListItemView(this, CRITERIA_TYPE_YEAR, 
							mSearchCriteria.yearList);
					mYearCriteriaView.setOnValueSelectListener(this);
					mYearCriteriaView.setBackground(R.drawable.listitem_mid_bg);
				}
			}
			if (mYearCriteriaView != null) {
				mCriteriaLL.addView(mYearCriteriaView);
				mCriteriaLL.setVisibility(View.VISIBLE);
			} 
			break;
		default:
			break;
		}
	}
	
	private class GuFenAsyncTask extends AsyncTask<Void, Void, GuFenSearchData> {

		private String mUrl = "";
		
		public GuFenAsyncTask(String url) {
			mUrl = url;
		}
		
		@Override
		protected GuFenSearchData doInBackground(Void... params) {
			// A null result is retried once. If both attempts return null, searchResult gets null
			// and reports a failure.
			GuFenSearchData data = HtmlMgr.getInstance().searchGuFenData(mUrl);
			if (data == null) {
				data = HtmlMgr.getInstance().searchGuFenData(mUrl);
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(GuFenSearchData result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, where searchResult can update views.
			searchResult(result);
		}
		
	}
	
	private void searchResult(GuFenSearchData result) {
		mLoadingLL.setVisibility(View.GONE);
		
		// Only a next-page load started from the pull gesture has a refresh indicator that needs
		// closing.
		if(!mIsGetNew)
			mListView.onRefreshComplete();
		
		if (result != null) {
			// A non-empty page is shown. An empty page only gives a toast when appending, and it
			// also sets the no-data hint on a new search.
			if (result.list.size()>0){
				LoadingLayout loading = mListView.getFooterLoadingView();
				if (mIsGetNew) {
					mGuFenAdapter = new GuFenAdapter(this, result.list);
					mListView.setAdapter(mGuFenAdapter);
				} else {
					mGuFenAdapter.getList().addAll(result.list);
					mGuFenAdapter.notifyDataSetChanged();
				}
				// A non-empty nextUrl turns on pulling from the end and shows the footer;
				// otherwise paging is turned off and the footer is hidden.
				if (result.nextUrl != null && !result.nextUrl.equals("")) {
					mListView.setMode(Mode.PULL_FROM_END);
					if (loading != null) {
						loading.showInvisibleViews();
					}
					mNextPageUrl = result.nextUrl;
				} else {
					mListView.setMode(Mode.DISABLED);
					if (loading != null) {
						loading.hideAllViews();
					}
				}
				mListView.setVisibility(View.VISIBLE);
			} else {
				if(mIsGetNew)
					setHintTVFail(getString(R.string.searchnodata));
				Toast.makeText(this, "没有查询到数据。", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "查询失败，请重试。", Toast.LENGTH_SHORT).show();
			if (mIsGetNew) {
				setHintTVFail("查询失败，请重试");
				mFailureFace.setVisibility(View.VISIBLE);
			}
		}
		
		// Cleared on every path, so the next search, page load or criteria pick is accepted.
		mIsLoading = false;
	}

	private void setHintTVFail(String text) {
		if (mHintTV != null) {
			mHintTV.setText(text);
			mHintTV.setGravity(Gravity.CENTER);
			mHintTV.setBackgroundColor(getResources().getColor(R.color.transparent));
			mHintTV.setTextColor(getResources().getColor(R.color.dark_blue));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list puts a header row before the data, so the first data row
		// arrives as position 1, hence the minus one.
		GuFenData data = (GuFenData)mGuFenAdapter.getItem(position-1);
		Intent intent = new Intent(this, CollegeMainActivity.class);
		intent.putExtra("SchoolSubInfo", data.toSchoolSubInfo());
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!mIsLoading) {
			if (mNextPageUrl != null) {
				mIsGetNew = false;
				mIsLoading = true;
				executeGuFenAsyncTask(mNextPageUrl);
			}
		}
	}

}
