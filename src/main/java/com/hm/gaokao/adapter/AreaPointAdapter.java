/*
 * Adapts a list of AreaPoint records to areapoint_item rows, caching each row's six TextViews in a
 * ViewHolder kept as the view's tag so recycled rows skip findViewById. Backgrounds alternate by
 * position, and every row reports disabled.
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.gaokao.R;
import com.hm.gaokao.data.AreaPoint;

import java.util.ArrayList;

public class AreaPointAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<AreaPoint> mList = null;
	/**
	 * Even positions use light_dark_bg, odd ones transparent; both are resolved once here rather
	 * than on each bind.
	 */
	private int mColor1 = 0;
	private int mColor2 = 0;
	
	public AreaPointAdapter(Context c, ArrayList<AreaPoint> list) {
		mContext = c;
		mList = list;
		mColor1 = c.getResources().getColor(R.color.light_dark_bg);
		mColor2 = c.getResources().getColor(R.color.transparent);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never asks getItem or getView for a
		// position.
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
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.areapoint_item, parent, false);
			holder = new ViewHolder();
			holder.mYearTV = (TextView) convertView.findViewById(R.id.areapoint_item_year_tv);
			holder.mFieldTV = (TextView) convertView.findViewById(R.id.areapoint_item_field_tv);
			holder.mLevel0TV = (TextView) convertView.findViewById(R.id.areapoint_item_level0_tv);
			holder.mLevel1TV = (TextView) convertView.findViewById(R.id.areapoint_item_level1_tv);
			holder.mLevel2TV = (TextView) convertView.findViewById(R.id.areapoint_item_level2_tv);
			holder.mLevel3TV = (TextView) convertView.findViewById(R.id.areapoint_item_level3_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AreaPoint data = mList.get(position);
		holder.mYearTV.setText(data.year);
		holder.mFieldTV.setText(data.kebie);

		holder.mLevel0TV.setText(data.level0);
		holder.mLevel1TV.setText(data.level1);
		holder.mLevel2TV.setText(data.level2);
		holder.mLevel3TV.setText(data.level3);
		
		// Set on every bind, not only on inflate, because a recycled row may change parity: a row
		// first shown at position 3 and reused at 4 must switch to mColor1.
		if(position%2 == 0){
			convertView.setBackgroundColor(mColor1);
		}else{
			convertView.setBackgroundColor(mColor2);
		}
		
		return convertView;
	}

	private class ViewHolder {
		public TextView mYearTV;
		public TextView mFieldTV;
		public TextView mLevel0TV;
		public TextView mLevel1TV;
		public TextView mLevel2TV;
		public TextView mLevel3TV;
	}

}
