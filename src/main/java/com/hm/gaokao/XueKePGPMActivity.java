/*
 * Shows ranked lists of universities for one subject evaluation category at a time, loaded from
 * the text file named by the entry picked in a sliding left menu. addGuideItem fills the menu and
 * starts loading its first real entry. Each search runs SearchXueKePMAsyncTask, whose result goes
 * through searchResult into the list, into mXueKePGTypeList and into a field picker built from
 * mFieldList. Choosing a field in the picker (onItemSelect) swaps the list to that group, and
 * tapping a university opens CollegeMainActivity with its name. mIsLoading lets only one load run
 * at a time: doSearchXueKePM sets it and searchResult clears it.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.GuideItemAdapter;
import com.hm.gaokao.adapter.XueKePGAdapter;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.GuideItem;
import com.hm.gaokao.data.KeyValue;
import com.hm.gaokao.data.SchoolSubInfo;
import com.hm.gaokao.data.XueKePG;
import com.hm.gaokao.data.XueKePGType;
import com.hm.gaokao.logic.HtmlUnit;
import com.hm.gaokao.views.ListItemView;
import com.hm.gaokao.views.SearchBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * 2013年学科评估排名
 */
public class XueKePGPMActivity extends SlidingFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ListItemView.OnValueSelectListener{
	/**
	 * 提示正在加载
	 */
	private LinearLayout mLoadingLL = null;
	/**
	 * Shown only when a load returns null or an empty list, and hidden again at the start of each
	 * search.
	 */
	private ImageView mFailureFace = null;
	
	private CollegeGuideFragment mGuideFragment = null;
    private GuideItemAdapter mGuideItemAdapter = null;
    private ListView mListView = null;
	private TextView mHintTV = null;
	/**
	 * True from doSearchXueKePM until searchResult runs; while it is set, further menu choices
	 * only show a toast and start nothing.
	 */
	private boolean mIsLoading = false;
	private XueKePGAdapter mXueKePGAdapter = null;
	private TextView mNameHintTV = null;
	
	/**
	 * Shows the field of the group now in the list; tapping it opens the field picker.
	 */
	private SearchBar mFieldBar = null;
	/**
	 * Holds the field picker. It is GONE at start, shown by showCriteriaView, and hidden again by
	 * a choice or the back key.
	 */
	private LinearLayout mCriteriaLL = null;
	
	/**
	 * Null until the first picker is built; createCriteriaView replaces it after each successful
	 * load.
	 */
	private ListItemView mCriteriaView = null;
	
	/**
	 * Holds one entry per loaded group, in the same order as mXueKePGTypeList, so a picker
	 * position indexes both lists.
	 */
	private ArrayList<KeyValue> mFieldList = null;
	
	/**
	 * Groups from the last load; null before the first result and after a failed one.
	 */
	private ArrayList<XueKePGType> mXueKePGTypeList = null;
	
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private SearchXueKePMAsyncTask mCurrentTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuekepg);
		setTitle("教育部2013年学科评估排名");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMode(SlidingMenu.LEFT);
		// Opening the menu once counts as having seen the hint image, so the application flag is
		// cleared and later launches skip the image.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				View v = findViewById(R.id.xuekepg_guide_iv);
				if (v.getVisibility() == View.VISIBLE) {
					GaoKaoApplication.getApplication(XueKePGPMActivity.this).setIsShowXueKeGuide(false);
					v.setVisibility(View.GONE);
				}
			}
		});
		setBehindContentView(R.layout.menu_frame);
	     
		// On a fresh start the menu fragment is created; after recreation the fragment manager has
		// restored it, so it is looked up instead of being added twice.
		if (savedInstanceState == null) {
	        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        mGuideFragment = new CollegeGuideFragment();
	        ft.replace(R.id.menu_frame, mGuideFragment);
	        ft.commit();
	    } else {
	        mGuideFragment = (CollegeGuideFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	    }
		// Set in both branches so that taps on a restored fragment also reach this instance.
		mGuideFragment.setOnItemClickListener(new CollegeGuideFragment.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				selectGuideItem(position);
			}
		});
		mGuideFragment.setTitleText("教育部学科评估");
		setSlidingActionBarEnabled(true);
		
		mLoadingLL = (LinearLayout) this.findViewById(R.id.xuekepg_loading_ll);
		ProgressBar pb = (ProgressBar) this.findViewById(R.id.xuekepg_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);

		
		mFailureFace = (ImageView) this.findViewById(R.id.image_failure);
		
		mListView = (ListView) this.findViewById(R.id.xuekepg_listview);
		mListView.setOnItemClickListener(this);
		mHintTV = (TextView) this.findViewById(R.id.xuekepg_hint_tv);
		mNameHintTV = (TextView) this.findViewById(R.id.xuekepg_name_title_tv);
		
		mFieldBar = (SearchBar) this.findViewById(R.id.xuekepg_field_bar);
		mFieldBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCriteriaView();
			}
		});
		
		mCriteriaLL = (LinearLayout) this
				.findViewById(R.id.xuekepg_criteria_ll);
		mCriteriaLL.setVisibility(View.GONE);
		
		// Needs the menu fragment and the loading, list, failure and hint views set up above,
		// because it starts the first search at once.
		this.addGuideItem();
		
		AdViewData.addAdView(R.id.xuekepg_adview, this);
		
		if (GaoKaoApplication.getApplication(this).isShowXueKeGuide()) {
			findViewById(R.id.xuekepg_guide_iv).setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void onClick(View view) {
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the sliding menu instead of navigating up.
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
        	showMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open field picker; only when the picker is hidden does the key
			// reach the default handling.
			if (mCriteriaLL.getVisibility() == View.VISIBLE) {
				mCriteriaLL.setVisibility(View.GONE);
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Rebuilds the picker from mFieldList and drops any earlier one; it does nothing while
	 * mFieldList is null, as before the first successful load.
	 */
	private void createCriteriaView() {
		if (mFieldList != null) {
			mCriteriaLL.removeAllViews();
			mCriteriaView = new ListItemView(this, 0, mFieldList);
			mCriteriaView.setOnValueSelectListener(this);
			mCriteriaView.setBackground(R.drawable.listitem_right_bg);
			mCriteriaLL.addView(mCriteriaView);
		}
	}
	
	/**
	 * The picker is built on first use; later loads rebuild it in searchResult.
	 */
	private void showCriteriaView() {
		if (mCriteriaView == null) {
			createCriteriaView();
		}
		mCriteriaLL.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Header entries have a null file name and the true flag, while real entries carry the file to
	 * load. The first engineering entry is kept in fitem so it can also be loaded as the default
	 * view.
	 */
	private void addGuideItem() {
		ArrayList<GuideItem> itemList = new ArrayList<GuideItem>();
		itemList.add(new GuideItem("2013年自然科学评估", null, true));
		GuideItem fitem = new GuideItem("工学学科排名", "xueke_gongxue.txt", false);
		itemList.add(fitem);
		itemList.add(new GuideItem("理学学科排名", "xueke_lixue.txt", false));
		itemList.add(new GuideItem("医学学科排名", "xueke_yixue.txt", false));
		itemList.add(new GuideItem("农学学科排名", "xueke_nongxue.txt", false));

		itemList.add(new GuideItem("2013年社会科学评估", null, true));
		itemList.add(new GuideItem("人文社会学科排名", "xueke_renshe.txt", false));
		itemList.add(new GuideItem("管理学科排名", "xueke_guanli.txt", false));
		itemList.add(new GuideItem("艺术学科排名", "xueke_yishu.txt", false));

		mGuideItemAdapter = new GuideItemAdapter(this, itemList);
		mGuideFragment.setAdapter(mGuideItemAdapter);
		
		doSearchXueKePM(fitem);
		
	}
	
	/**
	 * index is the adapter position with headers counted. The menu closes before loading, so the
	 * list area with its loading indicator is visible.
	 */
	private void selectGuideItem(int index) {
		GuideItem item = (GuideItem)mGuideItemAdapter.getItem(index);

		toggle();
		doSearchXueKePM(item);
	}
	
	/**
	 * Runs on the UI thread through onPostExecute. With three groups, the first is shown and the
	 * rebuilt picker offers all three; a null or empty result shows the failure image instead.
	 * mIsLoading is cleared in either case.
	 */
	private void searchResult(ArrayList<XueKePGType> result) {
		mLoadingLL.setVisibility(View.GONE);
		mXueKePGTypeList = result;
		if (result != null && result.size() > 0) {
			
			XueKePGType pg = result.get(0);
			setXueKePGType(pg);
			
			createCriteriaView();
			mListView.setVisibility(View.VISIBLE);
		} else {
			mFailureFace.setVisibility(View.VISIBLE);
		}
		mIsLoading = false;
	}

	/**
	 * Hides the list and failure image and shows the loading view before the task starts, so an
	 * old list never appears under the new title.
	 */
	private void doSearchXueKePM(GuideItem guide) {
		if (mIsLoading) {
			Toast.makeText(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT).show();
			return;
		}
		mIsLoading = true;
		mLoadingLL.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);;
		mFailureFace.setVisibility(View.GONE);
		mHintTV.setText(guide.name );
		
		executeSearchXueKePMAsyncTask(guide.url);
	}
	
	/**
	 * From Honeycomb on, the task is handed to a thread pool through SDK11; earlier versions use
	 * execute(). If a RejectedExecutionException occurs, the empty catch drops it and the task
	 * does not run.
	 */
	private void executeSearchXueKePMAsyncTask(String url) {
		mCurrentTask = new SearchXueKePMAsyncTask(url);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				SDK11.executeOnThreadPool(mCurrentTask);
			} else {
				mCurrentTask.execute();
			}
		} catch (RejectedExecutionException e) {
		}		
	}
	    
	/**
	 * Only a task in the RUNNING state is cancelled, with interruption allowed, before the
	 * activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (mCurrentTask != null) {
			if (mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
				mCurrentTask.cancel(true);
			}
		}		
		super.onDestroy();
	}
	
	/**
	 * Shows one group. The header counts its universities, so a list of 40 gives "(40所)"; the list
	 * gets a new adapter, and the field bar shows the group's field.
	 */
	private void setXueKePGType(XueKePGType pg) {
		mNameHintTV.setText("大学名称  (" + pg.list.size() + "所)");
		mXueKePGAdapter = new XueKePGAdapter(this, pg.list);
		mListView.setAdapter(mXueKePGAdapter);
		mFieldBar.setText(pg.field);
	}
	
	private class SearchXueKePMAsyncTask extends AsyncTask<Void, Void, ArrayList<XueKePGType>> {
		private String mFileName = null;
		public SearchXueKePMAsyncTask(String fileName) {
			mFileName = fileName;
		}
		@Override
		protected ArrayList<XueKePGType> doInBackground(Void... params) {
			ArrayList<XueKePGType> list = HtmlUnit.getXueKePGList(XueKePGPMActivity.this, mFileName);
			// A file that cannot be read gives null, which searchResult shows as a failure.
			if (list == null) {
				return null;
			}
			// Filled on the background thread and set once full, so a picker built meanwhile never
			// reads a half-filled list. AsyncTask makes the write visible to onPostExecute, where
			// the picker is rebuilt from it.
			ArrayList<KeyValue> fieldList = new ArrayList<KeyValue>();
			for (XueKePGType pg : list) {
				KeyValue kv = new KeyValue();
				kv.key = "";
				kv.name = pg.field;
				kv.value = "";
				fieldList.add(kv);
			}
			mFieldList = fieldList;
			return list;
		}

	    @Override
	    protected void onPostExecute(ArrayList<XueKePGType> result) {
	        super.onPostExecute(result);
	        
	        searchResult(result);
	    }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the university name is passed on, wrapped in a SchoolSubInfo under the key
		// "SchoolSubInfo".
		XueKePG data = (XueKePG)mXueKePGAdapter.getItem(position);
		SchoolSubInfo info = new SchoolSubInfo();
		info.name = data.name;
		Intent intent = new Intent(this, CollegeMainActivity.class);
		intent.putExtra("SchoolSubInfo", info);
		startActivity(intent);
	}
	@Override
	public boolean onItemSelect(int type, int position, KeyValue kv) {
		boolean result = false;
		if (mXueKePGTypeList != null) {
			XueKePGType pg = mXueKePGTypeList.get(position);
			setXueKePGType(pg);
			mCriteriaLL.setVisibility(View.GONE);
			result = true;
		}
		return result;
	}
	
}
