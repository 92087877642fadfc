/*
 * Shows a fixed list of six guide titles and an ad view. Tapping a row opens BaoDianViewActivity
 * with the row position as the "index" extra, which that activity maps to an asset text file.
 */
package com.hm.gaokao;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.hm.gaokao.ad.AdViewData;
import com.hm.gaokao.adapter.GuideItemAdapter;
import com.hm.gaokao.data.GuideItem;

import java.util.ArrayList;

public class BaoDianFragment extends SherlockFragment 
	implements AdapterView.OnItemClickListener {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is looked up through the activity because by onActivityCreated the view from
		// onCreateView is part of the activity's hierarchy.
		ListView lv = (ListView)getActivity().findViewById(R.id.baodiaof_listview);
		lv.setOnItemClickListener(this);
		
		// The order matters: positions 0 to 5 must line up with the asset files chosen in
		// BaoDianViewActivity.getDataInfo, so a reorder here needs the same change there.
		ArrayList<GuideItem> list = new ArrayList<GuideItem>();
		list.add(new GuideItem("全方位详解高考志愿填报技巧", "", false));
		list.add(new GuideItem("志愿填报及高校招生常识30问答", "", false));
		list.add(new GuideItem("高考志愿热点问答", "", false));
		list.add(new GuideItem("七种方法圈定志愿决策思路", "", false));
		list.add(new GuideItem("填报志愿之前做到\"三知\"", "", false));
		list.add(new GuideItem("规避十大误区和偏向", "", false));
		
		AdViewData.addAdView(R.id.baodiaof_adview, getActivity());
		lv.setAdapter(new GuideItemAdapter(getActivity(), list));
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.baodianfragment, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), BaoDianViewActivity.class);
		// The raw list position is passed on; for example, tapping the third title sends index 2.
		intent.putExtra("index", position);
		startActivity(intent);
	}		

}
