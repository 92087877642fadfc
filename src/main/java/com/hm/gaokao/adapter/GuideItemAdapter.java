/*
 * Adapts a list of GuideItem to a ListView with two row layouts, one for section headers flagged
 * hint and one for ordinary entries. getItemViewType, getViewTypeCount and isEnabled all read the
 * same hint flag, so a header always gets the header layout and cannot be clicked.
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.gaokao.R;
import com.hm.gaokao.data.GuideItem;

import java.util.ArrayList;

/**
 * Guide entries; items flagged hint are section headers, drawn apart and not clickable.
 */
public class GuideItemAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HINT = 1;

	private Context mContext = null;
	private ArrayList<GuideItem> mList = null;

	public GuideItemAdapter(Context c, ArrayList<GuideItem> list) {
		mContext = c;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; the other methods expect a real list.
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
	public int getViewTypeCount() {
		// Must equal the number of distinct values that getItemViewType returns, 0 and 1, so the
		// ListView can keep a recycle pool for each.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).hint ? TYPE_HINT : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers return false, so the ListView neither highlights them nor reports clicks on
		// them.
		return !mList.get(position).hint;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuideItem item = mList.get(position);
		ViewHolder holder;
		// The view type keeps recycled header rows and item rows apart.
		if (convertView == null) {
			// The layout follows the item, and a recycled view can be reused as it is because its
			// view type already matches.
			if (item.hint) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.guideitem_hint, parent, false);
				holder = new ViewHolder();
				holder.mNameTV = (TextView) convertView.findViewById(R.id.guideitem_hint_tv);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.guideitem_item, parent, false);
				holder = new ViewHolder();
				holder.mNameTV = (TextView) convertView.findViewById(R.id.guideitem_item_tv);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both holders carry only a name view, so binding is the same for headers and entries.
		holder.mNameTV.setText(item.name);

		return convertView;
	}

	private class ViewHolder {
		public TextView mNameTV;
	}
}
