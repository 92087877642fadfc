/*
 * Splash screen that initializes AppConnect, shows a spinner, the version and an exam countdown
 * line, then starts NetAsyncTask. The task reads server config in the background: an IS_WHITE_USER
 * value of "true" yields an Ad_Show with only isWhiteUser set, otherwise the "info" config is
 * fetched synchronously, retried once when empty, and its "adshow" object parsed. onPostExecute
 * hands the result to getAdShowResult, which sets GaoKaoApplication.mIsConfigShowAd and one second
 * later opens MainActivity and finishes.
 */
package com.hm.gaokao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hm.ageshow.coin.AppConnect;
import com.hm.gaokao.data.GaoKaoDate;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		// Set up with app id and channel before the background task, which later obtains the
		// instance by context alone.
		AppConnect.getInstance("YOUR_APP_ID", "eoe",
				WelcomeActivity.this);

		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);

		TextView version_tv = (TextView) findViewById(R.id.welcome_version_tv);
		version_tv.setText("当前版本:V"
				+ GaoKaoApplication.getApplication(WelcomeActivity.this)
						.getVersionName());

		TextView gaokao_tv = (TextView) findViewById(R.id.welcome_gaokao_tv);
		GaoKaoDate data = GaoKaoApplication.getGaoKaoDate();
		// Important dates show hinttext alone in blue; otherwise it is shown in dark gray after a
		// prefix built from data.year.
		if (data.type == GaoKaoDate.TYPE_IMPORTANT) {
			gaokao_tv.setTextColor(getResources().getColor(R.color.main_blue));
			gaokao_tv.setText(data.hinttext);
		} else {
			gaokao_tv
					.setTextColor(getResources().getColor(R.color.darkgray));
			gaokao_tv.setText("距离" + data.year + "年高考还有：" + data.hinttext);
		}

		// Config is fetched off the main thread; the result comes back through onPostExecute.
		new NetAsyncTask().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onStartMainUI() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack.
		finish();
	}

	/**
	 * One flag per channel key in the "adshow" JSON, true when the value is 1; isWhiteUser is set
	 * only from IS_WHITE_USER.
	 */
	class Ad_Show {
		public boolean all;
		public boolean app360;
		public boolean appChina;
		public boolean baidu;
		public boolean eoe;
		public boolean gfan;
		public boolean goapk;
		public boolean xiaomi;
		public boolean hiapk;
		public boolean mumayi;
		public boolean qq;
		public boolean waps;
		public boolean isWhiteUser;
	}

	/**
	 * A null ad, from two empty fetches or a parse error, turns ads off, as does a white user;
	 * otherwise all=1 turns them on, else the channel's own flag decides.
	 */
	private void getAdShowResult(Ad_Show ad) {
		boolean isShowAd = false;
		if (ad != null) {
			if (ad.isWhiteUser) {  //"IS_WHITE_USER":"true" 服务器参数控制
				isShowAd = false;
			} else {
				if (ad.all) {
					isShowAd = true;
				} else {
					// With the channel fixed as "eoe" only the eoe flag is consulted; the other
					// branches and the final true default apply only if this value changes.
					String channal = "eoe";   //应用市场id
					if (channal.equals("app360")) {
						isShowAd = ad.app360;
					} else if (channal.equals("appChina")) {
						isShowAd = ad.appChina;
					} else if (channal.equals("baidu")) {
						isShowAd = ad.baidu;
					} else if (channal.equals("eoe")) {
						isShowAd = ad.eoe;
					} else if (channal.equals("gfan")) {
						isShowAd = ad.gfan;
					} else if (channal.equals("goapk")) {
						isShowAd = ad.goapk;
					} else if (channal.equals("xiaomi")) {
						isShowAd = ad.xiaomi;
					} else if (channal.equals("hiapk")) {
						isShowAd = ad.hiapk;
					} else if (channal.equals("mumayi")) {
						isShowAd = ad.mumayi;
					} else if (channal.equals("qq")) {
						isShowAd = ad.qq;
					} else if (channal.equals("WAPS")) {
						isShowAd = ad.waps;
					} else {
						isShowAd = true;
					}
				}
			}
		}
		GaoKaoApplication.mIsConfigShowAd = isShowAd;
		// The main screen opens one second after the decision, whatever the result.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				onStartMainUI();
			}
		}, new Date(System.currentTimeMillis() + 1000));
	}

	private class NetAsyncTask extends AsyncTask<Void, Void, Ad_Show> {
		@Override
		protected Ad_Show doInBackground(Void... params) {
			Ad_Show ad = null;
			String isWhiteUser = AppConnect.getInstance(WelcomeActivity.this)
					.getConfig("IS_WHITE_USER");
			// Match is exact and case-sensitive; null or any other value falls through to the info
			// fetch.
			if (isWhiteUser != null && isWhiteUser.equals("true")) {
				ad = new Ad_Show();
				ad.isWhiteUser = true;
			} else {

				String value = AppConnect.getInstance(WelcomeActivity.this)
						.getConfig_Sync("info");
				try {
					// Retry once if the first fetch returned nothing
					if (TextUtils.isEmpty(value)) {
						value = AppConnect.getInstance(WelcomeActivity.this)
								.getConfig_Sync("info");
					}

					// Empty after the retry yields null, which getAdShowResult treats as ads off.
					if (TextUtils.isEmpty(value)) {
						ad = null;
					} else {
						ad = parseJSON(value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return ad;
		}

		@Override
		protected void onPostExecute(Ad_Show result) {
			super.onPostExecute(result);
			getAdShowResult(result);
		}

		public Ad_Show parseJSON(String adstr) throws JSONException {
			Ad_Show ad = null;
			String str = adstr;
			// A missing "adshow" key makes getJSONObject throw JSONException, caught in
			// doInBackground.
			JSONObject jsonObj = new JSONObject(str).getJSONObject("adshow");
			if (jsonObj != null) {
				ad = new Ad_Show();
				// getInt throws if a key is missing or not numeric, so all twelve keys must be
				// present; any value other than 1, e.g. 0 or 2, gives false.
				ad.all = (jsonObj.getInt("all") == 1);
				ad.app360 = (jsonObj.getInt("app360") == 1);
				ad.appChina = (jsonObj.getInt("appChina") == 1);
				ad.baidu = (jsonObj.getInt("baidu") == 1);
				ad.eoe = (jsonObj.getInt("eoe") == 1);
				ad.gfan = (jsonObj.getInt("gfan") == 1);
				ad.goapk = (jsonObj.getInt("goapk") == 1);
				ad.xiaomi = (jsonObj.getInt("xiaomi") == 1);
				ad.hiapk = (jsonObj.getInt("hiapk") == 1);
				ad.mumayi = (jsonObj.getInt("mumayi") == 1);
				ad.qq = (jsonObj.getInt("qq") == 1);
				ad.waps = (jsonObj.getInt("WAPS") == 1);
			}
			return ad;
		}
	}
}
