// Stand-in for the ad / points-wall SDK's AdInfo (one entry of the ad wall).
package com.hm.ageshow.coin;

import android.graphics.Bitmap;

public class AdInfo {
	private final String mId;
	private final String mName;
	private final String mText;
	private final Bitmap mIcon;
	private final String mPackage;

	AdInfo(String id, String name, String text, Bitmap icon, String pkg) {
		mId = id;
		mName = name;
		mText = text;
		mIcon = icon;
		mPackage = pkg;
	}

	public String getAdId() {
		return mId;
	}

	public String getAdName() {
		return mName;
	}

	public String getAdText() {
		return mText;
	}

	public Bitmap getAdIcon() {
		return mIcon;
	}

	public String getAdPackage() {
		return mPackage;
	}
}
