/*
 * Shows one college's detail screen. onCreate reads a SchoolSubInfo and an optional PaiMingData
 * from the launching Intent, fills the header (name, 985/211 tags, type, ranking, collect state)
 * and starts CollegeMainAsyncTask. The task fetches the college page off the UI thread, first
 * finding the school URL by a name search when the Intent gave none. onPostExecute passes the
 * result to searchResult, which fills the content views and builds the sliding-menu guide list.
 * Guide taps come back through selectGuideItem, which relies on the item order set in
 * addGuideItem. mSubInfo is shared state: the task may replace it, and collectCollege and
 * showAreapoint read it later.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.GuideItemAdapter;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.CollegeMainData;
import com.hm.gaokao.data.CollegeSearchData;
import com.hm.gaokao.data.GuideItem;
import com.hm.gaokao.data.PaiMingData;
import com.hm.gaokao.data.SchoolCollectInfo;
import com.hm.gaokao.data.SchoolSubInfo;
import com.hm.gaokao.logic.HtmlMgr;
import com.hm.gaokao.logic.HtmlUnit;
import com.hm.gaokao.provider.DataManager;
import com.hm.gaokao.views.NetImageView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class CollegeMainActivity extends SlidingFragmentActivity implements View.OnClickListener {
	/**
	 * The college shown. It comes from the Intent and may be swapped by the background task for
	 * the first search hit whose name matches exactly.
	 */
	private SchoolSubInfo mSubInfo = null;
	/**
	 * Ranking data, taken from the Intent or found locally by area and name; null when neither has
	 * it.
	 */
	private PaiMingData mPaiMingData = null;
	private LinearLayout mLoadingLL = null;
	private ImageView mFailureFace = null;
	private LinearLayout mContentLL = null;	
	private CollegeGuideFragment mGuideFragment = null;
	private GuideItemAdapter mGuideItemAdapter = null;
	/**
	 * Kept so onDestroy can cancel a fetch that is still running.
	 */
	private CollegeMainAsyncTask mCurrentTask = null;
	private LinearLayout mCollectLL = null;
	/**
	 * Its tag holds the saved SchoolCollectInfo while the college is collected and null otherwise;
	 * collectCollege uses the tag as the collected flag.
	 */
	private TextView mCollectTV = null;
	private ImageView mCollectIV = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collegemain);
		setTitle("院校信息");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setMode(SlidingMenu.LEFT);
        // The first time the menu is opened, the guide overlay is hidden and the app-wide flag is
        // cleared, so onCreate stops showing the overlay on later visits.
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				View guide = findViewById(R.id.collegemain_guide_iv);
				if( guide.getVisibility() == View.VISIBLE ) {
					GaoKaoApplication.getApplication(CollegeMainActivity.this).setIsShowCollegeMainGuide(false);
					guide.setVisibility(View.GONE);
				}
			}
		});
		setBehindContentView(R.layout.menu_frame);
		// A fresh start creates the guide fragment. After recreation the FragmentManager has
		// already restored it into menu_frame, so it is looked up instead of adding a second copy.
		// The item listener is set in both cases.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mGuideFragment = new CollegeGuideFragment();
			t.replace(R.id.menu_frame, mGuideFragment);
			t.commit();
		} else {
			mGuideFragment = (CollegeGuideFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		mGuideFragment.setOnItemClickListener(new CollegeGuideFragment.ItemClickListener(){
			@Override
			public void onItemClick(int item) {
				selectGuideItem(item);
			}
		});

		setSlidingActionBarEnabled(true);
		
		mSubInfo = (SchoolSubInfo)getIntent().getSerializableExtra("SchoolSubInfo");
		
		mLoadingLL = (LinearLayout)findViewById(R.id.collegemain_loading_ll);
		ProgressBar pb = (ProgressBar)findViewById(R.id.collegemain_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);		
		pb.setIndeterminateDrawable(draw);		
        pb.setIndeterminate(true); // 也可在xml中进行改变		
		mFailureFace = (ImageView)findViewById(R.id.image_failure);
		mContentLL = (LinearLayout)findViewById(R.id.collegemain_content_ll);
		// Content stays hidden until searchResult gets data; INVISIBLE keeps its layout space.
		mContentLL.setVisibility(View.INVISIBLE);		
		((Button)findViewById(R.id.collegemain_areapoint_btn)).setOnClickListener(this);
		((Button)findViewById(R.id.collegemain_majorpoint_btn)).setOnClickListener(this);
		((ImageView)findViewById(R.id.collegemain_more_iv)).setOnClickListener(this);
		mCollectLL = (LinearLayout)findViewById(R.id.collegemain_collect_ll);
		// The collect row becomes visible only in searchResult on success, so collectCollege
		// cannot run before mSubInfo and the page are loaded.
		mCollectLL.setVisibility(View.INVISIBLE);
		mCollectLL.setOnClickListener(this);
		mCollectIV = (ImageView)findViewById(R.id.collegemain_collect_iv); 
		mCollectTV = (TextView)findViewById(R.id.collegemain_collect_tv);
		
		if (mSubInfo != null) {
			// An existing collect record is looked up by college name; if there is one, it goes
			// into the tag and the icon shows the pressed state.
			SchoolCollectInfo collect = DataManager.getInstance(this).getSchoolCollect(mSubInfo.name);
			if( collect != null) {
				mCollectTV.setTag(collect);
				mCollectTV.setText("已收藏");
				mCollectIV.setImageResource(R.drawable.laud_press_down);
			} else {
				mCollectTV.setText("点击收藏");
				mCollectIV.setImageResource(R.drawable.laud);
			}
			((TextView)findViewById(R.id.collegemain_name_tv)).setText(mSubInfo.name);
			if (mSubInfo.is985) {
				((TextView)findViewById(R.id.collegemain_985_tv)).setVisibility(View.VISIBLE);
			}
			if (mSubInfo.is211) {
				((TextView)findViewById(R.id.collegemain_211_tv)).setVisibility(View.VISIBLE);
			}
			showEducation();
			((ImageView)findViewById(R.id.collegemain_pm_iv)).setOnClickListener(this);
			TextView pm_tv = (TextView)findViewById(R.id.collegemain_pm_tv);
			// A caller such as CollegePMActivity may pass the ranking directly. Otherwise it is
			// looked up by area and name, but only when an area is known.
			mPaiMingData = (PaiMingData)getIntent().getSerializableExtra("PaiMingData");
			if( mPaiMingData == null && !TextUtils.isEmpty(mSubInfo.area)) {
				mPaiMingData = HtmlUnit.getCollegesPMByName(this, mSubInfo.area, mSubInfo.name);
			}
			// The ranking text comes from the first source that has it: the ranking data, then the
			// saved collect record, then dashes for both values.
			if( mPaiMingData != null) {
				pm_tv.setText("全国：" + mPaiMingData.pm + "    " + mPaiMingData.area + "：" + mPaiMingData.areapm);
			} else if ( collect != null ) {
				pm_tv.setText("全国：" + collect.pm + "    " + collect.area + "：" + collect.areapm);
			} else {
				pm_tv.setText("全国：—" + "    " + mSubInfo.area + "：—");
			}
			mFailureFace.setVisibility(View.GONE);
			mLoadingLL.setVisibility(View.VISIBLE);
			// schoolUrl may be empty; the task then searches by name instead.
			mCurrentTask = new CollegeMainAsyncTask(mSubInfo.schoolUrl);
			try{
				// From Honeycomb on, the task runs on the thread-pool executor through SDK11. If
				// the executor rejects it, the exception is ignored and the loading view stays up.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) SDK11.executeOnThreadPool(mCurrentTask);
				else mCurrentTask.execute();
			} catch(RejectedExecutionException e) {}	
		} else {
			// Without a SchoolSubInfo, only the failure face is shown and no task starts.
			mFailureFace.setVisibility(View.VISIBLE);
			mLoadingLL.setVisibility(View.GONE);
		} 		
		if ( GaoKaoApplication.getApplication(this).isShowCollegeMainGuide() ) {
			findViewById(R.id.collegemain_guide_iv).setVisibility(View.VISIBLE);
		}
		// show ad view
		AdViewData.addAdView(R.id.collegemain_adview, this);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// Home opens the sliding guide menu instead of going back.
			case android.R.id.home: {
				showMenu();
				result = true;
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}	
	
	/** The 办学类型 line and the type icon, from mSubInfo. */
	private void showEducation() {
		((TextView)findViewById(R.id.collegemain_education_tv)).setText("办学类型：" + mSubInfo.education);
		if( !TextUtils.isEmpty(mSubInfo.majorType) ) {
			((ImageView)findViewById(R.id.collegemain_type_iv)).setImageResource(GaoKaoApplication.getMajorTypeRes(mSubInfo.majorType));
		}
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. A null result means both fetch attempts failed, or
	 * the name search found no exact match with a URL.
	 */
	private void searchResult(CollegeMainData result) {
		if( result != null ) {
			mCollectLL.setVisibility(View.VISIBLE);
			// A lookup by name may have replaced mSubInfo, so its type is drawn again.
			showEducation();
			if (result.priorityFields != null) {
				((TextView)findViewById(R.id.collegemain_priorityfields_tv)).setText(result.priorityFields);
			}
			if (result.addr != null) {
				((TextView)findViewById(R.id.collegemain_addr_tv)).setText(result.addr);
			}
			if (result.tel != null) {
				((TextView)findViewById(R.id.collegemain_tel_tv)).setText(result.tel);
			}
			if (result.net != null) {
				((TextView)findViewById(R.id.collegemain_net_tv)).setText(result.net);
			}
			if (result.summary != null) {
				((TextView)findViewById(R.id.collegemain_summary_tv)).setText("    " + result.summary);
			}
			// The tags are only ever added here. Finding "985" or "211" in areaAnd211 also sets
			// the flag on mSubInfo, so a later collect saves it.
			boolean is985 = result.areaAnd211.contains("985");
			if ( is985 ) {
				mSubInfo.is985 = true;
				((TextView)findViewById(R.id.collegemain_985_tv)).setVisibility(View.VISIBLE);
			}
			boolean is211 = result.areaAnd211.contains("211");
			if (is211) {
				mSubInfo.is211 = true;
				((TextView)findViewById(R.id.collegemain_211_tv)).setVisibility(View.VISIBLE);
			}
			// Only absolute http(s) addresses are loaded. One ending in nopic.jpg gets the bundled
			// placeholder instead of a download.
			if ( result.picUrl != null && result.picUrl.startsWith("http")) {
				NetImageView iv = (NetImageView)findViewById(R.id.collegemain_iv);
				if (result.picUrl.endsWith("nopic.jpg")) {
					iv.setImageResource(R.drawable.nopic);
				} else {
					iv.loadImage(result.picUrl, false, new NetImageView.OnImageLoadedListener() {
						@Override
						public void onImageLoaded(CacheableBitmapDrawable result) {
							// do nothing
						}});
				}
			}
			addGuideItem(result);
			mContentLL.setVisibility(View.VISIBLE);
			mLoadingLL.setVisibility(View.GONE);
		} else {
			mLoadingLL.setVisibility(View.GONE);
			mFailureFace.setVisibility(View.VISIBLE);
			Toast.makeText(this, "院校信息获取失败，请重试。", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds 12 rows. Header rows with a null URL sit at positions 0, 4 and 8, and the two
	 * score-line rows sit at 9 and 10. selectGuideItem depends on these positions.
	 */
	private void addGuideItem(CollegeMainData data) {
		ArrayList<GuideItem> itemList = new ArrayList<GuideItem>();		
		itemList.add(new GuideItem("院校概况", null, true));
		itemList.add(new GuideItem("院校介绍", data.introduceUrl, false));
		itemList.add(new GuideItem("在校生信息", data.studentInfoUrl, false));
		itemList.add(new GuideItem("重点实验室", data.labInfoUrl, false));
		// 招生信息
		itemList.add(new GuideItem("招生信息", null, true));
		itemList.add(new GuideItem("招生简章", data.zhaoshengUrl, false));
		itemList.add(new GuideItem("录取规则", data.admitUrl, false));
		itemList.add(new GuideItem("自主招生", data.zizhuUrl, false));
		// 报考指南
		itemList.add(new GuideItem("报考指南", null, true));
		itemList.add(new GuideItem("地区录取分数线", data.areapointUrl, false));
		itemList.add(new GuideItem("专业录取分数线", data.majorpointUrl, false));
		itemList.add(new GuideItem("收费标准", data.chargeUrl, false));
		itemList.add(new GuideItem("奖励资助", data.scholarshipUrl, false));
		
		mGuideItemAdapter = new GuideItemAdapter(this, itemList);
		mGuideFragment.setAdapter(mGuideItemAdapter);
	}
	
	private void selectGuideItem(int index) {
		// Positions 9 and 10 are the area and major score-line rows. They open
		// CollegePointActivity rather than a page URL. Header rows have no URL and end in the
		// error toast.
		if( index == 9 || index == 10) {
			showAreapoint();
		} else {
			GuideItem item = (GuideItem)mGuideItemAdapter.getItem(index);
			if( item.url != null ) {
				Intent intent = new Intent(this, CollegeItemInfoActivity.class);
				intent.putExtra("url", item.url);
				startActivity(intent);
			} else {
				Toast.makeText(this, "Error url is null", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts the worker thread. A cancelled AsyncTask skips
		// onPostExecute, so searchResult never touches a destroyed activity.
		if( mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING ) {
			mCurrentTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// All three controls open the same score screen.
			case R.id.collegemain_more_iv:
			case R.id.collegemain_areapoint_btn:
			case R.id.collegemain_majorpoint_btn:			
				showAreapoint();
				break;
			case R.id.collegemain_collect_ll:
				collectCollege();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Toggles the collect state. With no tag, a record is built from mSubInfo and inserted; with a
	 * tag, the record is deleted by name. The label, icon, tag and app-wide change flag update
	 * only when the DataManager call returns true.
	 */
	public void collectCollege() {
		SchoolCollectInfo info = (SchoolCollectInfo)mCollectTV.getTag();
		
		if (info == null) {			
			info = new SchoolCollectInfo();
			info.name = mSubInfo.name;
			info.area = mSubInfo.area;
			// Without ranking data, dashes are stored, matching the header's placeholder text.
			if( mPaiMingData != null ) {				
				info.areapm = mPaiMingData.areapm;
				info.pm = mPaiMingData.pm;
			} else {
				info.areapm = "—";
				info.pm = "—";
			}
			info.education = mSubInfo.education;
			// A null or empty school URL is saved as an empty string.
			if( TextUtils.isEmpty(mSubInfo.schoolUrl)) info.schoolUrl = "";
			else info.schoolUrl = mSubInfo.schoolUrl;
			info.majorType = mSubInfo.majorType;
			info.is211 = mSubInfo.is211;
			info.is985 = mSubInfo.is985;
			if( DataManager.getInstance(this).insertSchoolCollectInfo(info)) {
				mCollectTV.setTag(info);
				mCollectTV.setText("已收藏");
				mCollectIV.setImageResource(R.drawable.laud_press_down);
				Toast.makeText(this, "\"" + info.name + "\"收藏成功", Toast.LENGTH_SHORT).show();
				GaoKaoApplication.getApplication(this).setIsCollectChanged(true, info._id);
			}
		} else if(DataManager.getInstance(this).deleteSchoolCollectInfo(info.name)){
			mCollectTV.setTag(null);
			mCollectTV.setText("点击收藏");
			mCollectIV.setImageResource(R.drawable.laud);
			Toast.makeText(this, "\"" + info.name + "\"已经取消收藏", Toast.LENGTH_SHORT).show();
			GaoKaoApplication.getApplication(this).setIsCollectChanged(false, info._id);
		}
	}
	
	/**
	 * 显示地区录取分数线和专业录取分数线
	 */
	public void showAreapoint() {
		// Requires only a non-null schoolUrl, so an empty string still opens the score screen.
		if( mSubInfo != null && mSubInfo.schoolUrl != null ) {
			Intent intent = new Intent(this, CollegePointActivity.class);
			intent.putExtra("SchoolSubInfo", mSubInfo);
			startActivity(intent);
		} else {
			Toast.makeText(this, "错误 SchoolSubInfo is null!", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * doInBackground runs on a worker thread and may reassign the outer mSubInfo there;
	 * searchResult reads it afterwards on the UI thread.
	 */
	private class CollegeMainAsyncTask extends AsyncTask<Void, Void, CollegeMainData> {
		private String mUrl = null;
		public CollegeMainAsyncTask(String url){
			mUrl = url;
		}
		@Override
		protected CollegeMainData doInBackground(Void... params) {
			CollegeMainData data = null;
			// With a URL, the page is fetched directly. Without one, the name search is used, and
			// only its first hit is accepted, and only if its name equals mSubInfo.name and it has
			// a URL. Otherwise data stays null and searchResult shows the failure state.
			if( !TextUtils.isEmpty(mUrl)) {
				data = searchCollegeMainData(mUrl);				
			} else {
				CollegeSearchData searchresult = searchCollege(mSubInfo.name);
				if( searchresult != null && searchresult.schoolSubList.size() > 0) {
					SchoolSubInfo sub = searchresult.schoolSubList.get(0);
					if(sub.name.equals(mSubInfo.name) && sub.schoolUrl != null) {
						mSubInfo = sub;
						// A hit in the local 985 list sets both flags, since every 985 college is
						// treated as 211 as well.
						SchoolSubInfo info = HtmlUnit.check985Colleges(getApplicationContext(), mSubInfo.name);
						if( info != null ) {
							mSubInfo.is985 = true;
							mSubInfo.is211 = true;
						}
						data = searchCollegeMainData(sub.schoolUrl);
					}
				}
			}
			return data;
		}
		@Override
		protected void onPostExecute(CollegeMainData result) {
			super.onPostExecute(result);
			searchResult(result);
		}
		
		/**
		 * A null result is retried once, immediately; a second null is returned as is.
		 */
		private CollegeMainData searchCollegeMainData( String url ) {
			CollegeMainData data = HtmlMgr.getInstance().getCollegeMainData(url);
			if (data == null) {
				data = HtmlMgr.getInstance().getCollegeMainData(url);				
			} 
			return data;
		}
		
		/**
		 * The search gets the same single immediate retry.
		 */
		private CollegeSearchData searchCollege( String key ) {
			String url = HtmlUnit.createSearchUrl(key);
			CollegeSearchData data = HtmlMgr.getInstance().searchCollegeByKey(CollegeMainActivity.this, url);
			if (data == null) {
				data = HtmlMgr.getInstance().searchCollegeByKey(CollegeMainActivity.this, url);	
			} 
			return data;
		}
	}
}
