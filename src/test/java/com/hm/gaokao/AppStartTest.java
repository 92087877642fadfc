/*
 * A Robolectric test that starting the app reaches MainActivity in tab mode, with all its tabs and
 * the search page showing.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void welcomeOpensMainActivityWithItsTabs() throws Exception {
		MainActivity main = Start.launchMain();
		ActionBar bar = main.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// Five counts the ad wall tab, which is added only while mIsConfigShowAd is set.
		assertEquals(5, bar.getTabCount());
		assertTrue(main.findViewById(R.id.searchf_yx_ll).isShown());
	}
}
