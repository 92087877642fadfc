/*
 * Shows one subject category ranking of universities at a time, each read from the text file named
 * by the entry picked in a sliding left menu. addGuideItem fills the menu and loads its first real
 * entry. doSearchXueKePM starts SearchXueKePMAsyncTask, whose result reaches searchResult on the
 * UI thread and fills the list. Tapping a university opens CollegeMainActivity with its name.
 * mIsLoading lets only one load run at a time: it is set when a search starts and cleared in
 * searchResult.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.hm.gaokao.adapter.XueKePMAdapter;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.GuideItem;
import com.hm.gaokao.data.SchoolSubInfo;
import com.hm.gaokao.data.XueKePMData;
import com.hm.gaokao.logic.HtmlUnit;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * 武书连2013年学科门类排名
 */
public class XueKePMActivity extends SlidingFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * 提示正在加载
	 */
	private LinearLayout mLoadingLL = null;
	/**
	 * Shown only when a load returns null; an empty list is still shown as a list, with a count of
	 * zero.
	 */
	private ImageView mFailureFace = null;
	
	private CollegeGuideFragment mGuideFragment = null;
    private GuideItemAdapter mGuideItemAdapter = null;
    private ListView mListView = null;
	private TextView mHintTV = null;
	/**
	 * While this is true, menu choices show a toast and start no load.
	 */
	private boolean mIsLoading = false;
	private XueKePMAdapter mXueKePMAdapter = null;
	private TextView mNameHintTV = null;
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private SearchXueKePMAsyncTask mCurrentTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xueke);
		setTitle("武书连2013年学科门类排名");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMode(SlidingMenu.LEFT);
		// Opening the menu once clears the application flag, so the hint image is not shown on
		// later launches.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				View v = findViewById(R.id.xueke_guide_iv);
				if (v.getVisibility() == View.VISIBLE) {
					GaoKaoApplication.getApplication(XueKePMActivity.this).setIsShowWuXueKeGuide(false);
					v.setVisibility(View.GONE);
				}
			}
		});
		setBehindContentView(R.layout.menu_frame);
	     
		// After recreation the restored fragment is looked up rather than added a second time.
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
		
		setSlidingActionBarEnabled(true);
		
		mLoadingLL = (LinearLayout) this
				.findViewById(R.id.xueke_loading_ll);
		ProgressBar pb = (ProgressBar)this.findViewById(R.id.xueke_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);

		
		mFailureFace = (ImageView) this.findViewById(R.id.image_failure);
		
		mListView = (ListView) this.findViewById(R.id.xueke_listview);
		mListView.setOnItemClickListener(this);
		mHintTV = (TextView) this.findViewById(R.id.xueke_hint_tv);
		mNameHintTV = (TextView) this.findViewById(R.id.kexue_name_title_tv);
		
		// Runs after the views above are found, because it starts the first search at once.
		this.addGuideItem();
		
		mGuideFragment.setTitleText("学科门类");
		
		AdViewData.addAdView(R.id.xueke_adview, this);
		
		if (GaoKaoApplication.getApplication(this).isShowWuXueKeGuide()) {
			findViewById(R.id.xueke_guide_iv).setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void onClick(View view) {
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the sliding menu instead of navigating up.
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
        	showMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Header entries have a null file and the true flag. The engineering entry is created first so
	 * it can both be listed after the first header and be loaded as the default.
	 */
	private void addGuideItem() {
		ArrayList<GuideItem> itemList = new ArrayList<GuideItem>();
		GuideItem fitem = new GuideItem("工学排名", "gongxue.txt", false);

		itemList.add(new GuideItem("2013中国大学自然科学排名", null, true));
		itemList.add(fitem);
		itemList.add(new GuideItem("理学排名", "lixue.txt", false));
		itemList.add(new GuideItem("医学排名", "yixue.txt", false));
		
		itemList.add(new GuideItem("2013中国大学社会科学排名", null, true));
		itemList.add(new GuideItem("哲学排名", "zhexue.txt", false));
		itemList.add(new GuideItem("经济学排名", "jingji.txt", false));
		itemList.add(new GuideItem("法学排名", "faxue.txt", false));
		itemList.add(new GuideItem("教育学排名", "jiaoyu.txt", false));
		itemList.add(new GuideItem("文学排名", "wenxue.txt", false));
		itemList.add(new GuideItem("历史学排名", "lishi.txt", false));
		itemList.add(new GuideItem("管理学排名", "guanli.txt", false));
		itemList.add(new GuideItem("艺术学排名", "yishu.txt", false));


		mGuideItemAdapter = new GuideItemAdapter(this, itemList);
		mGuideFragment.setAdapter(mGuideItemAdapter);
		
		doSearchXueKePM(fitem);
		
	}
	
	/**
	 * index counts headers too, matching the adapter positions. The menu closes before the load
	 * starts.
	 */
	private void selectGuideItem(int index) {
		GuideItem item = (GuideItem) mGuideItemAdapter.getItem(index);

		toggle();
		doSearchXueKePM(item);
	}

	/**
	 * Called from onPostExecute on the UI thread. A list of 25 sets the header to "大学名称  (25所)",
	 * while null shows the failure image. mIsLoading is cleared either way.
	 */
	private void searchResult(ArrayList<XueKePMData> result) {
		mLoadingLL.setVisibility(View.GONE);
		if (result != null) {
			mNameHintTV.setText("大学名称  (" + result.size() + "所)");
			mXueKePMAdapter = new XueKePMAdapter(this, result);
			mListView.setAdapter(mXueKePMAdapter);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mFailureFace.setVisibility(View.VISIBLE);
		}
		mIsLoading = false;
				
	}

	/**
	 * Resets the header to the bare label and hides the old list before loading, so the count of a
	 * previous category is never shown. The hint gets the category name followed by a fixed note.
	 */
	private void doSearchXueKePM(GuideItem guide) {
		if (mIsLoading) {
			Toast.makeText(this, "正在搜索，请稍后...", Toast.LENGTH_SHORT).show();
			return;
		}
		mIsLoading = true;
		mNameHintTV.setText("大学名称");
		mLoadingLL.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);;
		mFailureFace.setVisibility(View.GONE);
		mHintTV.setText(guide.name + "A以下排名不分前后" );
		
		// From Honeycomb on, the task runs on a thread pool through SDK11, and on earlier versions
		// with execute(). A rejected task is dropped by the empty catch.
		mCurrentTask = 
			new SearchXueKePMAsyncTask(guide.url);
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
		// Only a task in the RUNNING state is cancelled, with interruption allowed.
		if (mCurrentTask != null) {
			if (mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
				mCurrentTask.cancel(true);
			}
		}
		super.onDestroy();
	}
	
	private class SearchXueKePMAsyncTask extends AsyncTask<Void, Void, ArrayList<XueKePMData>> {
		private String mFileName = null;
		public SearchXueKePMAsyncTask(String fileName) {
			mFileName = fileName;
		}
		@Override
		protected ArrayList<XueKePMData> doInBackground(Void... params) {
			// Returns whatever HtmlUnit yields for the file; searchResult treats null as a
			// failure.
			return HtmlUnit.getXueKePMList(XueKePMActivity.this, mFileName);
		}

	    @Override
	    protected void onPostExecute(ArrayList<XueKePMData> result) {
	        super.onPostExecute(result);
	        
	        searchResult(result);
	    }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the university name is passed on, wrapped in a SchoolSubInfo under the key
		// "SchoolSubInfo".
		XueKePMData data = (XueKePMData)mXueKePMAdapter.getItem(position);
		SchoolSubInfo info = new SchoolSubInfo();
		info.name = data.name;
		Intent intent = new Intent(this, CollegeMainActivity.class);
		intent.putExtra("SchoolSubInfo", info);
		startActivity(intent);
	}
	
}
