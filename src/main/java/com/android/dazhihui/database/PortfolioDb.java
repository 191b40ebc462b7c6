/*
 * Stores portfolio data for each account and setting pair in a local SQLite database: held
 * positions go in table_setting, position change history in table_history_record, and timestamped
 * tips in table_tip. A single shared instance is built on the application context. Each data
 * method opens the database into the shared field, runs one query, insert, update or delete, and
 * closes it before returning. Readers walk the cursor row by row into a fresh list, which is empty
 * when no row matches. Position and tip writers try an update first and insert only when no row
 * was updated, so saving the same key again changes the existing row.
 */
package com.android.dazhihui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionDetail;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionRecord;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.TextPair;

import java.util.ArrayList;

public class PortfolioDb extends SQLiteOpenHelper{
	/**
	 * Shared handle reassigned by each data method, and each of them closes it before returning,
	 * so it is normally closed between calls.
	 */
	private SQLiteDatabase database;
	private static PortfolioDb instance;
	
	/**
	 * Creates the single instance on first use from the application context; synchronized so
	 * concurrent first calls still build only one helper.
	 */
	public static synchronized PortfolioDb getInstance() {
		if (instance == null) {
			instance = new PortfolioDb(DzhApplication.getInstance().getApplicationContext());
		}
		return instance;
	}
	
	public PortfolioDb(Context context) {
		// Database file "FKDS" at schema version 1; raising this number makes SQLite call
		// onUpgrade on the next open.
		super(context, "FKDS", null, 1);
	}
	
	public void clearAll(){
		database=getWritableDatabase();
		// Empties all three tables but keeps their schema; SQLite matches table names regardless
		// of case, so these upper-case names reach the lower-case tables created in onCreate.
		database.execSQL("DELETE FROM TABLE_TIP");
		database.execSQL("DELETE FROM TABLE_HISTORY_RECORD");
		database.execSQL("DELETE FROM TABLE_SETTING");
		database.close();
	}
	
	public ArrayList<TextPair> loadTips(String userId, String settingId){
		database=getReadableDatabase();
		// Selects the tip text and time of every row for this account and setting, with no
		// guaranteed order because no sort is given.
		Cursor cursor=database.query("table_tip", new String[]{"field_settng_tip", "field_settng_time"},
				"field_account_id = ?"+" and "+"field_settng_id = ?", new String[]{userId,settingId}, null, null, null);
		
		ArrayList<TextPair> tips;
		if(cursor!=null){
			tips=new ArrayList<TextPair>();
			cursor.moveToFirst();
			
			// An empty result returns the empty list; moveToFirst has already run, so the do-while
			// below starts on the first row and runs once per row.
			if(cursor.getCount()<=0){
				database.close();
				cursor.close();
				return tips;
			}else{
				do {
					String tip=cursor.getString(cursor.getColumnIndex("field_settng_tip"));
					String time=cursor.getString(cursor.getColumnIndex("field_settng_time"));
					TextPair pair=new TextPair(tip, time);
					tips.add(pair);
				} while (cursor.moveToNext());

				database.close();
				cursor.close();
				return tips;
			}
		}else{
			database.close();
			tips = new ArrayList<TextPair>();
			return tips;
		}
	}
	
	@Override
	public void close() {
		// Closes the handle only when one was opened and is still open, because the data methods
		// already close it after each use.
		if(database!=null&&database.isOpen()){
			database.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// All three tables use "if not exists", so running this against an existing file leaves
		// those tables and their rows untouched.
		db.execSQL("create table if not exists table_tip (_id integer primary key autoincrement, "
				+ "field_account_id text,"
				+ "field_settng_tip text,"
				+ "field_settng_id text,"
				+ "field_settng_time text" + ");");

		db.execSQL("create table if not exists table_setting (_id integer primary key autoincrement, "
				+ "field_account_id text,"
				+ "field_settng_id text,"
				+ "field_code text,"
				+ "field_name text,"
				+ "field_count text,"
				+ "field_zxj text,"
				+ "field_cbj text,"
				+ "field_cw text" + ");");

		db.execSQL("create table if not exists table_history_record (_id integer primary key autoincrement, "
				+ "field_account_id text,"
				+ "field_settng_id text,"
				+ "field_code text,"
				+ "field_name text,"
				+ "field_previous_cw text,"
				+ "field_current_cw text,"
				+ "field_time text,"
				+ "field_cbj text" + ");");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running onCreate only adds tables that are absent; existing tables keep their old
        // columns and data.
        onCreate(db);
	}
	
	/**
	 *插入、更新一条PositionDetail
	 */
	public void saveSetting(String accountId,String settngId,String code,
			String name,String count,String costPrice,String cw,String zxj){
		ContentValues contentValues= new ContentValues();
		contentValues.put("field_account_id", accountId);
		contentValues.put("field_code", code);
		contentValues.put("field_name", name);
		contentValues.put("field_settng_id", settngId);
		contentValues.put("field_cbj", costPrice);
		contentValues.put("field_count", count);
		contentValues.put("field_cw", cw);
		contentValues.put("field_zxj", zxj);

		database=getWritableDatabase();
		database.update("table_setting", contentValues,
				"field_account_id=? and field_code=? and field_settng_id=?",
				new String[]{accountId,code,settngId});
		
		// The row count from the update decides the branch: zero means no stored position matched
		// account, code and setting, so a new row is inserted. For example, the first save of a
		// code inserts, and a later save with the same three keys updates that row in place.
		int affectedLine=database.update("table_setting", contentValues,
				"field_account_id=? and field_code=? and field_settng_id=?",
				new String[]{accountId,code,settngId});

		if(affectedLine<=0){		
			database.insert("table_setting", null, contentValues);
		}
		
		database.close();

	}
	
	/**
	 *插入一条PositionRecord
	 */
	public void insertHistory(String accountId,String settngId,String code,
			String name,String previousCw,String currentCw,String costPrice,String time){
		ContentValues contentValues= new ContentValues();
		contentValues.put("field_account_id", accountId);
		contentValues.put("field_settng_id", settngId);
		contentValues.put("field_code", code);
		contentValues.put("field_name", name);
		contentValues.put("field_current_cw", currentCw);
		contentValues.put("field_previous_cw", previousCw);
		contentValues.put("field_cbj", costPrice);
		contentValues.put("field_time", time);

		database=getWritableDatabase();
		// History rows are only ever inserted, so each call adds a record even when identical
		// values were saved before.
		database.insert("table_history_record", null, contentValues);
		database.close();
	}
	
	/**
	 *读取ArrayList<PositionRecord>
	 */
	public ArrayList<PositionRecord> loadHistory(String userId,String settingId){
		database=getReadableDatabase();
		Cursor cursor=database.query("table_history_record",
				new String[]{"field_code","field_name","field_time",
				"field_previous_cw","field_current_cw","field_cbj"},
				"field_account_id = ?"+" and "+"field_settng_id = ?", new String[]{userId,settingId}, null, null, null);
		
		ArrayList<PositionRecord> records;
		if(cursor!=null){
			records=new ArrayList<PositionRecord>();
			cursor.moveToFirst();
			cursor.moveToFirst();

			if(cursor.getCount()<=0){
				database.close();
				cursor.close();
				return records;
			}else{
				do {
					String code=cursor.getString(cursor.getColumnIndex("field_code"));
					String name=cursor.getString(cursor.getColumnIndex("field_name"));
					String time=cursor.getString(cursor.getColumnIndex("field_time"));
					String costPrice=cursor.getString(cursor.getColumnIndex("field_cbj"));
					String previousCw=cursor.getString(cursor.getColumnIndex("field_previous_cw"));
					String currentCw=cursor.getString(cursor.getColumnIndex("field_current_cw"));

					// The constructor takes code, name, time, current, previous, cost, an order
					// that differs from the query's column list.
					PositionRecord record=new PositionRecord(code, name, time, currentCw, previousCw, costPrice);
					records.add(record);
				} while (cursor.moveToNext());

				database.close();
				cursor.close();
				return records;
			}
		}else{
			database.close();
			records = new ArrayList<PositionRecord>();
			return records;
		}
	}
	
	/**
	 *存储一条Tip
	 */
	public void saveTip(String userId, String tip, String settingId, String date) {
		ContentValues contentValues=new ContentValues();
		
		contentValues.put("field_account_id", userId);
		contentValues.put("field_settng_tip", tip);
		contentValues.put("field_settng_id", settingId);
		contentValues.put("field_settng_time", date);

		database = getWritableDatabase();

		// A tip is keyed by account, setting and time: saving new text with an existing time
		// overwrites the old tip, while a different time adds a new row.
		int affectedLine = database.update("table_tip", contentValues,
				"field_account_id=?"+" and "+"field_settng_id=?"+" and "+"field_settng_time=?",
				new String[]{userId,settingId,date});

		if (affectedLine <= 0) {
			database.insert("table_tip", null, contentValues);
		}

		database.close();
	}

	/**
	 *读取ArrayList<PositionDetail>
	 */
	public ArrayList<PositionDetail> loadSettings(String userId, String settingId) {
		database = getReadableDatabase();
		Cursor cursor = database.query(
				"table_setting",
				new String[] { "field_code",
						"field_name", "field_cbj",
						"field_cw", "field_count",
						"field_zxj" },
				"field_account_id = ?"+" and "+"field_settng_id = ?",
				new String[] { userId,settingId }, null, null, null);

		ArrayList<PositionDetail> details;
		if (cursor != null) {
			details = new ArrayList<PositionDetail>();
			cursor.moveToFirst();

			if (cursor.getCount() <= 0) {
				database.close();
				cursor.close();
				return details;
			} else {
				do {
					String code = cursor.getString(cursor.getColumnIndex("field_code"));
					String name = cursor.getString(cursor.getColumnIndex("field_name"));
					String costPrice = cursor.getString(cursor.getColumnIndex("field_cbj"));
					String cw = cursor.getString(cursor.getColumnIndex("field_cw"));
					String count = cursor.getString(cursor.getColumnIndex("field_count"));
					String zxj = cursor.getString(cursor.getColumnIndex("field_zxj"));

					// The PositionDetail constructor takes name before code, unlike the query's
					// column order.
					PositionDetail detail = new PositionDetail(name, code,
							costPrice, cw, count, zxj);
					details.add(detail);
				} while (cursor.moveToNext());

				database.close();
				cursor.close();
				return details;
			}
		} else {
			database.close();
			details = new ArrayList<PositionDetail>();
			return details;
		}
	}
	
	/**
	 *删除一条PositionDetail
	 * */
	public void deleteSetting(String accountId,String settingId,String code){
		database=getWritableDatabase();
		// Removes every position row that matches the account, code and setting triple; when
		// nothing matches, nothing is deleted.
		database.delete("table_setting", "field_account_id = ?  and "
				+"field_code = ?  and "+"field_settng_id = ?",
				new String[]{accountId,code,settingId});
		database.close();
	}
	
	/**
	 *删除一条PositionRecord
	 * */
	public void deleteHistory(String accountId,String settingId,String code,String time) {
		database=getWritableDatabase();
		// Time is part of the match, so only history entries with this exact time string are
		// removed, not the code's whole history.
		database.delete("table_history_record", "field_account_id = ?  and "
				+"field_code = ?  and "+"field_settng_id = ?  and "+"field_time = ?",
				new String[]{accountId,code,settingId,time});
		database.close();
		
	}
	
}
