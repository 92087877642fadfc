/*
 * Binds SchoolSubInfo rows to schoolsubitem views, reusing recycled views through a ViewHolder
 * kept in the tag. Each row shows name, 985/211 badges, area, education and an icon for the
 * school's major type. The icon's drawable id is looked up through GaoKaoApplication on first bind
 * and cached on the item itself. A selection index is kept beside the list for callers.
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.gaokao.GaoKaoApplication;
import com.hm.gaokao.R;
import com.hm.gaokao.data.SchoolSubInfo;

import java.util.ArrayList;

public class SchoolSubAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private ArrayList<SchoolSubInfo> mList = null;
	/**
	 * Starts at 0 and changes only through setCurSelectIndex; getView does not read it.
	 */
	private int mCurSelectIndex = 0;
	
	public SchoolSubAdapter(Context c, ArrayList<SchoolSubInfo> list) {
		mContext = c;
		mList = list;
	}
	
	public ArrayList<SchoolSubInfo> getList() {
		return mList;
	}
	
	public void setCurSelectIndex(int curSelectIndex) {
		mCurSelectIndex = curSelectIndex;
	}
	
	public int getCurSelectIndex() {
		return mCurSelectIndex;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still assume a non-null list.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.schoolsubitem, parent, false);
			
			holder = new ViewHolder();
			holder.mNameTV = (TextView) convertView.findViewById(R.id.school_item_name_tv);
			holder.m985TV = (TextView) convertView.findViewById(R.id.school_item_985_tv);
			holder.m211TV = (TextView) convertView.findViewById(R.id.school_item_211_tv);
			holder.mAreaTV = (TextView) convertView.findViewById(R.id.school_item_area_tv);
			holder.mLevelTV = (TextView) convertView.findViewById(R.id.school_item_level_tv);
			holder.mTypeIV = (ImageView) convertView.findViewById(R.id.school_item_type_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SchoolSubInfo info = mList.get(position);
		holder.mNameTV.setText(info.name);			
		// Visibility is reset in both branches so a recycled view does not keep another row's
		// badges.
		holder.m985TV.setVisibility(info.is985 ? View.VISIBLE : View.GONE);
		holder.m211TV.setVisibility(info.is211 ? View.VISIBLE : View.GONE);
		// -1 marks an id not yet resolved. The result is written back into the item, so later
		// binds of that row, and any other holder of the same object, skip the lookup.
		if (info.majorTypeResId == -1) {
			info.majorTypeResId = GaoKaoApplication.getMajorTypeRes(info.majorType);
		}
		holder.mTypeIV.setImageResource(info.majorTypeResId);
		holder.mAreaTV.setText("地区：" + info.area);
		// Area and education get fixed Chinese label prefixes.
		holder.mLevelTV.setText("性质：" + info.education);
		
		return convertView;
	}

	private class ViewHolder {
		public TextView mNameTV;
		public TextView m985TV;
		public TextView m211TV;
		public TextView mAreaTV;
		public TextView mLevelTV;
		public ImageView mTypeIV;
	}

}
