/*
 * Lists the areas from HtmlUnit.areaTDXList, marks the area stored in GaoKaoApplication as
 * selected, and lets the user pick another one. The choice is held in two places: the adapter's
 * current index drives the row highlight, and the TextView's tag holds the chosen KeyValue. The
 * "next" action reads that tag, stores its value in the application and finishes with RESULT_OK.
 */
package com.hm.gaokao;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.adapter.IconRowAdapter;
import com.hm.gaokao.data.KeyValue;
import com.hm.gaokao.logic.HtmlUnit;

import java.util.ArrayList;

public class AreaSettingActivity extends SherlockActivity 
	implements AdapterView.OnItemClickListener {
	
	private IconRowAdapter mIconRowAdapter = null;
	private TextView mTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areasetting);
		setTitle("考生地区设置");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTextView = (TextView)findViewById(R.id.areasetting_tv);
		ListView lv = (ListView) findViewById(R.id.areasetting_lv); 
	 
		ArrayList<KeyValue> list = HtmlUnit.areaTDXList();
		mIconRowAdapter = new IconRowAdapter(this, list, 0);
		lv.setAdapter(mIconRowAdapter);
		lv.setOnItemClickListener(this);
		
		String area = GaoKaoApplication.getApplication(this).getArea();
		int index = HtmlUnit.getAreaIndex(list, area);
		// The saved area is shown as selected before the user touches the list, so pressing "next"
		// at once saves the current area again.
		selectArea(index);
	}
 
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    	menu.add(0, 0, 0, "下一步")
	        	.setIcon(R.drawable.ic_action_upload)
	        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    	return true;
	  }
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// saveArea runs before finish so that setResult takes effect in the result delivered
			// to the caller.
			saveArea();
			finish();
			return super.onOptionsItemSelected(item);
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);		
	}
	
	/**
	 * The tag is null only if selectArea never ran; then nothing is saved and no result is set, so
	 * the caller gets the default RESULT_CANCELED.
	 */
	public void saveArea() {
		KeyValue kv = (KeyValue)mTextView.getTag();
		if (kv != null) {
			GaoKaoApplication.getApplication(this).setArea(kv.value);
			setResult(RESULT_OK);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectArea(position);
	}
	
	/**
	 * index must be a valid adapter position. Storing the KeyValue in the tag is what lets
	 * saveArea read the choice later, and notifyDataSetChanged redraws the rows so the new
	 * highlight shows.
	 */
	private void selectArea(int index) {
		if (mIconRowAdapter != null) {
			KeyValue kv = (KeyValue)mIconRowAdapter.getItem(index);
			mTextView.setText("所在地区：" + kv.name);
			mTextView.setTag(kv);
			mIconRowAdapter.setCurSelectIndex(index);
			mIconRowAdapter.notifyDataSetChanged();
		}		
	}	

}
