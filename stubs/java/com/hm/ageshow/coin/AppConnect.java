// Stand-in for the ad / points-wall SDK's AppConnect: unpaid (balance 0), ads on, placeholder banner and wall.
package com.hm.ageshow.coin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConnect {
	private static final String CURRENCY = "积分";
	private static final AppConnect sInstance = new AppConnect();
	private static final Map<String, String> sConfig = new HashMap<String, String>();
	private static int sPoints;

	static {
		reset();
	}

	/** Tests only: back to the defaults (balance 0, ads on for every market, no white list). */
	public static synchronized void reset() {
		sPoints = 0;
		sConfig.clear();
		StringBuilder sb = new StringBuilder("{\"adshow\":{");
		for (String key : "all app360 appChina baidu eoe gfan goapk xiaomi hiapk mumayi qq WAPS".split(" ")) {
			sb.append('"').append(key).append("\":1,");
		}
		sb.setCharAt(sb.length() - 1, '}');
		sConfig.put("info", sb.append('}').toString());
	}

	/** Tests only: sets a config value; a null "info" makes getConfig_Sync("info") return null. */
	public static synchronized void setConfig(String key, String value) {
		sConfig.put(key, value);
	}

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return sInstance;
	}

	public static AppConnect getInstance(Context context) {
		return sInstance;
	}

	public String getConfig(String key) {
		synchronized (AppConnect.class) {
			return sConfig.get(key);
		}
	}

	public String getConfig_Sync(String key) {
		return getConfig(key);
	}

	public void showBannerAd(Activity activity, LinearLayout container) {
		TextView tv = new TextView(activity);
		tv.setText("广告位（占位）");
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		tv.setBackgroundColor(Color.rgb(255, 224, 130));
		tv.setPadding(24, 12, 24, 12);
		container.addView(tv);
	}

	public void initAdInfo() {
		// Nothing to fetch: getAdInfoList builds its placeholder entries itself.
	}

	public List<AdInfo> getAdInfoList() {
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		List<AdInfo> list = new ArrayList<AdInfo>();
		for (int i = 0; i < colors.length; i++) {
			Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			icon.eraseColor(colors[i]);
			list.add(new AdInfo(String.valueOf(i + 1), "推荐应用" + (i + 1), "广告占位，暂无内容", icon,
					"placeholder.app" + (i + 1)));
		}
		return list;
	}

	public void showOffers(Activity activity) {
		Toast.makeText(activity, "暂无可赚积分的推荐", Toast.LENGTH_SHORT).show();
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		changePoints(0, notifier);
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		changePoints(-points, notifier);
	}

	public void awardPoints(int points, UpdatePointsNotifier notifier) {
		changePoints(points, notifier);
	}

	/** Changes the balance and answers later on the main thread, as a server reply would. */
	private static void changePoints(int delta, final UpdatePointsNotifier notifier) {
		final int total;
		synchronized (AppConnect.class) {
			total = sPoints + delta;
			if (total >= 0) {
				sPoints = total;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (total >= 0) {
					notifier.getUpdatePoints(CURRENCY, total);
				} else {
					notifier.getUpdatePointsFailed("积分不足");
				}
			}
		});
	}
}
