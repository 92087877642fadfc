/*
 * Builds the main screen as action bar tabs, each with a TabListener that owns one fragment
 * created on first use. Selecting a tab adds or attaches its fragment, and unselecting detaches
 * it, all inside the transaction the action bar passes in. The selected tab index is saved in
 * onSaveInstanceState and selected again in onCreate, so a restore shows the same page.
 */
package com.hm.gaokao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.hm.gaokao.ad.AppWall;

/**
 * The main screen: one action bar tab per page. Only the selected tab's fragment is attached,
 * because the fragments look their views up through the activity and some share ids.
 */
public class MainActivity extends SherlockFragmentActivity {
	/**
	 * Bundle key for the index of the selected tab.
	 */
	private static final String KEY_TAB = "tab";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The order of adding fixes the index saved under KEY_TAB: search is 0, news 1, and so on.
		addTab(bar, "查询", "search", SearchFragment.class);
		addTab(bar, "资讯", "news", NewsFragment.class);
		addTab(bar, "宝典", "baodian", BaoDianFragment.class);
		addTab(bar, "更多", "more", MoreFragment.class);
		// The ad wall tab is there only while ads are configured on.
		if (GaoKaoApplication.mIsConfigShowAd) {
			addTab(bar, "推荐", "app", AppWall.class);
		}

		if (savedInstanceState != null) {
			// getInt falls back to 0, the search tab, when the key is missing.
			bar.setSelectedNavigationItem(savedInstanceState.getInt(KEY_TAB, 0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TAB, getSupportActionBar().getSelectedNavigationIndex());
	}

	private void addTab(ActionBar bar, String text, String tag, Class<? extends Fragment> clz) {
		bar.addTab(bar.newTab().setText(text).setTabListener(new TabListener(tag, clz)));
	}

	/**
	 * Adds its fragment into the content view when first selected, attaches it when selected
	 * again and detaches it when another tab is selected.
	 */
	private class TabListener implements ActionBar.TabListener {
		private final String mTag;
		private final Class<? extends Fragment> mClass;
		private Fragment mFragment;

		public TabListener(String tag, Class<? extends Fragment> clz) {
			mTag = tag;
			mClass = clz;
			// After a restore the fragment is back already; it is detached until its tab is
			// selected.
			mFragment = getSupportFragmentManager().findFragmentByTag(mTag);
			// Detaching here stops restored fragments from all showing at once under
			// android.R.id.content.
			if (mFragment != null && !mFragment.isDetached()) {
				getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
			}
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				// Created only on first selection and tagged with mTag, so the constructor can
				// find it again after a restore.
				mFragment = Fragment.instantiate(MainActivity.this, mClass.getName());
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
