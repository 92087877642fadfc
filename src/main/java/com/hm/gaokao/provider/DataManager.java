/*
 * Wraps a ContentResolver to list, look up, insert, count and delete school rows at
 * DataColumns.CONTENT_URI, turning each cursor row into a SchoolCollectInfo. One shared instance
 * is built by the first getInstance(Context) call. Every read method maps rows through
 * getSchoolCollectInfo and closes its cursor before returning. Two static helpers draw random
 * integers.
 */
package com.hm.gaokao.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.hm.gaokao.data.SchoolCollectInfo;
import com.hm.gaokao.provider.DataTables.DataColumns;

import java.util.ArrayList;
import java.util.Random;

public class DataManager {
	private Context mContext=null;
	/**
	 * Taken from the context once at construction and used by every query, insert and delete.
	 */
	private ContentResolver contentResolver;
	
	/**
	 * Shared instance; later getInstance(Context) calls ignore their argument and return this one.
	 */
	private static DataManager pthis=null;
	private DataManager(Context ctx)
	{
		this.mContext=ctx;
		this.contentResolver = mContext.getContentResolver();
	}
	public static DataManager getInstance(Context context){
	     if(pthis == null){
	    	 pthis=new DataManager(context);
	     }
	     return pthis;
	} 
	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	public static DataManager getInstance(){
	     return pthis;

	} 	
    public void deleteAllData()
    {
    	 // A null selection matches, and so deletes, every row under the content URI.
    	 contentResolver.delete(DataColumns.CONTENT_URI, null, null);
    }
    
    /**
     * Rows come in ascending _id order. Returns null only when the query yields no cursor; an
     * empty table gives an empty list.
     */
    public ArrayList<SchoolCollectInfo> getSchoolCollectList() {
    	ArrayList<SchoolCollectInfo> list=null;
        Cursor cursor = contentResolver.query(DataColumns.CONTENT_URI, null,null,null,DataColumns.ASC_SORT_ORDER);
        if (cursor !=null) 
        {
        	list=new ArrayList<SchoolCollectInfo>();
        	// Each moveToNext that succeeds leaves the cursor on a row, which getSchoolCollectInfo
        	// then reads at its current position.
        	while(cursor.moveToNext()){
        	    SchoolCollectInfo info=getSchoolCollectInfo(cursor);
        	    if(info!=null)
        	    {
        	    	list.add(info);
        	    }
        	}
        }
        if (cursor !=null)
        	cursor.close();
    	return list;
    }	
    
    /**
     * Matches the exact name, bound as a selection argument. Returns null when nothing matches or
     * no cursor comes back. With several matches, only the first in ascending _id order is
     * returned.
     */
    public SchoolCollectInfo getSchoolCollect(String key)
    {
    	SchoolCollectInfo  info=null;
        String query="name = ?";
    	Cursor cursor = contentResolver.query(DataColumns.CONTENT_URI, null,query,new String[]{key},DataColumns.ASC_SORT_ORDER);
        // moveToFirst is false on an empty result, so the else branch only closes the cursor.
        if (cursor !=null &&cursor.moveToFirst()) 
        {
           	info=getSchoolCollectInfo(cursor);
           	cursor.close();
        }
        else
        {
          if(cursor!=null)
        	cursor.close();
        }
    	return info;
    }
    
    /**
     * Reads the cursor's current row by column name and returns null if the cursor is null or past
     * the last row. The 211 and 985 flags are true only when the stored int is exactly 1, so 1
     * gives true and 0 gives false.
     */
    private SchoolCollectInfo getSchoolCollectInfo(Cursor cursor)
   {
    	SchoolCollectInfo  info=null;
    	if (cursor !=null &&!cursor.isAfterLast()) 
        {
        	info=new SchoolCollectInfo();
        	info._id=cursor.getInt(cursor.getColumnIndex(DataColumns._ID));
        	info.area=cursor.getString(cursor.getColumnIndex(DataColumns.AREA));
        	info.name=cursor.getString(cursor.getColumnIndex(DataColumns.NAME));
        	info.education=cursor.getString(cursor.getColumnIndex(DataColumns.EDUCATION));
        	info.majorType=cursor.getString(cursor.getColumnIndex(DataColumns.TYPE));
        	info.is211=cursor.getInt(cursor.getColumnIndex(DataColumns.IS211))==1;
        	info.is985=cursor.getInt(cursor.getColumnIndex(DataColumns.IS985))==1;
        	info.schoolUrl=cursor.getString(cursor.getColumnIndex(DataColumns.URL));
        	info.pm=cursor.getString(cursor.getColumnIndex(DataColumns.PM));
        	info.areapm=cursor.getString(cursor.getColumnIndex(DataColumns.AREAPM));
        }
    	return info;
    }
    
	/**
	 * Leaves _id unset and stores the two booleans as 1 or 0, matching how getSchoolCollectInfo
	 * reads them back. Returns true when the resolver hands back a URI for the new row.
	 */
	public boolean insertSchoolCollectInfo(SchoolCollectInfo info) {
		boolean result;
		ContentValues values = new ContentValues();
		values.put(DataColumns.NAME, info.name);
		values.put(DataColumns.TYPE, info.majorType);
		values.put(DataColumns.AREA, info.area);
		values.put(DataColumns.EDUCATION,info.education);
		values.put(DataColumns.URL, info.schoolUrl);
		values.put(DataColumns.IS985, info.is985?1:0);
		values.put(DataColumns.IS211, info.is211?1:0);
		values.put(DataColumns.PM, info.pm);
		values.put(DataColumns.AREAPM, info.areapm);
		
		// The reserve columns are filled with empty strings and never read in this class.
		values.put(DataColumns.RESERVE1, "");
		values.put(DataColumns.RESERVE2, "");
		Uri uri = contentResolver.insert(DataColumns.CONTENT_URI, values);
		if (uri == null)
			result = false;
		else
			result = true;
		return result;
	}
	
	/**
	 * Counts the rows by running a full query, and gives 0 when no cursor comes back.
	 */
	public int getCount() {
	    Cursor cursor = contentResolver.query(DataColumns.CONTENT_URI, null,null,null,DataColumns.ASC_SORT_ORDER);
	    if (cursor !=null) 
	    {
	    	int count=cursor.getCount();
	    	cursor.close();
	    	return count;
	    }
		return 0;
	}
	
	public boolean deleteSchoolCollectInfo(int  id)
	{
    int count=0;
    // The id is quoted inside the selection text, so id 7 gives _id = '7'. The method returns true
    // when at least one row was removed.
    String query="_id = '"+id+"'";
    count = contentResolver.delete(DataColumns.CONTENT_URI, query, null);
    return count>0;
	}
	
	/**
	 * Removes every row whose name equals the argument, and returns true if any were removed.
	 */
	public boolean deleteSchoolCollectInfo(String keywrod)
	{
    int count=0;
    String query="name = ?";
    count = contentResolver.delete(DataColumns.CONTENT_URI, query, new String[]{keywrod});
    return count>0;
	}
	
	
	
	/**
	 * Returns a value from 0 inclusive to upper exclusive. Random.nextInt throws
	 * IllegalArgumentException when upper is 0 or negative.
	 */
	public static int getRandom(int upper) {
		Random rand = new Random();
		return rand.nextInt(upper);
	}
	
	/**
	 * Shifts a draw from 0 to upper-lower up by lower, so lower 3 and upper 8 gives 3 through 7.
	 * upper must be greater than lower.
	 */
	public static int getRandom(int lower, int upper){
		return getRandom(upper - lower) + lower;
	}
	
	
	
}
