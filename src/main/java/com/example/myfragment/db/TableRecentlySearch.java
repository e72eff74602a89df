/*
 * Stores recent search words in a capped, duplicate-free table, newest first. add checks ishave
 * for duplicates, then is12 and delete_last, both of which call find. So each add can run up to
 * three queries.
 */
package com.example.myfragment.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.example.myfragment.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *    最近搜索表
 */
public class TableRecentlySearch {

	public TANGHUdb db;

	public static final String TB_NAME = "recentlysearch";//表名
	public static final String _ID = "id";
	public static final String WORD = "word";//搜索字段

	public TableRecentlySearch(TANGHUdb db) {
		this.db = db;
	}

	/**
	 * 建表SQL语句
	 */
	public String getCreateSQL() {
		return "create table if not exists " + TB_NAME + "(" + _ID
				+ " integer primary key autoincrement," + WORD
				+ " text)";
	}

	/**
	 * 添加
	 */
	public void add(SearchInfo searchInfo) {
		ContentValues cv = new ContentValues();
		// A word that is already stored is not inserted again, and its position is not updated.
		if (!ishave(searchInfo)) {
			// With 12 rows and ids 1 to 12, find orders them 12 down to 1. delete_last then
			// removes index 11, which is id 1, the oldest, so after the insert there are still 12.
			if(!is12()){
				delete_last();
			}
			cv.put(WORD, searchInfo.name);
			db.getWritableDatabase().insert(TB_NAME, null, cv);
		}

	}

	/**
	 * 根据ID删字段
	 * 
	 * @param _id
	 */
	public void delete(int _id) {
		// 1.得到数据库操作的实例
		// 2.执行SQL
		db.getWritableDatabase().delete(TB_NAME, _ID + " =? ",
				new String[] { _id + "" });
	}

	/**
	 * 查找字段
	 * 
	 * @return 集合
	 */

	public List<SearchInfo> find() {
		// Ids autoincrement, so sorting by id descending puts the newest searches first.
		List<SearchInfo> list = new ArrayList<SearchInfo>();

		// 1.获取数据库操作实例
		// 2. 执行查询，返回Cursor记录集
		// 并按_id DESC排序
		Cursor cursor = db.getReadableDatabase().rawQuery(
				"select * from " + TB_NAME + " order by " + _ID + " desc",
				null);

		// 从Cursor记录集中移动到下一条数据
		while (cursor.moveToNext()) {
			SearchInfo mi = new SearchInfo();
			// 通过列索引获取columnIndex
			// 使用columnIndex获取各个字段的值
			mi.id = cursor.getInt(cursor.getColumnIndex(_ID));
			mi.name = cursor.getString(cursor.getColumnIndex(WORD));
			list.add(mi);
		}
		cursor.close();
		return list;
	}

	/**
	 * 通过一条字段查询
	 */
	public boolean ishave(SearchInfo searchInfo) {
		// Matches the whole word exactly, with no trimming or case folding.
		Cursor cursor = db.getWritableDatabase().query(TB_NAME, null,
				WORD + " =? ", new String[] { searchInfo.name }, null, null, null);
		boolean have = cursor.getCount() > 0;
		cursor.close();
		return have;
	}
	
	/**
	 * 判断是否少于十二条字段
	 */
	public boolean is12(){
		List<SearchInfo> list=find();
		return (list.size()<12);
	}
	

	/**
	 * 删除第十二条
	 */
	public void delete_last(){
		List<SearchInfo> list=find();
		// Index 11 exists only when at least 12 rows are stored, which add makes sure of before
		// calling this.
		delete(list.get(11).id);
	}
}
