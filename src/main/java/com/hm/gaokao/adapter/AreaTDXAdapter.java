/*
 * Adapts AreaTDX records to areatdx_item rows, with a ViewHolder cached in each row's tag holding
 * its five TextViews so recycled rows skip findViewById. Rows alternate between two background
 * drawables and are all disabled.
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.gaokao.R;
import com.hm.gaokao.data.AreaTDX;

import java.util.ArrayList;

public class AreaTDXAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<AreaTDX> mList = null;

	public AreaTDXAdapter(Context c, ArrayList<AreaTDX> list) {
		mContext = c;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, keeping getItem and getView from being asked for any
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.areatdx_item, parent, false);
			holder = new ViewHolder();
			holder.mAreaTV = (TextView) convertView.findViewById(R.id.areatdx_item_area_tv);
			holder.mYearTV = (TextView) convertView.findViewById(R.id.areatdx_item_year_tv);
			holder.mKeBieTV = (TextView) convertView.findViewById(R.id.areatdx_item_kebie_tv);
			holder.mLevelTV = (TextView) convertView.findViewById(R.id.areatdx_item_level_tv);
			holder.mMarkTV = (TextView) convertView.findViewById(R.id.areatdx_item_mark_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each bind so a recycled row shows nothing of its previous record.
		final AreaTDX data = mList.get(position);
		holder.mAreaTV.setText(data.area);
		holder.mYearTV.setText(data.year);
		holder.mKeBieTV.setText(data.kebie);
		holder.mLevelTV.setText(data.level);
		holder.mMarkTV.setText(data.mark);
		
		// Even positions get list_item_select_un, odd ones list_item_select; applied on every bind
		// because a recycled row can move from an odd to an even position.
		if(position%2 == 0){
			convertView.setBackgroundResource(R.drawable.list_item_select_un);
		}else{
			convertView.setBackgroundResource(R.drawable.list_item_select);
		}				
		
		return convertView;
	}

	private class ViewHolder {
		public TextView mAreaTV;
		public TextView mYearTV;
		public TextView mKeBieTV;
		public TextView mLevelTV;
		public TextView mMarkTV;
	}

}
