/*
 * Keeps the user id in a private preferences file named "tanghu", so a saved id can be read back
 * later, even in another session.
 */
package com.example.myfragment.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 传递数据
 *
 */
public class Shareprefence {
	private String TangHu="tanghu";
	private String uid="uid";

	private SharedPreferences sharedPreferences;

	public Shareprefence(Context context) {
		sharedPreferences = context.getSharedPreferences(TangHu,Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存用户id
	 */
	public void saveUid(String id) {
		sharedPreferences.edit().putString(uid, id).commit();
	}
	/**
	 * 获得用户id
	 */
	public String readUid() {
		// Returns "" when no id has been saved yet.
		return sharedPreferences.getString(uid, "");
	}

}
