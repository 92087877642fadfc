/*
 * Adapts NewsSub items to rows showing a title and a time, and reuses rows through a ViewHolder.
 * The adapter keeps the caller's list object itself, so items added through getList appear once
 * notifyDataSetChanged is called.
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.gaokao.R;
import com.hm.gaokao.data.NewsSub;

import java.util.ArrayList;

/**
 * News headlines with their time. Later pages are appended to getList() by the caller.
 */
public class NewsSubAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<NewsSub> mList = null;

	public NewsSubAdapter(Context c, ArrayList<NewsSub> list) {
		mContext = c;
		mList = list;
	}

	public ArrayList<NewsSub> getList() {
		// Returns the list the adapter draws from, so any change to it changes what is shown.
		return mList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.newssub_item, parent, false);
			holder = new ViewHolder();
			holder.mTitleTV = (TextView) convertView.findViewById(R.id.newssub_item_title_tv);
			holder.mTimeTV = (TextView) convertView.findViewById(R.id.newssub_item_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsSub info = mList.get(position);
		holder.mTitleTV.setText(info.title);
		holder.mTimeTV.setText(info.time);

		return convertView;
	}

	private class ViewHolder {
		public TextView mTitleTV;
		public TextView mTimeTV;
	}
}
