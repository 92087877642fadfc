/*
 * Binds PaiMingData ranking entries to collegepm_item rows, caching row views in a ViewHolder tag.
 * The isArea flag given at construction decides which rank fills the main rank field and which
 * appears on the secondary line; the type icon id is resolved on first display and stored on the
 * item.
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
import com.hm.gaokao.data.PaiMingData;

import java.util.ArrayList;

public class CollegePMAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<PaiMingData> mList = null;
	/**
	 * Fixed for the adapter's life; no setter changes it.
	 */
	private boolean mIsArea = false;
	
	public CollegePMAdapter(Context c, ArrayList<PaiMingData> list, boolean isArea) {
		mContext = c;
		mList = list;
		mIsArea = isArea;
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so changes to it show after a refresh.
	 */
	public ArrayList<PaiMingData> getList() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collegepm_item, parent, false);
			holder = new ViewHolder();
			holder.mPMTV = (TextView) convertView.findViewById(R.id.collegepm_item_pm_tv);
			holder.mNameTV = (TextView) convertView.findViewById(R.id.collegepm_item_name_tv);
			holder.mTypeIV = (ImageView) convertView.findViewById(R.id.collegepm_item_type_iv);
			holder.m985TV = (TextView) convertView.findViewById(R.id.collegepm_item_985_tv);
			holder.m211TV = (TextView) convertView.findViewById(R.id.collegepm_item_211_tv);
			holder.mAreaPMTV = (TextView) convertView.findViewById(R.id.collegepm_item_areapm_tv);
			holder.mOtherTV = (TextView) convertView.findViewById(R.id.collegepm_item_other_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PaiMingData info = mList.get(position);
		holder.mNameTV.setText(info.name);
		
		holder.m985TV.setVisibility(info.is985 ? View.VISIBLE : View.GONE);
		holder.m211TV.setVisibility(info.is211 ? View.VISIBLE : View.GONE);

		// -1 means not yet resolved; the looked-up id is kept on the item.
		if(info.majorTypeResId == -1){
			info.majorTypeResId = GaoKaoApplication.getMajorTypeRes(info.majorType);
		}
		// With isArea true, pm 12 and areapm 3, the main field shows 3 and the second line
		// 全国排名：12. With false it shows 12 and 分省排名： followed by area and areapm with no separator,
		// e.g. area A gives 分省排名：A3.
		if(mIsArea){
			holder.mPMTV.setText(info.areapm);
			holder.mAreaPMTV.setText("全国排名：" + info.pm);
		}else{
			holder.mPMTV.setText(info.pm);
			holder.mAreaPMTV.setText("分省排名：" + info.area + info.areapm);
		}
		holder.mTypeIV.setImageResource(info.majorTypeResId);		

		holder.mOtherTV.setText(info.other);
		
		return convertView;
	}

	private class ViewHolder {
		public TextView mPMTV;
		public TextView mNameTV;
		public ImageView mTypeIV;
		public TextView m985TV;
		public TextView m211TV;
		public TextView mAreaPMTV;
		public TextView mOtherTV;
	}

}
