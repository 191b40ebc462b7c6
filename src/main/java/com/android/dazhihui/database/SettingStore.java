/*
 * Reads string and boolean values by key from a single-table key/value SQLite database, reached
 * through one lazily created shared instance. getSetting opens the database through getDatabase,
 * reads the first row with the given key, and closes everything in a finally block. It falls back
 * to the caller's default on a blank key, a missing row or any exception. getBoolean routes
 * through getSetting, passing its default in as text.
 */
package com.android.dazhihui.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;

public class SettingStore {

	private static SettingStore instance = null;
	private SettingDbHelper helper;
	private Context context;

	private SettingStore(Context co) {
		this.context = co;
		helper = new SettingDbHelper(context);
	}

	/**
	 * Double-checked lazy creation: the second null check inside the lock stops two threads that
	 * both saw null from each building a store.
	 */
	public static SettingStore getInstance() {
		if (instance == null) {
			synchronized (SettingStore.class) {
				if (instance == null) {
					instance = new SettingStore(DzhApplication.getInstance().getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null instead of throwing when the database cannot be opened, so callers must check
	 * the result.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		try {
			return helper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		// The default is passed as "true" or "false", so a missing key parses back to the same
		// default; any stored text other than "true" in any case reads as false.
		String val = getSetting(key, Boolean.toString(defaultValue));
		try {
			return Boolean.parseBoolean(val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	public synchronized String getSetting(String key, String defaultValue) {
		String value = defaultValue;
		if (TextUtils.isEmpty(key)) {
			return defaultValue;
		}

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDatabase();
			if (db != null) {
				db.beginTransaction();
				// Only the first matching row is read if the same key was stored more than once.
				cursor = db.query("setting", null, "setting_key=?", new String[] { key }, null,
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					value = cursor.getString(cursor.getColumnIndexOrThrow("setting_value"));
					db.setTransactionSuccessful();
					return value;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Ending the transaction and closing the database run on every path, including the
			// early return above.
			if (db != null) {
				try {
					db.endTransaction();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return value;
	}

	private class SettingDbHelper extends SQLiteOpenHelper {
		public SettingDbHelper(Context context) {
			super(context, "FLAGDATABASE", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// setting_key has no index or uniqueness constraint, so the table itself does not stop
			// duplicate keys.
			db.execSQL("CREATE TABLE setting (_id integer primary key autoincrement,"
					+ "setting_key text,setting_value text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
