/*
 * Inflates a new ad wall row on each call and fills its icon, name and text from an AdInfo;
 * getInstance hands out one shared, stateless instance.
 */
package com.hm.gaokao.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.ageshow.coin.AdInfo;
import com.hm.gaokao.R;

/**
 * Builds the row views of the ad wall list, one per AdInfo: icon, name and text.
 */
public class AppItemView {

	private static AppItemView sInstance = null;

	private AppItemView() {
	}

	public static AppItemView getInstance() {
		// Created on the first call and reused after that.
		if (sInstance == null) {
			sInstance = new AppItemView();
		}
		return sInstance;
	}

	/**
	 * A new row each call. iconWidth and iconHeight are in pixels; 0 keeps the icon's own size.
	 */
	public View getAdapterView(Context c, AdInfo info, int iconWidth, int iconHeight) {
		// With no parent given, the root's layout parameters in the layout file are not applied,
		// so the caller sets them when adding the row.
		View view = LayoutInflater.from(c).inflate(R.layout.appitem_view, null);
		ImageView icon = (ImageView) view.findViewById(R.id.appitem_icon_iv);
		// Both sizes must be positive; if either is 0, the icon keeps the size set in the layout.
		if (iconWidth > 0 && iconHeight > 0) {
			icon.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
		}
		icon.setImageBitmap(info.getAdIcon());
		((TextView) view.findViewById(R.id.appitem_name_tv)).setText(info.getAdName());
		((TextView) view.findViewById(R.id.appitem_text_tv)).setText(info.getAdText());
		return view;
	}
}
