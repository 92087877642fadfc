// Stand-in for the SlidingMenu library's SlidingFragmentActivity: an ActionBarSherlock activity with a SlidingMenu over its content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * Inflates the menu layout into the SlidingMenu and lays that over the content set before,
	 * so the layout's ids are found through findViewById from here on.
	 */
	public void setBehindContentView(int layoutResID) {
		// Nothing here checks that this runs in onCreate; the library throws IllegalStateException
		// after onCreate if it was never called.
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
		if (mSlidingMenu.getParent() == null) {
			addContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setSlidingActionBarEnabled(boolean enabled) {
		// The menu covers the content area only; the action bar stays in place either way.
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mSlidingMenu.onWindowTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
}
