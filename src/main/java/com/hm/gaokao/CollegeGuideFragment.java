/*
 * A list fragment whose host supplies the adapter and an optional title and receives row clicks as
 * plain positions through ItemClickListener. The title is written into the header TextView in
 * onActivityCreated.
 */
package com.hm.gaokao;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class CollegeGuideFragment extends ListFragment {
	private ItemClickListener mItemClickListener = null;
	private View mView = null;
	private String mTitle = null;
	
	/**
	 * The title must be set before onActivityCreated; a later call does not update the header.
	 */
	public void setTitleText(String text) {
		mTitle = text;
	}
	
	public void setAdapter(ListAdapter adapter) {
		setListAdapter(adapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(position);
		}
	}
	
	public void setOnItemClickListener(ItemClickListener listener) {
		mItemClickListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once without a parent, kept in mView, and returned again on later
		// calls.
		if (mView == null) {
			mView = inflater.inflate(R.layout.guideitemlist, null);
		}
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if ((mView != null) && (mTitle != null)) {
			TextView tv = (TextView)mView.findViewById(R.id.guideitem_title_tv);
			tv.setText(mTitle);
		}
	}	
	
	  /**
	   * Only the row position is passed, so the host reads the item from its own adapter.
	   */
	  public interface ItemClickListener {
	      public void onItemClick(int pos);
	  }

}
