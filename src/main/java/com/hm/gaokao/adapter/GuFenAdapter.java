/*
 * Binds a list of GuFenData rows to list item views built from the gufenitem layout. getView
 * reuses recycled views through a ViewHolder kept in each view's tag, so the findViewById lookups
 * run only when a view is first inflated. The adapter keeps the caller's list by reference, and
 * getList hands that same list back, so any change to it appears only after the adapter is told of
 * it (notifyDataSetChanged).
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.gaokao.R;
import com.hm.gaokao.data.GuFenData;

import java.util.ArrayList;

public class GuFenAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private ArrayList<GuFenData> mList = null;
	
	public GuFenAdapter(Context c, ArrayList<GuFenData> list) {
		mContext = c;
		mList = list;
	}
	
	public ArrayList<GuFenData> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows and the list shows empty; getItem and getView still need a
		// non-null list.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means nothing can be recycled: inflate, look up each child once and
		// stash them in the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gufenitem, parent, false);
			
			holder = new ViewHolder();
			holder.mNameTV = (TextView) convertView.findViewById(R.id.gufen_item_name_tv);
			holder.m985TV = (TextView) convertView.findViewById(R.id.gufen_item_985_tv);
			holder.m211TV = (TextView) convertView.findViewById(R.id.gufen_item_211_tv);
			holder.mAreaTV = (TextView) convertView.findViewById(R.id.gufen_item_area_tv);
			holder.mLevelTV = (TextView) convertView.findViewById(R.id.gufen_item_level_tv);
			holder.mXianChaTV = (TextView) convertView.findViewById(R.id.gufen_item_xiancha_tv);
			holder.mCollegePointTV = (TextView) convertView.findViewById(R.id.gufen_item_collegepoint_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GuFenData info = mList.get(position);
		holder.mNameTV.setText(info.name);			
		// Both visibility branches are set every time because a recycled view keeps whatever
		// badges its previous row showed.
		holder.m985TV.setVisibility(info.is985 ? View.VISIBLE : View.GONE);
		holder.m211TV.setVisibility(info.is211 ? View.VISIBLE : View.GONE);
		// Area, average admission score and line difference get fixed Chinese label prefixes; name
		// and level are shown bare.
		holder.mAreaTV.setText("地区：" + info.area);
		holder.mLevelTV.setText(info.level);
		holder.mCollegePointTV.setText("录取平均分:" + info.collegepoint);
		holder.mXianChaTV.setText("录取线差:" + info.xiancha);
		
		return convertView;
	}

	private class ViewHolder {
		public TextView mNameTV;
		public TextView m985TV;
		public TextView m211TV;
		public TextView mAreaTV;
		public TextView mLevelTV;
		public TextView mCollegePointTV;
		public TextView mXianChaTV;
	}

}
