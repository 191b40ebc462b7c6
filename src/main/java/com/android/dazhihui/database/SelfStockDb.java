/*
 * Persists a user's self-selected stocks and stock groups in a local SQLite database named
 * SELFSTOCK, exposed through one lazily created instance bound to the application context. Every
 * public data method is synchronized on that instance and opens its own database handle through
 * openReadableDb or openWritableDb. Most of them close the handle again before returning. Stock
 * rows live in self_stock and are keyed in practice by code plus self_type. Group rows live in
 * self_group, which the nested helper creates only when AppConfig.isSelfGrouping() is true. Reads
 * map columns by position, so the column order in the CREATE statements must stay in step with
 * getStocksByType and cursorToGroup.
 */
package com.android.dazhihui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupData.SelfGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SelfStockDb {
	private Context context;
	private SelfStockDbHelper dbHelper;
	private static SelfStockDb instance;
	
	private SelfStockDb(Context context) {
		this.context = context;
		dbHelper = new SelfStockDbHelper(this.context);
	}
	
	/**
	 * Double-checked creation: the outer null test skips locking once the instance exists, and the
	 * inner test stops two threads that both saw null from building two helpers over the same
	 * file.
	 */
	public static SelfStockDb getInstance() {
		if (instance == null) {
			synchronized (SelfStockDb.class) {
				if (instance == null) {
					instance = new SelfStockDb(DzhApplication.getInstance().getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns null instead of throwing when the database cannot be opened, so every caller checks
	 * for null before use.
	 */
	public synchronized SQLiteDatabase openReadableDb() {
		try {
			return dbHelper.getReadableDatabase();
		}
		catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}
	
	public synchronized SQLiteDatabase openWritableDb() {
		try {
			return dbHelper.getWritableDatabase();
		}
		catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * Returns false for an empty vector. Returns true only when every insert ran inside the
	 * transaction and it was marked successful; any exception rolls the whole batch back and
	 * yields false.
	 */
	public synchronized boolean addStocks(Vector<SelfStock> stocks) {
		if (stocks.size() <= 0) {
			return false;
		}
		SQLiteDatabase db = openWritableDb();
		if (db != null) {
			try {
				db.beginTransaction();
				SelfStock ss;
				ContentValues values;
				// Walks the vector from last to first, so the last element is inserted first;
				// getStocksByType prepends each row it reads, which undoes this reversal when rows
				// come back in insertion order.
				for (int i = stocks.size() - 1; i >= 0; i--) {
					ss = stocks.get(i);
					values = new ContentValues();

					values.put("name", ss.getName());
					values.put("code", ss.getCode());
					values.put("type", ss.getType());
					values.put("decf_len", ss.getDecLen());
					values.put("close_price", ss.getClosePrice());
					values.put("latest_price", ss.getLatestPrice());
					values.put("loan", ss.isLoan());
					values.put("bulletin", ss.getBulletin());
					values.put("self_type", ss.getSelfType());
					values.put("trade_volumn", ss.getTradeVolumn());
					values.put("trade_numbers", ss.getTradeNumbers());
					values.put("ping_top", ss.getPingTop());
					
					db.insert("self_stock", null, values);
				}
				db.setTransactionSuccessful();
				return true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				db.endTransaction();
				db.close();
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the database or cursor is unavailable, and an empty list when the table
	 * has no rows, so callers must handle both.
	 */
	public synchronized List<SelfGroup> getGroups() {
		SQLiteDatabase db = openReadableDb();
		List<SelfGroup> re = null;
		if (db != null) {
			Cursor cursor = db.query("self_group", null, null, null, null, null, null);
			if (cursor != null) {
				boolean flag = cursor.moveToFirst();
				re = new ArrayList<SelfGroup>();
				while (flag) {
	                re.add(cursorToGroup(cursor));
	                flag = cursor.moveToNext();
	            }
	            cursor.close();
			}
		}
		return re;
	}
	/**
	 * Matches on code and self_type together, so those two columns are not overwritten; returns
	 * the number of rows changed, or 0 if the database could not be opened or the update threw.
	 */
	public synchronized int updateStock(SelfStock selfStock) {
		SQLiteDatabase db = openWritableDb();
		ContentValues values = null;
		int re = 0;
		if (db != null) {
			try {
				values = new ContentValues();
				values.put("name", selfStock.getName());
				values.put("type", selfStock.getType());
				values.put("decf_len", selfStock.getDecLen());
				values.put("close_price", selfStock.getClosePrice());
				values.put("latest_price", selfStock.getLatestPrice());
				values.put("loan", selfStock.isLoan());
				values.put("bulletin", selfStock.getBulletin());
				values.put("trade_volumn", selfStock.getTradeVolumn());
				values.put("trade_numbers", selfStock.getTradeNumbers());
				values.put("ping_top", selfStock.getPingTop());
				re = db.update("self_stock", values, "code = ? and self_type = ?", 
						new String[]{selfStock.getCode(), String.valueOf(selfStock.getSelfType())});
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				db.close();
			}
		}
		return re;
	}
	
	public synchronized Vector<SelfStock> getStocksByType(String type) {
		SQLiteDatabase db = openReadableDb();
		Cursor cursor = null;
		// Only the string "0" triggers ordering by ping_top; any other type leaves row order to
		// SQLite.
		boolean orderByPingTop = String.valueOf(0).equals(type);
		Vector<SelfStock> ret = new Vector<SelfStock>();
		if (db != null) {
			try {
				cursor = db.query("self_stock", null, "self_type = ?", 
						new String[]{type}, null, null, orderByPingTop ? "ping_top ASC" : null, null);
				if (cursor != null) {
					SelfStock stock;
					boolean flag = cursor.moveToFirst();
					while (flag) {
						stock = new SelfStock(cursor.getString(1),
								cursor.getString(2),
								cursor.getInt(3),
								cursor.getInt(4),
								cursor.getInt(5),
								cursor.getInt(6),
								cursor.getInt(7) != 0,
								cursor.getInt(8),
								cursor.getInt(9),
								cursor.getInt(10),
								cursor.getInt(11),
								cursor.getInt(12) != 0
								);
						// Prepending reverses the query order; for type "0" with ping_top values
						// 0, 0, 1 read ascending, the vector ends as 1, 0, 0, putting pinned rows
						// first.
						ret.add(0, stock);
						flag = cursor.moveToNext();
					}
					cursor.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		return ret;
	}
	
	/**
	 * Filters on self_group_username, which groupToValues fills from the group's remark; null and
	 * empty results follow the same rules as getGroups.
	 */
	public synchronized List<SelfGroup> getGroupsByUser(String user) {
		SQLiteDatabase db = openReadableDb();
		List<SelfGroup> re = null;
		if (db != null) {
			Cursor cursor = db.query("self_group", null, "self_group_username = ?", 
					new String[]{user}, null, null, null);
			if (cursor != null) {
				boolean flag = cursor.moveToFirst();
				re = new ArrayList<SelfGroup>();
				while (flag) {
	                re.add(cursorToGroup(cursor));
	                flag = cursor.moveToNext();
	            }
	            cursor.close();
			}
		}
		return re;
	}
	
	/**
	 * Returns the new row id from insert, or -1 when the database could not be opened, the insert
	 * failed, or an exception was caught.
	 */
	public synchronized long insertStock(SelfStock selfStock) {
		SQLiteDatabase db = openWritableDb();
		ContentValues values = null;
		long re = -1;
		if (db != null) {
			try {
				values = new ContentValues();
				values.put("name", selfStock.getName());
				values.put("code", selfStock.getCode());
				values.put("type", selfStock.getType());
				values.put("decf_len", selfStock.getDecLen());
				values.put("close_price", selfStock.getClosePrice());
				values.put("latest_price", selfStock.getLatestPrice());
				values.put("loan", selfStock.isLoan());
				values.put("bulletin", selfStock.getBulletin());
				values.put("self_type", selfStock.getSelfType());
				values.put("trade_volumn", selfStock.getTradeVolumn());
				values.put("trade_numbers", selfStock.getTradeNumbers());
				values.put("ping_top", selfStock.getPingTop());
				
				re = db.insert("self_stock", null, values);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				db.close();
			}
		}
		return re;
	}
	 /**
	  * Locates the row by the group's own id in self_group_id, not by the autoincrement primary
	  * key, and rewrites every mapped column including the joined code list.
	  */
	 public synchronized void updateGroup(SelfGroup group) {
        if (group == null) {
            return;
        }
        SQLiteDatabase db = openWritableDb();
        if (db != null) {
            try {
                db.beginTransaction();
                ContentValues values = groupToValues(group);
                db.update("self_group", values, "self_group_id = ?", new String[]{String.valueOf(group.getGroupId())});
                db.setTransactionSuccessful();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    db.endTransaction();
                    db.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
	/**
	 * Returns early only when both vectors are empty; the old list is applied before the new one
	 * inside one transaction, so a code present in both ends with the new list's values.
	 */
	public synchronized void updateStocks(Vector<SelfStock> sharerOld, Vector<SelfStock> sharerNew) {
		if (sharerOld.size() <= 0 && sharerNew.size() <= 0) {
			return;
		}
		SQLiteDatabase db = openWritableDb();
		if (db != null) {
			try {
				db.beginTransaction();
				SelfStock ss = null;
				ContentValues values = null;
				for (int i = 0; i < sharerOld.size(); i++) {
					ss = sharerOld.get(i);
					values = new ContentValues();

					values.put("name", ss.getName());
					values.put("type", ss.getType());
					values.put("decf_len", ss.getDecLen());
					values.put("close_price", ss.getClosePrice());
					values.put("latest_price", ss.getLatestPrice());
					values.put("loan", ss.isLoan());
					values.put("bulletin", ss.getBulletin());
					values.put("trade_volumn", ss.getTradeVolumn());
					values.put("trade_numbers", ss.getTradeNumbers());
					values.put("ping_top", ss.getPingTop());
					
					// Matches on code alone, so the same values are written to that code's rows
					// under every self_type.
					db.update("self_stock", values, "code = ?", new String[]{ss.getCode()});
				}
				for (int i = 0; i < sharerNew.size(); i++) {
					ss = sharerNew.get(i);
					values = new ContentValues();

					values.put("name", ss.getName());
					values.put("type", ss.getType());
					values.put("decf_len", ss.getDecLen());
					values.put("close_price", ss.getClosePrice());
					values.put("latest_price", ss.getLatestPrice());
					values.put("loan", ss.isLoan());
					values.put("bulletin", ss.getBulletin());
					values.put("trade_volumn", ss.getTradeVolumn());
					values.put("trade_numbers", ss.getTradeNumbers());
					values.put("ping_top", ss.getPingTop());
					
					db.update("self_stock", values, "code = ?", new String[]{ss.getCode()});
				}
				db.setTransactionSuccessful();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					db.endTransaction();
					db.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	/**
	 * Does nothing when either argument is null or empty, which also keeps an empty type from
	 * matching rows.
	 */
	public synchronized void removeStock(String code, String type) {
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(code)) {
			return;
		}
		SQLiteDatabase db = openWritableDb();
		if (db != null) {
			try {
				db.delete("self_stock", "code = ? and self_type = ?", new String[]{code, type});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				db.close();
			}
		}
	}
	/**
	 * Deletes every stock stored under the given self_type; a null or empty type is ignored.
	 */
	public synchronized void removeStocksByType(String type) {
		if (TextUtils.isEmpty(type)) {
			return;
		}
		SQLiteDatabase db = openWritableDb();
		if (db != null) {
			try {
				db.delete("self_stock", "self_type = ?", new String[]{type});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				db.close();
			}
		}
	}
	/**
	 * Changes only the name column of rows whose self_group_id equals groupId; other group fields
	 * stay as they are.
	 */
	public synchronized void renameGroup(long groupId, String groupName) {
		SQLiteDatabase db = openWritableDb();
		if (db != null) {
			try {
				db.beginTransaction();
				String[] args = new String[]{String.valueOf(groupId)};
				ContentValues values = new ContentValues();
				values.put("self_group_name", groupName);
				db.update("self_group", values, "self_group_id = ?", args);
				
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					db.endTransaction();
					db.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Deletes every row in self_group; there is no try block here, so an exception from delete
	 * reaches the caller.
	 */
	public synchronized void clearGroups() {
		SQLiteDatabase db = openWritableDb();
		if (db != null) {
			db.delete("self_group", null, null);
		}
	}
	public synchronized void removeGroup(long groupId) {
		SQLiteDatabase db = openWritableDb();
		if (db != null) {
			try {
				db.delete("self_group", "self_group_id = ?", new String[]{String.valueOf(groupId)});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				db.close();
			}
		}
	}
	/**
	 * Ignores a null group; the insert does not check for an existing row with the same
	 * self_group_id.
	 */
	public synchronized void addGroup(SelfGroup group) {
		if (group == null) {
			return;
		}
		SQLiteDatabase db = openWritableDb();
		if (db != null) {
			try {
				db.beginTransaction();
				ContentValues values = groupToValues(group);
				db.insert("self_group", null, values);
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	/**
	 * Each group gets its own open, transaction and close through addGroup, so a failure on one
	 * group does not undo groups already added.
	 */
	public synchronized void addGroups(List<SelfGroup> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		for(SelfGroup g: groups) {
			addGroup(g);
		}
	}
	/**
	 * self_group_type holds the stock count and self_group_username holds the remark;
	 * cursorToGroup reads them back from the same columns.
	 */
	private ContentValues groupToValues(SelfGroup group) {
		ContentValues values = new ContentValues();
		values.put("self_group_order", group.getSortIndex());
		values.put("self_group_id", group.getGroupId());
		values.put("self_group_name", group.getGroupName());
		values.put("self_group_ver", group.getUpdateTime());
		values.put("self_group_type", group.getStockCount());
		values.put("self_group_username", group.getRemark());
		// A null or empty joined code string is stored as "" so the column is never null;
		// cursorToGroup then leaves the stock code list unset.
		if (!TextUtils.isEmpty(group.joinStockCodes())) {
			values.put("self_group_codes", group.joinStockCodes());
		}
		else {
			values.put("self_group_codes", "");
		}
		
		return values;
	}
	/**
	 * Indices follow the self_group CREATE order with index 0 as the primary key: 1 order, 2 id, 3
	 * name, 4 ver, 5 codes, 6 count, 7 remark.
	 */
	private SelfGroup cursorToGroup(Cursor c) {
		SelfGroup group = new SelfGroup();
		group.setSortIndex(c.getInt(1));
		group.setGroupId(c.getLong(2));
		group.setGroupName(c.getString(3));
		group.setUpdateTime(c.getLong(4));
		String strCodes = c.getString(5);
		if (!TextUtils.isEmpty(strCodes)) {
			// Splitting on commas turns a stored value such as "A,B" into a two-entry list; the
			// list is only replaced when the stored string is non-empty.
			String[] codes = strCodes.split(",");
			group.setStockCodes(new ArrayList<String>());
			for (String s: codes) {
				group.getStockCodes().add(s);
			}
		}
		group.setStockCount(c.getInt(6));
		group.setRemark(c.getString(7));
		
		return group;
	}
	
	private class SelfStockDbHelper extends SQLiteOpenHelper {
		public SelfStockDbHelper(Context context) {
			// The schema version depends on the grouping flag, so enabling grouping on an existing
			// install moves the version from 1 to 2 and runs onUpgrade.
			super(context, "SELFSTOCK", null, AppConfig.isSelfGrouping() ? 2: 1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table IF NOT EXISTS self_stock"
					+ "("
					+ "self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "name TEXT,"
					+ "code TEXT NOT NULL,"
					+ "type INTEGER,"
					+ "decf_len INTEGER,"
					+ "close_price INTEGER,"
					+ "latest_price INTEGER,"
					+ "loan INTEGER,"
					+ "bulletin INTEGER,"
					+"self_type INTEGER,"
					+ "trade_volumn INTEGER,"
					+ "trade_numbers INTEGER,"
					+ "ping_top INTEGER"
					+ ")");
			// Without grouping the self_group table is never created, so the group methods rely on
			// the flag being on.
			if (AppConfig.isSelfGrouping()) {
				db.execSQL(
						"create table IF NOT EXISTS self_group"
						+ "(self_group_primary_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "self_group_order INTEGER,"
						+ "self_group_id LONG,"
						+ "self_group_name TEXT,"
						+ "self_group_ver LONG,"
						+ "self_group_codes TEXT,"
						+ "self_group_type INTEGER,"
						+ "self_group_username TEXT"
						+ ")");
			}
		}
		/**
		 * Only the 1-to-2 step with grouping enabled adds self_group; IF NOT EXISTS keeps this
		 * harmless if the table is already present.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion == 2 && oldVersion == 1 && AppConfig.isSelfGrouping()) {
				db.execSQL(
						"create table IF NOT EXISTS self_group"
						+ "(self_group_primary_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "self_group_order INTEGER,"
						+ "self_group_id LONG,"
						+ "self_group_name TEXT,"
						+ "self_group_ver LONG,"
						+ "self_group_codes TEXT,"
						+ "self_group_type INTEGER,"
						+ "self_group_username TEXT"
						+ ")");
			}
		}
	}
}
