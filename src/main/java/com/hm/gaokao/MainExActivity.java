/*
 * Menu screen that sets up a left sliding menu and registers itself as the click listener for
 * seven panels, each of which opens one search or ranking screen. The three ranking panels open
 * their screens only when GaoKaoApplication.mIsConfigShowAd is false or their own
 * GaoKaoApplication flag is true; otherwise a tap does nothing.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.hm.gaokao.ad.AdViewData;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class MainExActivity extends SlidingFragmentActivity implements View.OnClickListener{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchfragment);
        setTitle("院校搜索");
        
        // The menu slides from the left with a shadow, a fixed behind offset and 0.35 fade, can be
        // opened by swiping anywhere on the screen, and shows the menu_frame layout.
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setMode(SlidingMenu.LEFT); 
        setBehindContentView(R.layout.menu_frame);

    	// 院校搜索
    	RelativeLayout yx_tv = (RelativeLayout)findViewById(R.id.searchf_yx_ll);
    	yx_tv.setOnClickListener(this);
    	// 地区搜索
    	RelativeLayout dq_tv = (RelativeLayout)findViewById(R.id.searchf_tdx_ll);
    	dq_tv.setOnClickListener(this);
    	// 估分选校
    	RelativeLayout zy_tv = (RelativeLayout)findViewById(R.id.searchf_gf_ll);
    	zy_tv.setOnClickListener(this);
    	
    	// 全国排名
    	RelativeLayout pm_tv = (RelativeLayout)findViewById(R.id.searchf_pm_ll);
    	pm_tv.setOnClickListener(this);
    	// 地区排名
    	RelativeLayout areapm_tv = (RelativeLayout)findViewById(R.id.searchf_areapm_ll);
    	areapm_tv.setOnClickListener(this);
    	
    	// 学科排名
    	RelativeLayout xkpm_tv = (RelativeLayout)findViewById(R.id.searchf_xkpm_ll);
    	xkpm_tv.setOnClickListener(this);
    	// 文学科排名
    	RelativeLayout wxkpm_tv = (RelativeLayout)findViewById(R.id.searchf_wxkpm_ll);
    	wxkpm_tv.setOnClickListener(this);
		AdViewData.addAdView(R.id.searchf_adview,this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchf_yx_ll:
			startActivity(new Intent(this,SearchCollegeActivity.class));
			break;
		case R.id.searchf_tdx_ll:
			startActivity(new Intent(this,SearchAreaTDXActivity.class));
			break;
		case R.id.searchf_gf_ll:
			startActivity(new Intent(this,GuFenActivity.class));
			break;
		case R.id.searchf_xkpm_ll:
			startActivity(new Intent(this,XueKePGPMActivity.class));
			break;
		case R.id.searchf_pm_ll:
			// When the ad configuration is on, this screen opens only if mGaoKao_5 is set. The two
			// cases below follow the same rule with mGaoKao_6 and mGaoKao_7.
			if (!GaoKaoApplication.mIsConfigShowAd || GaoKaoApplication.mGaoKao_5){
				startActivity(new Intent(this,CollegePMActivity.class));
			}
			break;
		case R.id.searchf_areapm_ll:
			if (!GaoKaoApplication.mIsConfigShowAd || GaoKaoApplication.mGaoKao_6){
				startActivity(new Intent(this,AreaCollegePMActivity.class));
			}
			break;
		case R.id.searchf_wxkpm_ll:
			if (!GaoKaoApplication.mIsConfigShowAd || GaoKaoApplication.mGaoKao_7){
				startActivity(new Intent(this,XueKePMActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	
	
}
