/*
 * A content provider over one SQLite table of stored schools. A UriMatcher sorts URIs into the
 * whole table or a single row. whereOf and argsOf turn a single-row URI into an extra _id
 * condition, so query and delete use one path for both forms. Inserts are accepted only on the
 * whole-table URI and return a single-row URI built from the new row id; update always throws.
 */
package com.hm.gaokao.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.hm.gaokao.provider.DataTables.DataColumns;

/**
 * Stores the collected schools in college_table, at DataColumns.CONTENT_URI (all rows) and
 * PATH_SINGLE (one row by _id).
 */
public class GaoKaoProvider extends ContentProvider {
	private static final String DATABASE_NAME = "gaokao.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, which loses every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final int MULTIPLE = 1;
	private static final int SINGLE = 2;
	/**
	 * match returns NO_MATCH for any URI not added below.
	 */
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(DataTables.AUTHORITY, DataColumns.PATH_MULTIPLE, MULTIPLE);
		sMatcher.addURI(DataTables.AUTHORITY, DataColumns.PATH_SINGLE, SINGLE);
	}

	private DatabaseHelper mHelper = null;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DataColumns.TABLE_NAME + " ("
					+ DataColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ DataColumns.NAME + " TEXT,"
					+ DataColumns.TYPE + " TEXT,"
					+ DataColumns.AREA + " TEXT,"
					+ DataColumns.EDUCATION + " TEXT,"
					+ DataColumns.URL + " TEXT,"
					+ DataColumns.IS985 + " INTEGER,"
					+ DataColumns.IS211 + " INTEGER,"
					+ DataColumns.PM + " TEXT,"
					+ DataColumns.AREAPM + " TEXT,"
					+ DataColumns.RESERVE1 + " TEXT,"
					+ DataColumns.RESERVE2 + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Stored rows are not carried over; the table starts empty.
			db.execSQL("DROP TABLE IF EXISTS " + DataColumns.TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * For a single-row Uri the row's _id is added to the selection as one more parameter.
	 */
	private static String whereOf(Uri uri, String selection) {
		if (sMatcher.match(uri) != SINGLE) {
			return selection;
		}
		String where = DataColumns._ID + " = ?";
		// Example: selection "name = ?" on a single-row URI becomes "(name = ?) AND _id = ?". The
		// brackets keep an OR in the caller's selection from binding to the id test.
		return TextUtils.isEmpty(selection) ? where : "(" + selection + ") AND " + where;
	}

	private static String[] argsOf(Uri uri, String[] selectionArgs) {
		if (sMatcher.match(uri) != SINGLE) {
			return selectionArgs;
		}
		// Example: args {"x"} on a single-row URI ending in 3 become {"x", "3"}. The id goes last
		// to match the last ? that whereOf appends.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, n);
		}
		// The URI matched SINGLE, so its last segment is the number that stood in for # in
		// PATH_SINGLE.
		args[n] = uri.getLastPathSegment();
		return args;
	}

	private static void check(Uri uri) {
		if (sMatcher.match(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		check(uri);
		// A null or empty sort order falls back to DEFAULT_SORT_ORDER.
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = DataColumns.DEFAULT_SORT_ORDER;
		}
		return mHelper.getReadableDatabase().query(DataColumns.TABLE_NAME, projection,
				whereOf(uri, selection), argsOf(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		switch (sMatcher.match(uri)) {
		case MULTIPLE:
			return DataColumns.CONTENT_TYPE;
		case SINGLE:
			return DataColumns.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Returns the new row's Uri, or null when the row could not be stored.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sMatcher.match(uri) != MULTIPLE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// SQLiteDatabase.insert returns -1 when the row cannot be stored.
		long rowId = mHelper.getWritableDatabase().insert(DataColumns.TABLE_NAME, null, values);
		if (rowId < 0) {
			return null;
		}
		// The # in PATH_SINGLE is replaced by the id, which gives the form sMatcher reads as
		// SINGLE; for example, rowId 7 gives a URI ending in 7.
		return Uri.parse("content://" + DataTables.AUTHORITY + "/"
				+ DataColumns.PATH_SINGLE.replace("#", String.valueOf(rowId)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		check(uri);
		return mHelper.getWritableDatabase().delete(DataColumns.TABLE_NAME,
				whereOf(uri, selection), argsOf(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update call fails with this exception.
		throw new UnsupportedOperationException("update is not supported");
	}
}
