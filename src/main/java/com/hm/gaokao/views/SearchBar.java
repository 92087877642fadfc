/*
 * Inflates search_bar into itself and shows a fixed placeholder text in its text view until
 * setText replaces it.
 */
package com.hm.gaokao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.gaokao.R;

public class SearchBar extends LinearLayout {

	public   TextView   mTV=null;
	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.search_bar,this); 
		mTV=(TextView)this.findViewById(R.id.searchbar_tv);
		mTV.setText("加载中");
	}
    
	
	public void  setText(String text)
	{
		if(mTV!=null)
			mTV.setText(text);
	}

	/**
	 * The listener goes to the inner searchbar_ll layout, not to this view, so it fires only for
	 * taps on that layout.
	 */
	@Override
	public void  setOnClickListener(View.OnClickListener lis)
	{
		LinearLayout ll=(LinearLayout)this.findViewById(R.id.searchbar_ll);
		ll.setOnClickListener(lis);
	}
}
