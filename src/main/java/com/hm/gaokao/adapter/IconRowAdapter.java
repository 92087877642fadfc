/*
 * Adapts KeyValue choices to rows with a name and a check mark for use as a pick list. Only the
 * row whose position equals mCurSelectIndex is drawn as selected; the index is set in the
 * constructor and changed with setCurSelectIndex.
 */
package com.hm.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.gaokao.R;
import com.hm.gaokao.data.KeyValue;

import java.util.ArrayList;

/**
 * Rows of KeyValue names; the row at the current select index gets a check icon and blue text.
 */
public class IconRowAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<KeyValue> mList = null;
	/**
	 * A position in mList; an index outside 0 to size-1 marks no row.
	 */
	private int mCurSelectIndex = 0;

	public IconRowAdapter(Context c, ArrayList<KeyValue> list, int selectIndex) {
		mContext = c;
		mList = list;
		mCurSelectIndex = selectIndex;
	}

	/**
	 * Rows on screen change only when getView runs again, e.g. after notifyDataSetChanged.
	 */
	public void setCurSelectIndex(int curSelectIndex) {
		mCurSelectIndex = curSelectIndex;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.iconrow_item, parent, false);
			holder = new ViewHolder();
			holder.mNameTV = (TextView) convertView.findViewById(R.id.iconrow_item_tv);
			holder.mCheckIV = (ImageView) convertView.findViewById(R.id.iconrow_item_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Colour and check mark are set on every bind, so a recycled row that was selected before
		// gets reset.
		boolean selected = (position == mCurSelectIndex);
		holder.mNameTV.setText(mList.get(position).name);
		holder.mNameTV.setTextColor(mContext.getResources().getColor(
				selected ? R.color.main_blue : R.color.darkgray));
		// INVISIBLE rather than GONE keeps the icon's space, so names stay aligned across rows.
		holder.mCheckIV.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}

	private class ViewHolder {
		public TextView mNameTV;
		public ImageView mCheckIV;
	}
}
