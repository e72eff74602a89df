/*
 * Stores browsed goods in the historyrecord table of TANGHUdb and reads them back for the history
 * list. add keeps one row per shopid: it deletes any earlier row for that product and inserts a
 * fresh one, which gets a new, larger id. find lists all rows by id descending, so a product
 * viewed again moves to the top. find fills only name, name2 and money, not shopid, and nothing
 * caps the number of rows.
 */
package com.example.myfragment.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.example.myfragment.entity.HistoryRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 *    浏览历史表
 */
public class TableHistoryRecord {

	/**
	 * Source of the readable and writable databases; getCreateSQL only builds the statement, and
	 * nothing in this class runs it.
	 */
	public TANGHUdb db;

	public static final String TB_NAME = "historyrecord";//表名
	public static final String _ID = "id";
	public static final String SHOPID = "shopid";//商品编号
	public static final String NAME = "name";//名字
	public static final String NAME2 = "name2";//简介
	public static final String MONEY = "money";//价格（带￥）

	public TableHistoryRecord(TANGHUdb db) {
		this.db = db;
	}

	/**
	 * 建表SQL语句
	 */
	public String getCreateSQL() {
		// The id autoincrements, so goods viewed later get larger ids; find relies on this for
		// newest-first order.
		return "create table if not exists " + TB_NAME + "(" + _ID
				+ " integer primary key autoincrement," + SHOPID + " text,"
				+ NAME + " text," + NAME2 + " text," + MONEY + " text)";
	}

	/**
	 * 添加：同一商品先删掉旧的一条，再插入，排到最前
	 */
	public void add(String shopid, HistoryRecordEntity entity) {
		// Example: viewing A, then B, then A again leaves rows B and A, with A's id the largest,
		// so find lists A first.
		db.getWritableDatabase().delete(TB_NAME, SHOPID + " =? ",
				new String[] { shopid });
		ContentValues cv = new ContentValues();
		cv.put(SHOPID, shopid);
		cv.put(NAME, entity.name);
		cv.put(NAME2, entity.name2);
		cv.put(MONEY, entity.money);
		db.getWritableDatabase().insert(TB_NAME, null, cv);
	}

	/**
	 * 查找，最新的在前
	 * 
	 * @return 集合
	 */
	public List<HistoryRecordEntity> find() {
		List<HistoryRecordEntity> list = new ArrayList<HistoryRecordEntity>();
		Cursor cursor = db.getReadableDatabase().rawQuery(
				"select * from " + TB_NAME + " order by " + _ID + " desc",
				null);
		// An empty table yields an empty list, never null.
		while (cursor.moveToNext()) {
			HistoryRecordEntity entity = new HistoryRecordEntity();
			entity.name = cursor.getString(cursor.getColumnIndex(NAME));
			entity.name2 = cursor.getString(cursor.getColumnIndex(NAME2));
			entity.money = cursor.getString(cursor.getColumnIndex(MONEY));
			list.add(entity);
		}
		cursor.close();
		return list;
	}
}
