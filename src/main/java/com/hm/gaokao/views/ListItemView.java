/*
 * Shows KeyValue rows in a ListView through an IconRowAdapter that tracks one current index. A
 * click passes the construction-time type, the position and the row's value to the optional
 * OnValueSelectListener. The current index moves to the clicked row when there is no listener or
 * the listener returns true. setSelectIndex moves it directly, without asking the listener.
 */
package com.hm.gaokao.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hm.gaokao.R;
import com.hm.gaokao.adapter.IconRowAdapter;
import com.hm.gaokao.data.KeyValue;

import java.util.ArrayList;

public class ListItemView extends LinearLayout implements  AdapterView.OnItemClickListener {

	private ListView mListView=null;
	private IconRowAdapter mAdapter=null;
	/**
	 * The adapter starts with index 0 as current, before any click.
	 */
	private int mSelectIndex=0;
	private OnValueSelectListener mListener=null;
	/**
	 * Passed back unchanged to the listener on every click.
	 */
	private int  mType;
	
	public ListItemView(Context context, int type,ArrayList<KeyValue> data) {
		super(context,null);
		LayoutInflater.from(context).inflate(R.layout.listitemview, this);
		mAdapter=new IconRowAdapter(context, data,mSelectIndex);
		mListView=(ListView)super.findViewById(R.id.listitemview_lv);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mType=type;
	}
	
   public void  setSelectIndex(int index)
   {
	   mSelectIndex=index;
	   mAdapter.setCurSelectIndex(mSelectIndex);
	   // Redraws the rows so the new current index shows.
	   mAdapter.notifyDataSetChanged();
   }
   

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	   KeyValue kv=(KeyValue)mAdapter.getItem(position);
	   // A listener that returns false leaves the current index where it was.
	   if(mListener==null||mListener.onItemSelect(mType, position, kv))
	   {
          mSelectIndex=position;
          mAdapter.setCurSelectIndex(mSelectIndex);
          mAdapter.notifyDataSetChanged();
	   }
   }
   
   public void setBackground(int redId)
   {
       // The background is set on the inner listitemview_ll layout, not on this view itself.
       LinearLayout ll=(LinearLayout)super.findViewById(R.id.listitemview_ll);
	   ll.setBackgroundResource(redId);
   }
   
   
   public void setOnValueSelectListener(OnValueSelectListener l)
   {
	   mListener=l;
   }
	   
   public interface OnValueSelectListener{
		   boolean onItemSelect(int type,int index, KeyValue data);
   } 
}
