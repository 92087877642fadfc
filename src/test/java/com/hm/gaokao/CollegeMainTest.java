/*
 * Opens CollegeMainActivity in two ways, from a province search row and from an intent carrying
 * only a college name. Each time it checks the loaded page's fields and the 211 and 985 badges.
 * The name-only test also saves and un-saves a favourite and follows a link in the side guide
 * menu. loaded(Intent) opens the page and waits for its loading view before any field is read.
 */
package com.hm.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;

import com.hm.gaokao.data.SchoolCollectInfo;
import com.hm.gaokao.data.SchoolSubInfo;
import com.hm.gaokao.provider.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CollegeMainTest extends SiteTest {
	private static CollegeMainActivity loaded(Intent intent) throws InterruptedException {
		CollegeMainActivity a = open(CollegeMainActivity.class, intent);
		loaded(a, R.id.collegemain_loading_ll);
		return a;
	}

	@Test
	public void opensFromASearchRow() throws Exception {
		SearchCollegeActivity search = open(SearchCollegeActivity.class, new Intent());
		loaded(search, R.id.searchcollege_loading_ll);
		// Picking a province reloads the list, so the wait must come again before the row is
		// tapped.
		pick(search, R.id.searchcollege_area_bar, "河北省");
		loaded(search, R.id.searchcollege_loading_ll);
		// Row 2 of the reloaded list is expected to open 河北大学.
		list(search, R.id.searchcollege_listview).performItemClick(null, 2, 2);
		CollegeMainActivity a = loaded(shadowOf(search).getNextStartedActivity());
		assertEquals("河北大学", text(a, R.id.collegemain_name_tv));
		assertEquals("地址：河北保定市", text(a, R.id.collegemain_addr_tv));
		assertEquals("网址：http://www.hbu.edu.cn", text(a, R.id.collegemain_net_tv));
		assertTrue(text(a, R.id.collegemain_summary_tv).contains("河北大学位于河北保定，是一所综合类本科院校。"));
		assertEquals(View.GONE, a.findViewById(R.id.collegemain_211_tv).getVisibility());
	}

	@Test
	public void opensFromANameAloneAndShowsAGuidePage() throws Exception {
		SchoolSubInfo info = new SchoolSubInfo();
		info.name = "苏州大学";
		// Only the name is set, so the type, education and badges must come from the loaded page,
		// not the intent.
		CollegeMainActivity a = loaded(new Intent().putExtra("SchoolSubInfo", info));
		assertEquals("重点学科：汉语言文学、数学与应用数学、经济学", text(a, R.id.collegemain_priorityfields_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.collegemain_211_tv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.collegemain_985_tv).getVisibility());
		// the favourite keeps the college's own type and education, as the keyword page gives them
		assertEquals("办学类型：本科", text(a, R.id.collegemain_education_tv));
		ImageView type = (ImageView) a.findViewById(R.id.collegemain_type_iv);
		assertEquals(R.drawable.zong, shadowOf(type.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.collegemain_collect_ll).performClick();
		assertEquals("\"苏州大学\"收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is read back from DataManager, to check that the type and education were
		// stored and not only shown.
		SchoolCollectInfo saved = DataManager.getInstance(a).getSchoolCollect("苏州大学");
		assertEquals("综合", saved.majorType);
		assertEquals("本科", saved.education);
		// A second click un-saves, so the test leaves no favourite behind.
		a.findViewById(R.id.collegemain_collect_ll).performClick();
		assertEquals("\"苏州大学\"已经取消收藏", ShadowToast.getTextOfLatestToast());
		// The guide menu: 在校生信息
		((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView()
				.performItemClick(null, 2, 2);
		CollegeItemInfoActivity info2 = follow(a, CollegeItemInfoActivity.class);
		loaded(info2, R.id.collegeiteminfo_loading_ll);
		assertTrue(page(info2, R.id.collegeiteminfo_webview).contains("苏州大学现有全日制在校生18157人"));
	}
}
