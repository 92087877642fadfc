/*
 * Shows a list of ads in a fragment. onActivityCreated looks up the loading view, failure image
 * and list in the activity, styles the list divider and starts GetDiyAdTask. That task polls
 * AppConnect off the main thread and posts through mHandler either an adapter over the fetched
 * AdInfo list or the failure display. Tapping the failure image resets the SDK ad info and starts
 * a new task. The options menu entry opens the AppConnect offers screen, and MyAdapter builds each
 * row through AppItemView.
 */
package com.hm.gaokao.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.hm.ageshow.coin.AdInfo;
import com.hm.ageshow.coin.AppConnect;
import com.hm.ageshow.coin.SDKUtils;
import com.hm.gaokao.R;

import java.util.List;

public class AppWall extends SherlockFragment {

    private LinearLayout mLoadingLL = null;				// 加载界面
	private ImageView mFailureFace = null;				// 加载失败界面
	private ListView mListView = null;
	/**
	 * Bound to the looper of the thread that creates the fragment; the background task makes every
	 * view change by posting to it.
	 */
	private final Handler mHandler = new Handler();						        
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// These ids are found in the activity's hierarchy, which by this callback holds the view
    	// inflated in onCreateView.
    	mLoadingLL = (LinearLayout) getActivity().findViewById(R.id.app_loading_ll);
		ProgressBar pb = (ProgressBar) getActivity().findViewById(R.id.app_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);		
	    pb.setIndeterminateDrawable(draw);		// 设置加载动画
	    pb.setIndeterminate(true);
	    
	    mFailureFace = (ImageView) getActivity().findViewById(R.id.image_failure);
	    mFailureFace.setClickable(true);
	    mFailureFace.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// mListView is read when the image is tapped, by which time it has been assigned
				// below. The image goes while the fetch runs, so a second tap cannot start another.
				mFailureFace.setVisibility(View.GONE);
				mLoadingLL.setVisibility(View.VISIBLE);
				AppConnect.getInstance(getActivity()).initAdInfo(); 
				new GetDiyAdTask(getActivity(), mListView).execute();
			}
		});
	    
    	mListView = (ListView)getActivity().findViewById(R.id.app_listview);
    	setHasOptionsMenu(true);
    	
    	GradientDrawable divider_gradient = new GradientDrawable(
    			GradientDrawable.Orientation.TOP_BOTTOM,   
    			new int[]{
    				Color.parseColor("#cccccc"),   					
    				Color.parseColor("#ffffff"),
    				Color.parseColor("#cccccc")
    			}); 
    	
        mListView.setDivider(divider_gradient);
        // Divider height in pixels: 4, or 2 when getDisplaySize reports 240.
        int line_size = 4;
        if(SDKUtils.getDisplaySize(getActivity()) == 240) line_size = 2;
        mListView.setDividerHeight(line_size);    	
    	
        // 初始化依必迪应用墙的数据
     	new GetDiyAdTask(getActivity(), mListView).execute();    	
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app, container, false);
	}
	
	/**
	 * One entry is added; onOptionsItemSelected does not check which item was chosen, so any item
	 * reaching this fragment opens the offers screen and is reported handled.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
    	menu.add("更多推荐应用").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {    	
		AppConnect.getInstance(getActivity()).showOffers(getActivity());
    	return true;
    }
    
	// 异步任务,获取依必迪SDK数据
	private class GetDiyAdTask extends AsyncTask<Void, Void, Boolean> {
		Context context;
		ListView listView;
		/**
		 * Written on the background thread and read by the runnable posted to the main thread.
		 */
		List<AdInfo> list;		
		// Both failures post this: the hint, and the failure image in place of the loading view.
		final Runnable showFailure = new Runnable() {
			public void run() {
				Toast.makeText(context, "数据获取失败,请检查网络重新加载", Toast.LENGTH_LONG).show();
				mFailureFace.setVisibility(View.VISIBLE);
				mLoadingLL.setVisibility(View.GONE);
			}
		};
		GetDiyAdTask(Context c, ListView l){
			context = c;		
			listView = l;
		}

		/**
		 * Polls getAdInfoList every 500 ms. It stops on the first non-null list, or after 51 null
		 * results (50 sleeps, about 25 s), or as soon as there is no connection. Both failures show
		 * the failure image. The result is always null.
		 */
		protected Boolean doInBackground(Void... params) {
			try {
				int i = 0;
				while(true){
					if(!new SDKUtils(context).isConnect()) break;	// 没连接上网络,直接跳出
					
					list = AppConnect.getInstance(context).getAdInfoList();
					if(list != null){
						// The adapter is set and the loading view hidden on the main thread; the
						// task returns right after posting, without waiting for it.
						mHandler.post(new Runnable() {
							public void run() {
								listView.setAdapter(new MyAdapter(context, list));	
    							mLoadingLL.setVisibility(View.GONE);
							}
						});					
						return null;
					}else{
						Log.e("adwall", "getAdInfoList list == null sleep");
					}
					
					// 每500毫秒尝试一次
					i++;
					if(i > 50) {
						mHandler.post(showFailure);
						return null; // 50次无法获取数据,退出
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reached only through the break when no connection is found.
				mHandler.post(showFailure);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
   
	// 依必迪应用墙的适配器
	private class MyAdapter extends BaseAdapter {
		List<AdInfo> list;
		Context context;
		
		public MyAdapter(Context c, List<AdInfo> l){
			context = c;
			list = l;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
	
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored: a new row is built on every call, and if AppItemView throws,
			// null is returned.
			AdInfo adInfo = list.get(position);
			View myAdapterView = null;
			  
	        try {
	        	myAdapterView = AppItemView.getInstance().getAdapterView(context, adInfo, 0, 0);
				myAdapterView.setTag(myAdapterView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return myAdapterView;
		}
	}
}
