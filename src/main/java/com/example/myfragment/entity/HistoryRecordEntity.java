/*
 * Mutable record of three Strings plus an Android ImageView reference, so it holds a view object
 * rather than a URL.
 */
package com.example.myfragment.entity;

import android.widget.ImageView;

/**
 * Entity
 * 
 * @intro 浏览历史
 */
public class HistoryRecordEntity {

	public String name2;
	public String  name;
	public String money;
	public ImageView pic;
}
