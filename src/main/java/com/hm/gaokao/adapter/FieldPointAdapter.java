/*
 * Binds FieldPoint score records to fieldpoint_item rows with alternating backgrounds. Rows
 * themselves are disabled as list items; instead the field cell becomes a button when its record
 * has a fieldUrl, and a tap hands that record to the listener set through setOnFieldClickListener.
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.gaokao.R;
import com.hm.gaokao.data.FieldPoint;

import java.util.ArrayList;

public class FieldPointAdapter extends BaseAdapter {

	/**
	 * Receives the record whose field cell was tapped; only records with a non-null fieldUrl can
	 * trigger it.
	 */
	public interface OnFieldClickListener{
		void onFieldClick(FieldPoint point);
	}
	private OnFieldClickListener mOnFieldClickListener = null;
	
	private Context mContext = null;
	private ArrayList<FieldPoint> mList = null;

	public FieldPointAdapter(Context c, ArrayList<FieldPoint> list) {
		mContext = c;
		mList = list;
	}
		
	/**
	 * The click handler reads this field at tap time, so a listener set after rows are bound still
	 * gets clicks, and null makes taps do nothing.
	 */
	public void setOnFieldClickListener(OnFieldClickListener l){
		mOnFieldClickListener = l;
	}
	
	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public ArrayList<FieldPoint> getList() {
		return mList;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fieldpoint_item, parent, false);
			holder = new ViewHolder();
			holder.mYearTV = (TextView) convertView.findViewById(R.id.fieldpoint_item_year_tv);
			holder.mKebieTV = (TextView) convertView.findViewById(R.id.fieldpoint_item_kebie_tv);
			holder.mFieldTV = (TextView) convertView.findViewById(R.id.fieldpoint_item_field_tv);
			holder.mHighestTV = (TextView) convertView.findViewById(R.id.fieldpoint_item_highest_tv);
			holder.mAverageTV = (TextView) convertView.findViewById(R.id.fieldpoint_item_average_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FieldPoint data = mList.get(position);
		holder.mYearTV.setText(data.year);
		holder.mKebieTV.setText(data.kebie);

		holder.mFieldTV.setText(data.field);
		holder.mHighestTV.setText(data.highestScore);
		holder.mAverageTV.setText(data.averageScore);
		if(position%2 == 0){
			convertView.setBackgroundResource(R.drawable.list_item_select_un);
		}else{
			convertView.setBackgroundResource(R.drawable.list_item_select);
		}				
		
		// Background and clickability are reset in both branches because a recycled row may carry
		// the other state; resource 0 removes the background.
		if(data.fieldUrl == null){
			holder.mFieldTV.setBackgroundResource(0);
			holder.mFieldTV.setClickable(false);
		}else{
			holder.mFieldTV.setBackgroundResource(R.drawable.hit_button_select);
			holder.mFieldTV.setClickable(true);
			// The record rides in the tag, and the handler reads it from the tapped view.
			holder.mFieldTV.setTag(data);
			holder.mFieldTV.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(mOnFieldClickListener != null){
						mOnFieldClickListener.onFieldClick((FieldPoint)v.getTag());
					}
				}
			});
		}
		
		return convertView;
	}

	private class ViewHolder {
		public TextView mYearTV;
		public TextView mKebieTV;
		public TextView mFieldTV;
		public TextView mHighestTV;
		public TextView mAverageTV;
	}

}
