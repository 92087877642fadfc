// Stand-in for the ad / points-wall SDK's SDKUtils (network state and screen size).
package com.hm.ageshow.coin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SDKUtils {
	private final Context mContext;

	public SDKUtils(Context context) {
		mContext = context;
	}

	public boolean isConnect() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The screen width in pixels (240 on the smallest screens). */
	public static int getDisplaySize(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
