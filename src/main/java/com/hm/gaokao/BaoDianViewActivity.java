/*
 * Shows one guide text read from the app's assets, chosen by the "index" intent extra, which
 * defaults to 0 when absent.
 */
package com.hm.gaokao;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BaoDianViewActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baodiaoview);
		setTitle("志愿宝典");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView tv = (TextView)findViewById(R.id.baodiao_tv);
		
		int index = getIntent().getIntExtra("index", 0);
		tv.setText(getDataInfo(index));
	}
	
	/**
	 * Indexes 0 to 5 each select one asset file, for example 2 gives "redian.txt". The file is
	 * read as UTF-8 line by line, and the text is returned, or "" if an IOException occurs.
	 */
	public String getDataInfo(int index) {
		String path = null;
		try {
			switch(index) {
			case 0:
				path = "jiqiao.txt";
				break;
			case 1:
				path = "wen30.txt";
				break;
			case 2:
				path = "redian.txt";
				break;
			case 3:
				path = "zhinan.txt";
				break;
			case 4:
				path = "jiqiao2.txt";
				break;
			case 5:
				path = "wuqu.txt";
				break;
			}

			InputStream is = getResources().getAssets().open(path);
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			String tmp = null;
			StringBuffer sb = new StringBuffer();
			// readLine strips line endings, so each line gets "\r\n" appended again; the result
			// therefore ends with one trailing "\r\n".
			while ((tmp = br.readLine()) != null) {
				sb.append(tmp);
				sb.append("\r\n");
			}
			br.close();

			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);		
	}	

}
