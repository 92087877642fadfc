/*
 * Fetches the full college ranking list off the UI thread with HtmlUnit.getAllCollegesPM and shows
 * it in a ListView. A tapped row opens CollegeMainActivity, which receives a SchoolSubInfo built
 * from the row plus the row's PaiMingData, so the detail screen can show the ranking without
 * looking it up again. The loading view stays up until the task ends; a null result shows the
 * failure face.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.CollegePMAdapter;
import com.hm.gaokao.bitmap.SDK11;
import com.hm.gaokao.data.PaiMingData;
import com.hm.gaokao.logic.HtmlUnit;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class CollegePMActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
	private LinearLayout mLoadingLL = null;
	private ImageView mFailureFace = null;
	private ListView mListView = null;
	private CollegePMAdapter mCollegePMAdapter = null;	
	private PMAsyncTask mCurrentTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collegepm);
		setTitle("武书连2013中国大学排行榜");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mLoadingLL = (LinearLayout)findViewById(R.id.collegepm_loading_ll);
		ProgressBar pb = (ProgressBar)findViewById(R.id.collegepm_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);		
		pb.setIndeterminateDrawable(draw);		
        pb.setIndeterminate(true); // 也可在xml中进行改变
		mFailureFace = (ImageView)findViewById(R.id.image_failure);
		mListView = (ListView)findViewById(R.id.collegepm_listview);
		mListView.setOnItemClickListener(this);
		// show ad view
		AdViewData.addAdView(R.id.collegepm_adview, this);
		
		// The task starts straight away in onCreate. If the executor rejects it, the exception is
		// ignored and the loading view stays up.
		mCurrentTask = new PMAsyncTask();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				SDK11.executeOnThreadPool(mCurrentTask);
			else
				mCurrentTask.execute();
		} catch (RejectedExecutionException e) {
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Home closes this screen, unlike CollegeMainActivity, where it opens the menu.
				finish();
				result = true;
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the fetch, and a cancelled task skips onPostExecute, so
		// searchResult does not run after destroy.
		if( mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING ) {
			mCurrentTask.cancel(true);
		}
		super.onDestroy();
	}
	private void searchResult(ArrayList<PaiMingData> result) {
		mLoadingLL.setVisibility(View.GONE);
		// Only null counts as failure; an empty list sets an adapter and shows an empty list with
		// no failure face.
		if (result != null) { 
			mCollegePMAdapter = new CollegePMAdapter(this, result, false); 
			mListView.setAdapter(mCollegePMAdapter);
		} else {
			mFailureFace.setVisibility(View.VISIBLE);
		}
	}
	
	private class PMAsyncTask extends AsyncTask<Void, Void, ArrayList<PaiMingData>> {
		public PMAsyncTask(){}
		@Override
		protected ArrayList<PaiMingData> doInBackground(Void... params) {
			return HtmlUnit.getAllCollegesPM(CollegePMActivity.this);
		}
		@Override
		protected void onPostExecute(ArrayList<PaiMingData> result) {
			super.onPostExecute(result);
			searchResult(result);
		}
	}
	/**
	 * Rows exist only after searchResult has set the adapter, so mCollegePMAdapter is set by the
	 * time this runs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PaiMingData data = (PaiMingData)mCollegePMAdapter.getItem(position);
		Intent intent = new Intent(this, CollegeMainActivity.class);
		intent.putExtra("SchoolSubInfo", data.toSchoolSubInfo());
		intent.putExtra("PaiMingData", data);
		startActivity(intent);
	}
}
