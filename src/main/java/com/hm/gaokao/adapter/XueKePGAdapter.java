/*
 * Binds XueKePG rows to the xuekepm_item layout: rank, name and point strings fill three text
 * views, and rows alternate between two background drawables. Views are recycled through a
 * ViewHolder kept in each view's tag, so child lookups run only on inflation.
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.gaokao.R;
import com.hm.gaokao.data.XueKePG;

import java.util.ArrayList;

public class XueKePGAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private ArrayList<XueKePG> mList = null;
	
	public XueKePGAdapter(Context c, ArrayList<XueKePG> list) {
		mContext = c;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView assume a non-null list.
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
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xuekepm_item, parent, false);
			
			holder = new ViewHolder();
			holder.mPMTV = (TextView) convertView.findViewById(R.id.xuekepm_item_pm_tv);
			// In this adapter the layout's level text view carries the point value.
			holder.mPointTV = (TextView) convertView.findViewById(R.id.xuekepm_item_level_tv);
			holder.mNameTV = (TextView) convertView.findViewById(R.id.xuekepm_item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		XueKePG data = mList.get(position);
		holder.mPMTV.setText(data.pm);
		holder.mNameTV.setText(data.name);
		holder.mPointTV.setText(data.point);
		
		// Even positions (0, 2, ...) get the gray-blue background and odd ones the blue one; both
		// branches set it because a recycled view keeps its old background.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_item_gary_blue_select);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_blue_select);
		}
		
		return convertView;
	}

	private class ViewHolder {
		public TextView mPMTV;
		public TextView mNameTV;
		public TextView mPointTV;
	}

}
