package com.hm.gaokao;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the copyright notice.
 */
public class CopyRightActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyright);
		setTitle("版权声明");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String name = getString(R.string.app_name);
		// The heading quotes the name from R.string.app_name, so it follows that resource rather
		// than a fixed text.
		String text = "《" + name + "》版权声明\n\n";
		text += "1、本软件的著作权归开发者所有，受著作权法保护。\n";
		text += "2、未经开发者书面许可，任何人不得复制、修改、传播或用于商业用途。\n";
		text += "3、软件中的院校、分数线及资讯等信息来自公开资料，仅供参考，请以各院校和招生考试机构公布的为准。\n";
		text += "4、因使用本软件信息而产生的任何后果，开发者不承担责任。";
		((TextView) findViewById(R.id.copyright_tv)).setText(text);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
