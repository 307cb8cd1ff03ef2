/*
 * Each BugService writes to the table named in its constructor, while all instances share one
 * static helper made on the first insert from the SDK's context. The helper's onCreate makes
 * table_bug and table_check with the same columns, and those are the only tables it makes.
 */
package com.talvetra.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvetra.gamesdk.api.SDKKit;

/**
 * Writes log rows (level, method, code, message, time) into one table of the SDK's database.
 */
public class BugService {
	private static final String DB_NAME = "mdk_log.db";
	/**
	 * Shared by every instance and made once, under the lock of database.
	 */
	private static DBHelper helper;
	private final String table;

	public BugService(String table) {
		this.table = table;
	}

	/**
	 * Does nothing before the SDK is registered, since the database lives in the app's storage.
	 */
	public void insert(int level, String method, String code, String message) {
		Context context = SDKKit.defaultkit().getContext();
		if (context == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("level", level);
		values.put("method", method);
		values.put("code", code);
		values.put("message", message);
		// Milliseconds since the epoch.
		values.put("time", System.currentTimeMillis());
		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		database(context).insert(table, null, values);
	}

	/**
	 * synchronized so that two threads inserting at once build only one helper.
	 */
	private static synchronized SQLiteDatabase database(Context context) {
		if (helper == null) {
			helper = new DBHelper(context);
		}
		return helper.getWritableDatabase();
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// Database version 1.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String table : new String[] { "table_bug", "table_check" }) {
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, level INTEGER, method TEXT, code TEXT, message TEXT, time INTEGER)");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
