/*
 * Gives read-only access to the city database bundled as res/raw/city. openDatabase copies the raw
 * resource to the app's city.db path only when no file exists there yet, then opens it.
 * getDatabase returns null until openDatabase has run, and closeDatabase closes the handle. An
 * existing file is never overwritten, even if the raw resource changes.
 */
package com.example.myfragment.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.myfragment.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 省市区数据库：第一次打开时把 res/raw/city 复制到应用的数据库目录，以后直接打开
 */
public class DBManager {
	private static final String DB_NAME = "city.db";

	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		if (!file.exists()) {
			try {
				copyDatabase(file);
			} catch (IOException e) {
				// 复制了一半的文件不能留下
				file.delete();
				e.printStackTrace();
			}
		}
		// Opened read-only, so the copied data cannot be changed through this handle.
		database = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	private void copyDatabase(File file) throws IOException {
		// The databases directory may not exist yet on a fresh install.
		file.getParentFile().mkdirs();
		InputStream is = context.getResources().openRawResource(R.raw.city);
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks; read returns -1 at the end of the stream, which ends the
			// loop.
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
		} finally {
			// Both streams close even when a write fails, so the delete in openDatabase acts on a
			// closed file.
			os.close();
			is.close();
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
