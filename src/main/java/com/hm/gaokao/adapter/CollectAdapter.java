/*
 * Binds collected schools to collect_list_item rows. Checkbox state is stored on the items rather
 * than the views, so it survives row recycling and can be counted later; each checkbox's tag maps
 * its row to an item position. deleteItem removes by _id and refreshes the list, and getItems
 * hands out the same list object the adapter draws from.
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.gaokao.GaoKaoApplication;
import com.hm.gaokao.R;
import com.hm.gaokao.data.SchoolCollectInfo;

import java.util.ArrayList;

/**
 * Collected schools with optional checkboxes for multi-selection. Checked state lives on each
 * item's isSelected, and getSelectNum counts them.
 */
public class CollectAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<SchoolCollectInfo> mDataList = null;
	private boolean mIsShowCheckBox = false;			// 是否需要显示CheckBox
	
	public CollectAdapter(Context c, ArrayList<SchoolCollectInfo> list) {
		mContext = c;
		mDataList = list;
		mIsShowCheckBox = false;
	}
	
	public ArrayList<SchoolCollectInfo> getItems() {
		return mDataList;
	}
	
	/**
	 * Counts the items now in the list whose isSelected is set.
	 */
	public int getSelectNum() {
		int selectNum = 0;	// 选中的个数
		for (SchoolCollectInfo info : mDataList) {
			if (info.isSelected) {
				selectNum++;
			}
		}
		return selectNum;
	}
	
	// 删除指定Item
	public void deleteItem(int _id){
		for(int i=0; i<mDataList.size(); i++){
			SchoolCollectInfo info = mDataList.get(i);
			if(info._id == _id){
				mDataList.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only stores the flag; rows pick it up on their next getView, so a caller should refresh the
	 * list after changing it.
	 */
	public void setShowCheckBox(boolean isShow){
		mIsShowCheckBox = isShow;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_list_item, parent, false);
			holder = new ViewHolder();
			holder.mNameTV = (TextView) convertView.findViewById(R.id.collect_item_name_tv);
			holder.m985TV = (TextView) convertView.findViewById(R.id.collect_item_985_tv);
			holder.m211TV = (TextView) convertView.findViewById(R.id.collect_item_211_tv);
			holder.mLevelTV = (TextView) convertView.findViewById(R.id.collect_item_level_tv);
			holder.mPMTV = (TextView) convertView.findViewById(R.id.collect_item_pm_tv);
			holder.mTypeIV = (ImageView) convertView.findViewById(R.id.collect_item_type_iv);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.collect_item_checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SchoolCollectInfo info = mDataList.get(position);
		holder.mNameTV.setText(info.name);
		
		holder.m985TV.setVisibility(info.is985 ? View.VISIBLE : View.GONE);
		holder.m211TV.setVisibility(info.is211 ? View.VISIBLE : View.GONE);

		// -1 marks an icon not yet resolved; the result is saved on the item, so the lookup runs
		// once per item.
		if(info.majorTypeResId == -1){
			info.majorTypeResId = GaoKaoApplication.getMajorTypeRes(info.majorType);
		}
		holder.mTypeIV.setImageResource(info.majorTypeResId);		

		// National rank, two spaces, then area and area rank: pm 12, area A and areapm 3 give
		// 全国：12  A：3.
		holder.mPMTV.setText("全国：" + info.pm + "  " + info.area + "：" + info.areapm);
		holder.mLevelTV.setText(info.education);

		holder.mCheckBox.setVisibility(mIsShowCheckBox ? View.VISIBLE : View.GONE);
		// The position in the tag lets the listener below find the item this row now shows.
		holder.mCheckBox.setTag(position);
		// 复用的View上旧的监听器不能参与计数
		holder.mCheckBox.setOnCheckedChangeListener(null);
		holder.mCheckBox.setChecked(info.isSelected);
		// Attached after setChecked, so only later user toggles reach it.
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				Integer pos = (Integer)buttonView.getTag();
				// Checks the stored position against the current size, since deleteItem can shrink
				// the list before the row is rebound.
				if(pos < mDataList.size()){
					SchoolCollectInfo item = mDataList.get(pos);
					item.isSelected = isChecked;
				}
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		public TextView mNameTV;
		public TextView m985TV;
		public TextView m211TV;
		public TextView mLevelTV;
		public TextView mPMTV;
		public ImageView mTypeIV;
		public CheckBox mCheckBox;
	}
}
