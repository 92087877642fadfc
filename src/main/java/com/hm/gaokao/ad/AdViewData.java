/*
 * Adds a banner ad under the view with id resId when GaoKaoApplication's flags allow it: ads
 * configured on and not deleted. A wrap-content LinearLayout is handed to AppConnect's
 * showBannerAd, then appended to that RelativeLayout.
 */
package com.hm.gaokao.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hm.ageshow.coin.AppConnect;
import com.hm.gaokao.GaoKaoApplication;

public class AdViewData {
	
	public static void addAdView(int resId, Activity activity){
		 // 广告条接入		
		 if(GaoKaoApplication.mIsConfigShowAd && !GaoKaoApplication.mIsDeleteAd){
			 RelativeLayout adviewLL = (RelativeLayout) activity.findViewById(resId);
			 LinearLayout container = new LinearLayout(activity);
			 ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);			 
			 container.setLayoutParams(lp);

			 AppConnect.getInstance(activity).showBannerAd(activity, container); 
			 adviewLL.addView(container);
		 }
	}
}
