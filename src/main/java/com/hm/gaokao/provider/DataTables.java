/*
 * Holds the authority, URI, MIME types, sort orders, table name and column names that DataManager
 * and provider code use for the school table, so they all refer to one set of strings.
 */
package com.hm.gaokao.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class DataTables 
{

  public static final String AUTHORITY = "com.hm.gaokao.provider";

  /**
   * Column names for the table; _ID comes from BaseColumns.
   */
  public static final class DataColumns implements BaseColumns
  {
	
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY+"/"+DataColumns.PATH_MULTIPLE);

    /**
     * The directory and single-item MIME types share the MIME_ITEM suffix.
     */
    public final static String CONTENT_TYPE = "vnd.android.cursor.dir/" + DataColumns.MIME_ITEM;

    public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + DataColumns.MIME_ITEM;

    public static final String MIME_ITEM = "peotryitem";

    /**
     * In UriMatcher patterns, # matches one numeric segment such as a row id.
     */
    public static final String PATH_SINGLE = "peotry/#";

    public static final String PATH_MULTIPLE = "peotrys";

    /**
     * The DESC order puts the newest ids first; DataManager uses only ASC_SORT_ORDER.
     */
    public static final String DEFAULT_SORT_ORDER = "_ID DESC";
    public static final String ASC_SORT_ORDER = "_ID ASC";

    public static final String TABLE_NAME = "college_table";
    
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String AREA = "area";
    public static final String EDUCATION = "education";
    public static final String URL = "url";
    public static final String IS985 = "is985";
    public static final String IS211 = "is211";
    public static final String PM = "pm";
    public static final String AREAPM = "areapm";
    
    public static final String RESERVE1 = "reserve1";
    public static final String RESERVE2 = "reserve2";
  }
}
