/*
 * Opens search.db and creates the recent-search and history tables. The constructor makes both
 * table helpers before any database access can call onCreate.
 */
package com.example.myfragment.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 创建数据库
 *
 */
public class TANGHUdb extends SQLiteOpenHelper {

	private static final String DB_NAME = "search.db";
	/**
	 * Raising VERSION makes Android call onUpgrade: version 3 added the browsing history table.
	 */
	private static final int VERSION = 3;

	/**
	 * These are static, so each new TANGHUdb replaces them with helpers bound to itself.
	 */
	public static TableRecentlySearch tableRecentlySearch;
	public static TableHistoryRecord tableHistoryRecord;

	public TANGHUdb(Context context) {
		super(context, DB_NAME, null, VERSION);
		tableRecentlySearch = new TableRecentlySearch(this);
		tableHistoryRecord = new TableHistoryRecord(this);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(tableRecentlySearch.getCreateSQL());
		db.execSQL(tableHistoryRecord.getCreateSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change runs only the history table's create statement. The recent-search
		// table is left as it is.
		db.execSQL(tableHistoryRecord.getCreateSQL());
	}
}
