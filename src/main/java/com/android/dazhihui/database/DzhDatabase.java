/*
 * Persists app data in one SQLite file through a lazily created, process-wide instance whose
 * nested SQLiteOpenHelper builds the schema, or upgrades it to version 9, the first time a handle
 * is requested. A key/value table stores ints, longs, strings, byte arrays and '|'-joined string
 * arrays under a text key, while other tables hold news read marks, a self_stock list, three
 * offline_* tables and several push-message tables. Every method fetches a handle from the helper
 * into the shared database field, and query methods keep their cursor in the shared cursor field,
 * closing it and setting it to null in finally blocks. The push insert methods delete one row once
 * a table, or for templates one message type, already holds at least 100 rows. The self-stock
 * reader, most push readers and saveReadMark finish with releaseResources, which closes the handle
 * only on the thread that created the instance.
 */
package com.android.dazhihui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.push.AppContext.MessageWarn;
import com.android.dazhihui.push.AppContext.NewsWarn;
import com.android.dazhihui.push.AppContext.PriceWarn;
import com.android.dazhihui.push.AppContext.PushMessage;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapital;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalDRCJItem;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalEntrust;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Owns the helper and the two shared handle fields; callers can only obtain it through getInstance
 * because the constructor is private, so every caller works against the same helper and the same
 * database file.
 */
public class DzhDatabase {
	
	/**
	 * Created on the first getInstance call and never reset, so every later call returns this same
	 * object for the life of the process.
	 */
	private static DzhDatabase instance = null;
	/**
	 * Most recent handle any method got from the helper; methods overwrite it before use, and
	 * releaseResources closes whatever it holds at the time it runs.
	 */
	private SQLiteDatabase database;
	/**
	 * Built once in the constructor; it decides whether the file needs onCreate or onUpgrade the
	 * first time a readable or writable handle is requested.
	 */
	private DatabaseHelper dbHelper;
	private Context context;
	/**
	 * Single cursor slot shared by the query methods: each assigns its query here, then closes it
	 * and sets it back to null, so null means no cursor is open and releaseResources can skip it.
	 */
	private android.database.Cursor cursor = null;
	/**
	 * Thread that ran the first getInstance call; releaseResources compares the calling thread
	 * with it and only closes anything when they are the same.
	 */
	private static Thread ownerThread;
	
	/**
	 * Synchronized on the class, so two threads calling this for the first time cannot each build
	 * an instance and overwrite ownerThread with different threads.
	 */
	public synchronized static DzhDatabase getInstance(){
		if(instance == null){
			// Recorded before construction, so the creating thread becomes the only one whose
			// releaseResources calls close the cursor and database.
			ownerThread = Thread.currentThread();
			// Uses the application context, which lives as long as the process; building the
			// instance only creates the helper and does not open or create the file yet.
			instance = new DzhDatabase(DzhApplication.getInstance().getApplicationContext());
		}
		Thread owner = ownerThread;
		Thread current = Thread.currentThread();
		return instance;
	}
	
	private DzhDatabase(Context context){
		// Kept only to build the helper; the file itself is opened lazily by getReadableDatabase
		// or getWritableDatabase on the helper.
		this.context = context;
		dbHelper = new DatabaseHelper(this.context);
	}
	
	/**
	 * Helper bound to the file name given in its constructor and to schema version 9: the platform
	 * calls onCreate when the file is new and onUpgrade when the stored version is lower than 9,
	 * in each case inside a transaction started on the first handle request.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context context) {
			// A null cursor factory gives the platform's default cursors; the 9 here is the
			// version compared against the one stored in the file, so raising it is what makes
			// existing installs go through onUpgrade.
			super(context, "AJZQDAZHIHUI", null, 9);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// No unique constraint on key: the save methods keep one row per key by updating first
			// and inserting only when nothing matched. data has text affinity, so ints and longs
			// put here are stored as their decimal text, while byte arrays stay blobs.
			db.execSQL("create table dzh_table (_id integer primary key autoincrement," +
					" key text not null, data text not null);");
			
			// time is the column cleanExpiredReadMarks sorts on when it keeps only the newest 300
			// rows of one news_type; item_id is what saveReadMark matches on.
			db.execSQL("create table read_marks (_id integer primary key autoincrement," +
					" news_type integer, " +
					"item_id text, " +
					"time integer );");
			// Every column besides the id is NOT NULL, so any insert into this table must supply
			// gametype, playtype, number and amount or it is rejected.
			db.execSQL("create table IF NOT EXISTS lottery(" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"gametype INTEGER NOT NULL, " +
					"playtype TEXT NOT NULL, " +
					"number TEXT NOT NULL, " +
					"amount INTEGER NOT NULL)");
			//创建自选股数据表
			db.execSQL("create table IF NOT EXISTS self_stock(" +
					"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT," +
					"code TEXT NOT NULL," +
					"type INTEGER," +
					"decf_len INTEGER," +
					"close_price INTEGER," +
					"latest_price INTEGER," +
					"loan INTEGER," +
					"bulletin INTEGER," +
					"self_type INTEGER," +
					"trade_volumn INTEGER," +
					"trade_numbers INTEGER," +
					"ping_top INTEGER)");
			
			// The column pubic_message is spelled this way and insertPublicPush writes that exact
			// name; readers fetch it by position 6, so the order of these columns must stay as
			// written.
			db.execSQL("create table IF NOT EXISTS push_public_table(" +
					"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"public_message_id INTEGER NOT NULL," +
					"public_name TEXT," +
					"public_code TEXT," +
					"public_type INTEGER," +
					"public_param TEXT," +
					"pubic_message TEXT," +
					"public_push_time TEXT, " +
					"phone TEXT)");
			
			// Readers map positions 1 to 5 to id, stock name, stock code, content and time, and
			// look phone up by name, so phone may sit anywhere after them.
			db.execSQL("create table IF NOT EXISTS push_warn_table(" +
					"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"warn_message_id INTEGER NOT NULL," +
					"warn_name TEXT," +
					"warn_code TEXT," +
					"warn_message TEXT," +
					"warn_time TEXT," +
					"phone TEXT)");
			
			// template_time is TEXT and is both the sort key of the template readers and the value
			// updateTemplateTime rewrites; template_message_type is the key the 100-row cap is
			// counted by.
			db.execSQL("create table IF NOT EXISTS push_template_table(" +
					"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"template_message_id INTEGER," +
					"template_redirect TEXT," +
					"template_type TEXT," +
					"template_url TEXT," +
					"template_code TEXT," +
					"template_message TEXT," +
					"template_message_type INTEGER," +
					"template_time TEXT," +
					"phone TEXT)");
			
			// Positions 1 to 9 are passed straight into the OfflineCapital constructor by the
			// readers, so the order here must match that constructor's parameter order.
			db.execSQL("create table IF NOT EXISTS offline_capital(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"quanshang_name TEXT," +
					"name TEXT," +
					"code TEXT NOT NULL," +
					"cost TEXT," +
					"amount INTEGER," +
					"available_amount INTEGER," +
					"type INTEGER," +
					"profitorloss TEXT," +
					"profitorloss_deviation TEXT)");
			
			// Readers hand positions 1 to 7 to OfflineCapitalEntrust; name is the lookup key for
			// the get, update, delete and prefix methods.
			db.execSQL("create table IF NOT EXISTS offline_entrust(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT," +
					"entrust_state TEXT," +
					"entrust_time TEXT, " +
					"entrust_account TEXT ," +
					"keyongzijin TEXT ," +
					"dangriyingkui_deviation TEXT ," +
					"dangriyingkui_deviation_type TEXT )");
			
			// getOfflineDrcjs passes positions 1 to 5 to OfflineCapitalDRCJItem, and name is the
			// column both it and deleteOfflineDrcjs filter on.
			db.execSQL("create table IF NOT EXISTS offline_drcj(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"buy_or_sell TEXT," +
					"name TEXT," +
					"price TEXT, " +
					"amount TEXT ," +
					"code TEXT )");
			
			// Combined list of push messages; the column names keep the mesage spelling, which
			// insertAllPush, the update methods and the readers must match exactly.
			db.execSQL("create table IF NOT EXISTS push_all_table(" +
					"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"all_message_id INTEGER NOT NULL," +
					"all_mesage_type INTEGER," +
					"all_mesage_son_type INTEGER," +
					"all_res TEXT," +
					"all_ct TEXT," +
					"all_push_time TEXT," +
					"all_des TEXT," +
					"all_exp TEXT," +
					"all_isread INTEGER," +
					"all_title TEXT," +
					"phone TEXT)");
			
			// This table and the three below share one layout, so insertTypedPush,
			// markTypedPushRead and getTypedPushMessages only switch the table name; this one is
			// chosen for message type 11.
			db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
					"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"message_id INTEGER NOT NULL," +
					"message_type INTEGER," +
					"message_son_type INTEGER," +
					"mesage_res TEXT," +
					"mesage_ct TEXT," +
					"mesage_push_time TEXT," +
					"mesage_des TEXT," +
					"mesage_exp TEXT," +
					"mesage_isread INTEGER," +
					"mesage_title TEXT," +
					"phone TEXT)");
			
			// Same layout as push_investment_secretary_table; chosen for message type 12.
			db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
					"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"message_id INTEGER NOT NULL," +
					"message_type INTEGER," +
					"message_son_type INTEGER," +
					"mesage_res TEXT," +
					"mesage_ct TEXT," +
					"mesage_push_time TEXT," +
					"mesage_des TEXT," +
					"mesage_exp TEXT," +
					"mesage_isread INTEGER," +
					"mesage_title TEXT," +
					"phone TEXT)");
			
			// Same layout again; chosen for message type 13.
			db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
					"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"message_id INTEGER NOT NULL," +
					"message_type INTEGER," +
					"message_son_type INTEGER," +
					"mesage_res TEXT," +
					"mesage_ct TEXT," +
					"mesage_push_time TEXT," +
					"mesage_des TEXT," +
					"mesage_exp TEXT," +
					"mesage_isread INTEGER," +
					"mesage_title TEXT," +
					"phone TEXT)");
			
			// Same layout again; chosen for message type 14.
			db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
					"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"message_id INTEGER NOT NULL," +
					"message_type INTEGER," +
					"message_son_type INTEGER," +
					"mesage_res TEXT," +
					"mesage_ct TEXT," +
					"mesage_push_time TEXT," +
					"mesage_des TEXT," +
					"mesage_exp TEXT," +
					"mesage_isread INTEGER," +
					"mesage_title TEXT," +
					"phone TEXT)");
		}

		/**
		 * Picks a block by newVersion first and oldVersion second; each block moves that one old
		 * layout straight to the target version rather than stepping through intermediate
		 * versions. A pair with no matching inner branch runs no statements, and a newVersion with
		 * no branch falls through to the rebuild at the end.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Target 9: the inner branches cover old versions 1 to 8, each with its own statement
			// list.
			if (newVersion==9) {
				//1 ..8 -> 9
				if (oldVersion == 1) {
					// Old version 1: creates every table of onCreate except dzh_table, so
					// dzh_table is expected to exist already. read_marks uses a plain CREATE, so
					// it must be absent or the statement throws and the whole upgrade transaction
					// rolls back.
					db.execSQL("create table read_marks (_id integer primary key autoincrement," +
							" news_type integer, " +
							"item_id text, " +
							"time integer );");
					db.execSQL("create table IF NOT EXISTS lottery(" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"gametype INTEGER NOT NULL, " +
							"playtype TEXT NOT NULL, " +
							"number TEXT NOT NULL, " +
							"amount INTEGER NOT NULL)");
					// IF NOT EXISTS leaves an existing self_stock untouched, whatever columns it
					// has; only a missing table is created with the 13-column layout.
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					// Created with phone already in place, so this path needs no ALTER for the
					// push tables it creates.
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
					// The three offline tables are created empty; nothing is copied into them on
					// any upgrade path.
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");

					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");

					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					// push_all_table gets all_isread, all_title and phone at creation, the three
					// columns the readers look up by name.
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");

					// The four typed push tables are created with the same layout onCreate uses,
					// so later inserts need no column checks.
					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 2){
					// Old version 2: the same statements as version 1 minus read_marks and
					// lottery, so this path leaves those two tables as they are.
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");

					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");

					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 3){
					// Old version 3 rebuilds self_stock to add ping_top: rename the old table out
					// of the way, create the new one under the original name, copy the rows
					// across, then drop the renamed table. The rename must come first, otherwise
					// IF NOT EXISTS would find the old table and skip creating the new layout.
					String sql="ALTER TABLE self_stock RENAME TO self_stock_temp";
					db.execSQL(sql);

					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					// INSERT without a column list needs the renamed table to have exactly 12
					// columns in the new order; the trailing 0 fills ping_top. A row with 12
					// values becomes one with 13, and self_stock_id values are copied, so ids stay
					// the same.
					String offline_version3="INSERT INTO self_stock SELECT *, 0 from self_stock_temp";
					db.execSQL(offline_version3);
					// Dropped only after the copy has succeeded; if any step throws, the upgrade
					// transaction rolls back the rename as well.
					db.execSQL("DROP TABLE self_stock_temp");


					// Offline tables are created empty, as on the earlier paths.
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");
					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					// Created with all_isread, all_title and phone, so no ALTER is needed for
					// push_all_table on this path.
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");


					// ADD COLUMN requires each of these three tables to exist without phone; a
					// duplicate column makes SQLite reject the statement and the upgrade roll
					// back. Existing rows get NULL in phone, so they never match the readers'
					// phone = ? filters.
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					// The typed push tables are created here because this path expects none of
					// them to exist yet.
					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 4){
					// Old version 4: self_stock is left as it is, so it must already carry
					// ping_top; from the offline tables onward the steps match the version-3 path.
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");
					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");
					// Same unguarded phone additions as the version-3 path, with the same
					// requirement that phone is missing in each table.
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 5){
					// Old version 5: only push_all_table, the phone columns and the typed push
					// tables are handled; every other table is kept unchanged.
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");
					// Each of these three tables must lack phone, or SQLite rejects the ALTER and
					// aborts the upgrade.
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 6) {
					// This path expects push_all_table to exist without all_isread, all_title and
					// phone; each ALTER adds one of them and fails if the column is already there.
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					// Typed push tables are created with IF NOT EXISTS, so tables already present
					// are kept as they are.
					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 7) {
					// Old version 7: the first two additions run only when TradeUtils.hasColumn
					// reports the column missing, so a file that already has them does not abort
					// the upgrade.
					if (!TradeUtils.hasColumn(db, "push_all_table", "all_isread")) {
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread TEXT");
					}
					if (!TradeUtils.hasColumn(db, "push_all_table", "all_title")) {
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");
					}
					// These four phone additions are not guarded and so still require phone to be
					// absent in each of these tables.
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					// Guarded additions for the typed push tables: phone is added only when
					// hasColumn returns false for that table.
					if (!TradeUtils.hasColumn(db, "push_investment_secretary_table", "phone")) {
						db.execSQL("ALTER TABLE push_investment_secretary_table ADD COLUMN phone TEXT");
					}

					if (!TradeUtils.hasColumn(db, "push_trading_assistant_table", "phone")) {
						db.execSQL("ALTER TABLE push_trading_assistant_table ADD COLUMN phone TEXT");
					}

					if (!TradeUtils.hasColumn(db, "push_new_tips_table", "phone")) {
						db.execSQL("ALTER TABLE push_new_tips_table ADD COLUMN phone TEXT");
					}

					if (!TradeUtils.hasColumn(db, "push_system_news_table", "phone")) {
						db.execSQL("ALTER TABLE push_system_news_table ADD COLUMN phone TEXT");
					}
				}else if(oldVersion == 8) {
					// Old version 8: every addition is guarded by hasColumn, so this path goes
					// through whatever subset of these columns the file already has.
					if (!TradeUtils.hasColumn(db, "push_all_table", "all_isread")) {
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread TEXT");
					}
					if (!TradeUtils.hasColumn(db, "push_all_table", "all_title")) {
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");
					}
					if (!TradeUtils.hasColumn(db, "push_all_table", "phone")) {
						db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					}
					if (!TradeUtils.hasColumn(db, "push_public_table", "phone")) {
						db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					}
					if (!TradeUtils.hasColumn(db, "push_warn_table", "phone")) {
						db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					}
					if (!TradeUtils.hasColumn(db, "push_template_table", "phone")) {
						db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");
					}
					if (!TradeUtils.hasColumn(db, "push_investment_secretary_table", "phone")) {
						db.execSQL("ALTER TABLE push_investment_secretary_table ADD COLUMN phone TEXT");
					}

					if (!TradeUtils.hasColumn(db, "push_trading_assistant_table", "phone")) {
						db.execSQL("ALTER TABLE push_trading_assistant_table ADD COLUMN phone TEXT");
					}

					if (!TradeUtils.hasColumn(db, "push_new_tips_table", "phone")) {
						db.execSQL("ALTER TABLE push_new_tips_table ADD COLUMN phone TEXT");
					}
					if (!TradeUtils.hasColumn(db, "push_system_news_table", "phone")) {
						db.execSQL("ALTER TABLE push_system_news_table ADD COLUMN phone TEXT");
					}
				}
			}else if(newVersion == 8){
				//1 2 ..7 -> 8
				if (oldVersion == 1) {
					// Target 8, old version 1: the same 14 tables as the target-9 path from
					// version 1, with read_marks again created by a plain CREATE that requires the
					// table to be absent.
					db.execSQL("create table read_marks (_id integer primary key autoincrement, " +
							"news_type integer, " +
							"item_id text, " +
							"time integer );");
					db.execSQL("create table IF NOT EXISTS lottery(" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"gametype INTEGER NOT NULL, " +
							"playtype TEXT NOT NULL, " +
							"number TEXT NOT NULL, " +
							"amount INTEGER NOT NULL)");
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");

					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");

					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					// push_all_table is created with its three later columns already present.
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 2){
					// Target 8, old version 2: creates the same 12 tables as the matching target-9
					// path and leaves read_marks and lottery alone.
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");

					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");

					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 3){
					// Same self_stock rebuild as in the target-9 path: rename, recreate with
					// ping_top, copy with a trailing 0, drop the renamed table.
					String sql="ALTER TABLE self_stock RENAME TO self_stock_temp";
					db.execSQL(sql);

					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					String offline_version3="INSERT INTO self_stock SELECT *, 0 from self_stock_temp";
					db.execSQL(offline_version3);
					db.execSQL("DROP TABLE self_stock_temp");


					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");
					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");


					// Unguarded phone additions; each table must exist without phone for the
					// upgrade to complete.
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 4){
					// Target 8, old version 4: creates the offline and push_all tables, adds phone
					// to three push tables and creates the typed ones; self_stock is not touched.
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");
					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 5){
					// Target 8, old version 5: push_all_table, the phone columns and the typed
					// tables only.
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 6) {
					// Target 8, old version 6: three unguarded additions to push_all_table, then
					// phone on three more tables; each ALTER fails if its column already exists.
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 7) {
					// Target 8, old version 7: none of these eight phone additions checks
					// hasColumn first, so all eight tables must lack phone for this path to
					// complete.
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_public_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_warn_table ADD COLUMN phone TEXT");
					db.execSQL("ALTER TABLE push_template_table ADD COLUMN phone TEXT");

					db.execSQL("ALTER TABLE push_investment_secretary_table ADD COLUMN phone TEXT");

					db.execSQL("ALTER TABLE push_trading_assistant_table ADD COLUMN phone TEXT");

					db.execSQL("ALTER TABLE push_new_tips_table ADD COLUMN phone TEXT");

					db.execSQL("ALTER TABLE push_system_news_table ADD COLUMN phone TEXT");
				}
			}else if(newVersion == 7){
				//1 2 ..6 -> 7
				if (oldVersion == 1) {
					// Target 7, old version 1: creates read_marks, lottery, self_stock, the three
					// older push tables, the offline tables, push_all_table and the typed tables.
					db.execSQL("create table read_marks (_id integer primary key autoincrement, " +
							"news_type integer, " +
							"item_id text, " +
							"time integer );");
					db.execSQL("create table IF NOT EXISTS lottery(" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"gametype INTEGER NOT NULL, " +
							"playtype TEXT NOT NULL, " +
							"number TEXT NOT NULL, " +
							"amount INTEGER NOT NULL)");
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");

					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");

					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 2){
					// Target 7, old version 2: the same list without read_marks and lottery.
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");

					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");

					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 3){
					// Target 7, old version 3: self_stock is rebuilt through a temporary table
					// exactly as on the other version-3 paths, followed by the offline, push_all
					// and typed tables; no phone column is added to an existing table here.
					String sql="ALTER TABLE self_stock RENAME TO self_stock_temp";
					db.execSQL(sql);

					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					// The copy again needs 12 source columns in order, with 0 supplied for
					// ping_top.
					String offline_version3="INSERT INTO self_stock SELECT *, 0 from self_stock_temp";
					db.execSQL(offline_version3);
					db.execSQL("DROP TABLE self_stock_temp");


					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");
					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");
					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 4){
					// Target 7, old version 4: offline tables, push_all_table and the typed
					// tables; self_stock and the older push tables are left unchanged.
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");
					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");
					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 5){
					// Target 7, old version 5: push_all_table and the typed push tables only.
					db.execSQL("create table IF NOT EXISTS push_all_table(" +
							"all_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"all_message_id INTEGER NOT NULL," +
							"all_mesage_type INTEGER," +
							"all_mesage_son_type INTEGER," +
							"all_res TEXT," +
							"all_ct TEXT," +
							"all_push_time TEXT," +
							"all_des TEXT," +
							"all_exp TEXT," +
							"all_isread INTEGER," +
							"all_title TEXT," +
							"phone TEXT)");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");

					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 6) {
					// Target 7, old version 6: adds all_isread and all_title to push_all_table,
					// then creates the four typed tables; phone is not added to any existing table
					// on this path.
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_isread integer");
					db.execSQL("ALTER TABLE push_all_table ADD COLUMN all_title TEXT");


					db.execSQL("create table IF NOT EXISTS push_investment_secretary_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_trading_assistant_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_new_tips_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");

					db.execSQL("create table IF NOT EXISTS push_system_news_table(" +
							"mesage_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"message_id INTEGER NOT NULL," +
							"message_type INTEGER," +
							"message_son_type INTEGER," +
							"mesage_res TEXT," +
							"mesage_ct TEXT," +
							"mesage_push_time TEXT," +
							"mesage_des TEXT," +
							"mesage_exp TEXT," +
							"mesage_isread INTEGER," +
							"mesage_title TEXT," +
							"phone TEXT)");
				}

			}else if (newVersion==5) {
				//1 2 3 4 -> 5
				if (oldVersion == 1) {
					// Target 5, old version 1: creates read_marks, lottery, self_stock, the three
					// older push tables and the offline tables; push_all_table and the typed
					// tables are not part of this target.
					db.execSQL("create table read_marks (_id integer primary key autoincrement, " +
							"news_type integer, " +
							"item_id text, " +
							"time integer );");
					db.execSQL("create table IF NOT EXISTS lottery(" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"gametype INTEGER NOT NULL, " +
							"playtype TEXT NOT NULL, " +
							"number TEXT NOT NULL, " +
							"amount INTEGER NOT NULL)");
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");

					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");

					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
				}else if(oldVersion == 2){
					// Target 5, old version 2: the same list without read_marks and lottery.
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");

					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");

					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
				}else if(oldVersion == 3){
					// Target 5, old version 3: rebuild self_stock with ping_top, then create the
					// three offline tables.
					String sql="ALTER TABLE self_stock RENAME TO self_stock_temp";
					db.execSQL(sql);

					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					String offline_version3="INSERT INTO self_stock SELECT *, 0 from self_stock_temp";
					db.execSQL(offline_version3);
					db.execSQL("DROP TABLE self_stock_temp");


					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");
					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
				}else if(oldVersion == 4){
					// Target 5, old version 4: only the three offline tables are added.
					db.execSQL("create table IF NOT EXISTS offline_capital(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"quanshang_name TEXT," +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"cost TEXT," +
							"amount INTEGER," +
							"available_amount INTEGER," +
							"type INTEGER," +
							"profitorloss TEXT," +
							"profitorloss_deviation TEXT)");
					db.execSQL("create table IF NOT EXISTS offline_entrust(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"entrust_state TEXT," +
							"entrust_time TEXT, " +
							"entrust_account TEXT ," +
							"keyongzijin TEXT ," +
							"dangriyingkui_deviation TEXT ," +
							"dangriyingkui_deviation_type TEXT )");
					db.execSQL("create table IF NOT EXISTS offline_drcj(" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"buy_or_sell TEXT," +
							"name TEXT," +
							"price TEXT, " +
							"amount TEXT ," +
							"code TEXT )");
				}
			}else if (newVersion==4) {
				//1 2 3 -> 4
				if (oldVersion == 1) {
					// Target 4, old version 1: read_marks, lottery, self_stock and the public,
					// warn and template push tables.
					db.execSQL("create table read_marks (_id integer primary key autoincrement, " +
							"news_type integer, " +
							"item_id text, " +
							"time integer );");
					db.execSQL("create table IF NOT EXISTS lottery(" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"gametype INTEGER NOT NULL, " +
							"playtype TEXT NOT NULL, " +
							"number TEXT NOT NULL, " +
							"amount INTEGER NOT NULL)");
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 2){
					// Target 4, old version 2: self_stock and the three older push tables.
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 3){
					// Target 4, old version 3: only the self_stock rebuild is performed.
					String sql="ALTER TABLE self_stock RENAME TO self_stock_temp";
					db.execSQL(sql);

					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					String offline_version3="INSERT INTO self_stock SELECT *, 0 from self_stock_temp";
					db.execSQL(offline_version3);
					db.execSQL("DROP TABLE self_stock_temp");
				}
			}else if (newVersion==3) {
				//1 2 -> 3
				if(oldVersion == 1){
					// Target 3, old version 1: read_marks, lottery, self_stock and the three older
					// push tables.
					db.execSQL("create table read_marks (_id integer primary key autoincrement, " +
							"news_type integer, " +
							"item_id text, " +
							"time integer );");
					db.execSQL("create table IF NOT EXISTS lottery(" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"gametype INTEGER NOT NULL, " +
							"playtype TEXT NOT NULL, " +
							"number TEXT NOT NULL, " +
							"amount INTEGER NOT NULL)");
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
				}else if(oldVersion == 2){
					// Target 3, old version 2: self_stock and the three older push tables.
					db.execSQL("create table IF NOT EXISTS self_stock(" +
							"self_stock_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"name TEXT," +
							"code TEXT NOT NULL," +
							"type INTEGER," +
							"decf_len INTEGER," +
							"close_price INTEGER," +
							"latest_price INTEGER," +
							"loan INTEGER," +
							"bulletin INTEGER," +
							"self_type INTEGER," +
							"trade_volumn INTEGER," +
							"trade_numbers INTEGER," +
							"ping_top INTEGER)");
					db.execSQL("create table IF NOT EXISTS push_public_table(" +
							"public_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"public_message_id INTEGER NOT NULL," +
							"public_name TEXT," +
							"public_code TEXT," +
							"public_type INTEGER," +
							"public_param TEXT," +
							"pubic_message TEXT," +
							"public_push_time TEXT, " +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_warn_table(" +
							"warn_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"warn_message_id INTEGER NOT NULL," +
							"warn_name TEXT," +
							"warn_code TEXT," +
							"warn_message TEXT," +
							"warn_time TEXT," +
							"phone TEXT)");
					db.execSQL("create table IF NOT EXISTS push_template_table(" +
							"template_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"template_message_id INTEGER," +
							"template_redirect TEXT," +
							"template_type TEXT," +
							"template_url TEXT," +
							"template_code TEXT," +
							"template_message TEXT," +
							"template_message_type INTEGER," +
							"template_time TEXT," +
							"phone TEXT)");
				}
			}else if (newVersion==2) {
				//1 -> 2
				if(oldVersion == 1){
					// Target 2, old version 1: adds read_marks and lottery only.
					db.execSQL("create table read_marks (_id integer primary key autoincrement, " +
							"news_type integer, " +
							"item_id text, " +
							"time integer );");
					db.execSQL("create table IF NOT EXISTS lottery(" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"gametype INTEGER NOT NULL, " +
							"playtype TEXT NOT NULL, " +
							"number TEXT NOT NULL, " +
							"amount INTEGER NOT NULL)");
				}
			}else{
				//其他版本：重建数据表
				db.execSQL("DROP TABLE IF EXISTS dzh_table");
				// Any other target version drops only dzh_table, discarding every stored key/value
				// entry, and then reruns onCreate; its plain CREATE for dzh_table succeeds because
				// that table was just dropped.
				onCreate(db);
			}
		}
	}

	/**
	 * Returns the helper's handle; on a new, closed or outdated file this call is what triggers
	 * opening, onCreate or onUpgrade, so the first caller may pay for a schema upgrade.
	 */
	public SQLiteDatabase openReadableDatabase(){
		return dbHelper.getReadableDatabase();
	}
	
	/**
	 * Writable counterpart of the method above; the self-stock, offline and push methods go
	 * through these wrappers rather than dbHelper directly.
	 */
	public SQLiteDatabase openWritableDatabase(){
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Upsert by key: update touches every row whose key matches, and an insert follows only when
	 * that touched none. Saving key k twice first inserts one row, then updates it, so the table
	 * keeps one row for k. The int lands in a text column and is stored as its decimal text.
	 */
	public void saveIntValue(String key, int data){
		try {
			database = dbHelper.getWritableDatabase();
			
			ContentValues contentValues = new ContentValues();
			// The key is passed as a selection argument for the key = ? clause, so it is compared
			// as a literal value.
			String[] args = new String[1];
			args[0] = key;
			contentValues.put("key", key);
			contentValues.put("data", data);
			int result = database.update("dzh_table", contentValues, "key = ?", args);
			// update returns the number of rows changed; zero means the key is new and needs an
			// insert.
			if(result == 0) {
				database.insert("dzh_table", null, contentValues);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same upsert as saveIntValue but without a catch, so failures while opening or writing reach
	 * the caller.
	 */
	public void saveStringValue(String key, String data){
		database = dbHelper.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		String[] args = new String[1];
		args[0] = key;
		contentValues.put("key", key);
		contentValues.put("data", data);
		int result = database.update("dzh_table", contentValues, "key = ?", args);
		if(result == 0) {
			database.insert("dzh_table", null, contentValues);
		}
	}
	
	/**
	 * Same upsert; the array is stored as a blob, which getBytesValue reads back with getBlob.
	 */
	public void saveBytesValue(String key, byte[] data){
		database = dbHelper.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		String[] args = new String[1];
		args[0] = key;
		contentValues.put("key", key);
		contentValues.put("data", data);
		int result = database.update("dzh_table", contentValues, "key = ?", args);
		if(result == 0) {
			database.insert("dzh_table", null, contentValues);
		}
	}
	
	/**
	 * Joins the array into one string, elements separated by '|' and closed by '$', and upserts it
	 * like the other save methods: {"a","b","c"} becomes a|b|c$. data must not be null. Elements
	 * are not escaped, so an element containing '|' or '$' comes back split or cut short from
	 * getStringArray.
	 */
	public void saveStringArray(String key, String[] data){
		database = dbHelper.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < data.length; i++){
			buffer.append(data[i]);
			// The last element gets '$' instead of '|'; an empty array appends nothing and is
			// stored as an empty string.
			if(i == data.length - 1){
				buffer.append("$");
			}else{
				buffer.append("|");
			}
		}
		String array = buffer.toString();
		String[] args = new String[1];
		args[0] = key;
		contentValues.put("key", key);
		contentValues.put("data", array);
		// Same upsert as the other save methods, keyed on the given key.
		int result = database.update("dzh_table", contentValues, "key = ?", args);
		if(result == 0) {
			database.insert("dzh_table", null, contentValues);
		}
	}
	
	/**
	 * Upsert as above; the long is stored as decimal text and getLongValue converts it back.
	 */
	public void saveLongValue(String key, long data){
		database = dbHelper.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		String[] args = new String[1];
		args[0] = key;
		contentValues.put("key", key);
		contentValues.put("data", data);
		int result = database.update("dzh_table", contentValues, "key = ?", args);
		if(result == 0) {
			database.insert("dzh_table", null, contentValues);
		}
	}
	
	/**
	 * Returns null when the key is missing or any step throws; synchronized because it uses the
	 * shared cursor field.
	 */
	public synchronized byte[] getBytesValue(String key){
		byte[] data = null;
		try{
			String[] columns = new String[]{"_id", "key", "data"};
			database = dbHelper.getReadableDatabase();
			// The key is bound as an argument, and all three columns are fetched though only data
			// is read.
			cursor = database.query("dzh_table", columns, "key=?", new String[]{key}, null, null, null);
			int columnIndex = cursor.getColumnIndex("data");
			// moveToFirst runs before the count check; with zero rows it returns false, and the
			// early return still passes through finally, which closes the cursor.
			cursor.moveToFirst();
			if(cursor.getCount() == 0) {
				return null;
			}
			// If several rows share the key, only the first one returned is read.
			data = cursor.getBlob(columnIndex);
		}catch(Exception e){
			// Errors go to Functions.log and data keeps its null starting value.
			Functions.log(e.toString());
		}finally{
			// Clearing the field after close tells releaseResources there is nothing left to
			// close.
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return data;
	}
	
	/**
	 * A missing key and a stored 0 both give 0 here; callers that need to tell them apart pass
	 * their own default to getIntValueOrDefault.
	 */
	public int getIntValue(String key){
		return getIntValueOrDefault(key, 0);
	}
	
	/**
	 * Starts from defaultValue and replaces it only when a row exists and getInt succeeds; on an
	 * exception the default is returned.
	 */
	public synchronized int getIntValueOrDefault(String key, int defaultValue){
		int data = defaultValue;
		try{
			String[] columns = new String[]{"_id", "key", "data"};
			database = dbHelper.getReadableDatabase();
			cursor = database.query("dzh_table", columns, "key=?", new String[]{key}, null, null, null);
			int columnIndex = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if(cursor.getCount() == 0) {
				return data;
			}
			// The stored text is converted back by SQLite, so a value saved by saveIntValue as
			// text 1 reads as the int 1.
			data = cursor.getInt(columnIndex);
		}catch(Exception e){
			Functions.log(e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return data;
	}
	
	/**
	 * Returns 0 for a missing key or on error, with no way to supply another default.
	 */
	public synchronized long getLongValue(String key){
		long data = 0;
		try{
			String[] columns = new String[]{"_id", "key", "data"};
			database = dbHelper.getReadableDatabase();
			cursor = database.query("dzh_table", columns, "key=?", new String[]{key}, null, null, null);
			int columnIndex = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if(cursor.getCount() == 0) {
				return data;
			}
			// A long saved by saveLongValue as decimal text converts back to the same number here.
			data = cursor.getLong(columnIndex);
		}catch(Exception e){
			Functions.log(e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return data;
	}
	
	/**
	 * Returns null when missing or on error; a value saved as an int or long comes back as its
	 * decimal text.
	 */
	public synchronized String getStringValue(String key){
		String data = null;
		try{
			String[] columns = new String[]{"_id", "key", "data"};
			database = dbHelper.getReadableDatabase();
			cursor = database.query("dzh_table", columns, "key=?", new String[]{key}, null, null, null);
			int columnIndex = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if(cursor.getCount() == 0) {
				return data;
			}
			data = cursor.getString(columnIndex);
		}catch(Exception e){
			Functions.log(e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return data;
	}
	
	/**
	 * Decodes the format written by saveStringArray and returns null if the key is missing or
	 * decoding throws.
	 */
	public synchronized String[] getStringArray(String key){
		String[] data = null;
		try{
			String[] columns = new String[]{"_id", "key", "data"};
			database = dbHelper.getReadableDatabase();
			cursor = database.query("dzh_table", columns, "key=?", new String[]{key}, null, null, null);
			int columnIndex = cursor.getColumnIndex("data");
			cursor.moveToFirst();
			if(cursor.getCount() == 0) {
				return data;
			}
			// The stored string is scanned character by character up to the first '$'.
			String array = cursor.getString(columnIndex);
			int i = 0;
			Vector<String> stringVector = new Vector<String>();
			StringBuffer stringBuffer = new StringBuffer();
			// 元素以 '|' 分隔，以 '$' 结束
			while(array.charAt(i) != '$'){
				// Each '|' ends the current element; for a|b|c$ the loop adds a and b here and
				// stops on '$' with c still in the buffer.
				if(array.charAt(i) == '|'){
					stringVector.addElement(stringBuffer.toString());
					stringBuffer = new StringBuffer();
				}else{
					stringBuffer.append(array.charAt(i));
				}
				i++;
			}
			// Adds the element left in the buffer when '$' is reached, so a|b|c$ gives three
			// elements and |$ gives two empty strings. A stored value with no '$', such as the
			// empty string written for an empty array, makes charAt run past the end; the catch
			// logs it and null is returned.
			stringVector.addElement(stringBuffer.toString());
			// The vector is copied into an array sized to its element count.
			data = new String[stringVector.size()];
			stringVector.toArray(data);
		}catch(Exception e){
			Functions.log(e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return data;
	}
	
	/**
	 * Closes the shared cursor and database, but only on the creating thread; called from any
	 * other thread it does nothing, leaving the handle open for the helper to hand out again.
	 */
	public synchronized void releaseResources(){
		Thread currentThread = Thread.currentThread();
		if (ownerThread == currentThread) {
			if (cursor!=null) {
				cursor.close();
				cursor = null;
			}
			// isOpen guards against closing a handle that an earlier call already closed; the next
			// getReadableDatabase or getWritableDatabase reopens the file.
			if (database!=null&&database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Rewrites the stored fields of every row whose code matches, whatever its self_type; name is
	 * refreshed but code and self_type are not written. A code with no row is not inserted, so
	 * nothing changes for it.
	 */
	public void updateSelfStock(SelfStock stock){
		database = openWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", stock.getName());
		contentValues.put("type", stock.getType());
		contentValues.put("decf_len", stock.getDecLen());
		contentValues.put("close_price", stock.getClosePrice());
		contentValues.put("latest_price", stock.getLatestPrice());
		contentValues.put("loan", stock.isLoan());
		contentValues.put("bulletin", stock.getBulletin());
		contentValues.put("trade_volumn", stock.getTradeVolumn());
		contentValues.put("trade_numbers", stock.getTradeNumbers());
		contentValues.put("ping_top", stock.getPingTop());
		// The match is on code alone, bound as an argument.
		database.update("self_stock", contentValues, "code = ?", new String[]{stock.getCode()});
	}

	/**
	 * Returns the rows of one self_type, building SelfStock objects from positions 1 to 12 in the
	 * table's column order, then closes the cursor and calls releaseResources. Exceptions are not
	 * caught, but finally still runs.
	 */
	public synchronized Vector<SelfStock> getSelfStocks(String selfType){
		database = openReadableDatabase();
		// Only the list type "0" is sorted, by ping_top ascending; other types come back in the
		// order SQLite returns them.
		String orderBy = String.valueOf(0).equals(selfType) ? "ping_top ASC" : null;
		Vector<SelfStock> result = new Vector<SelfStock>();
		try{
			// Passing null for columns selects all 13 columns, so position 0 is self_stock_id and
			// is skipped by the mapping below.
			cursor = database.query("self_stock", null, "self_type = ?", new String[]{selfType}, null, null, orderBy, null);
			if(cursor != null ){
				for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
					// add(0, ...) prepends each row, reversing the cursor order: for type 0 with
					// ping_top values 0, 0, 1 the result lists the row with ping_top 1 first.
					// Positions 7 and 12 become booleans through != 0.
					result.add(0, new SelfStock(cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
							cursor.getInt(5), cursor.getInt(6), cursor.getInt(7) != 0, cursor.getInt(8), cursor.getInt(9),
							cursor.getInt(10), cursor.getInt(11), cursor.getInt(12) != 0));
				}
			}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			// Closes the database as well when on the creating thread, so the next call reopens
			// it.
			releaseResources();
		}
		return result;
	}

	/**
	 * Caps read_marks at 300 rows for one news type: it counts the rows with a full query, then
	 * deletes everything outside the 300 newest by time. Synchronized because it uses the shared
	 * fields; saveReadMark passes in the handle it has just written with.
	 */
	public synchronized void cleanExpiredReadMarks(SQLiteDatabase db, int newsType){
		database = db;
		// Only getCount is needed; the rows themselves are never read.
		cursor = db.query("read_marks", null, "news_type =?", new String[]{String.valueOf(newsType)}, null, null, null);
		if(cursor != null){
			int count = cursor.getCount();
			cursor.close();
			cursor = null;
			// 每种类型只保留最新的300条记录
			if(count > 300){
				Functions.log(">>> cleanExpiredRecord");
				// newsType is an int, so concatenating it yields only digits. The subquery picks
				// the _id of the 300 rows with the greatest time for this type, and the outer
				// DELETE removes the rest of that type: with 305 rows, the 5 with the smallest
				// time go. Rows tied at the cut-off time are split by SQLite's choice.
				String sql = "DELETE FROM read_marks WHERE news_type = " + newsType
						+ " and _id NOT IN  (SELECT _id FROM read_marks where news_type = " + newsType;
				String limitedSql = sql + " ORDER BY time DESC LIMIT 300)";
				database.execSQL(limitedSql);
			}else{
				// At 300 rows or fewer nothing is deleted; the count is only logged.
				Functions.log(">>> RmsAdapter type " + newsType + " items number: " + count);
			}
		}
	}

	/**
	 * True when at least one row pairs this news type with this item id. Uses its own local cursor
	 * instead of the shared field, so it is not synchronized; errors are printed and give false.
	 */
	public boolean isMarkedRead(int newsType, String itemId){
		try{
			String[] args = new String[]{String.valueOf(newsType), itemId};
			database = dbHelper.getReadableDatabase();
			Cursor markCursor = database.query("read_marks", null, "news_type = ? and item_id = ?", args, null, null, null, null);
			if(markCursor != null){
				markCursor.moveToFirst();
				int count = markCursor.getCount();
				markCursor.close();
				// The cursor is closed before returning, since only the count is needed.
				return count > 0;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Records that an item was read at the given time. The update matches item_id alone, so an
	 * item already marked under another news type is moved to this type and time instead of
	 * getting a second row; only an unknown item is inserted.
	 */
	public void saveReadMark(int newsType, String itemId, int time){
		ContentValues contentValues = new ContentValues();
		contentValues.put("news_type", newsType);
		contentValues.put("item_id", itemId);
		contentValues.put("time", time);
		database = dbHelper.getWritableDatabase();
		if(database.update("read_marks", contentValues, "item_id=?", new String[]{itemId}) == 0){
			database.insert("read_marks", null, contentValues);
		}
		// Pruning runs after every save, so the type just written never stays above 300 rows, and
		// releaseResources then closes the handle when on the creating thread.
		cleanExpiredReadMarks(database, newsType);
		releaseResources();
	}
	
	/**
	 * Deletes every offline_entrust row; a null where clause makes the platform delete all rows
	 * and return how many were removed, widened here to long.
	 */
	public long clearOfflineEntrusts(){
		database = openWritableDatabase();
		if(database != null ){
			return database.delete("offline_entrust", null, null);
		}
		return 0;
	}
	
	/**
	 * Same as clearOfflineEntrusts for offline_capital, returning the number of rows removed.
	 */
	public long clearOfflineCapitals(){
		database = openWritableDatabase();
		if(database != null ){
			return database.delete("offline_capital", null, null);
		}
		return 0;
	}
	
	/**
	 * Plain insert with no check for an existing quanshang_name and code pair, so saving the same
	 * pair twice leaves two rows; getOfflineCapital then returns the first one SQLite yields.
	 */
	public void insertOfflineCapital(OfflineCapital capital){
		database = openWritableDatabase();
		if(database != null){
			ContentValues contentValues = new ContentValues();
			contentValues.put("quanshang_name", capital.getQuanshangName());
			contentValues.put("name", capital.getName());
			contentValues.put("code", capital.getCode());
			contentValues.put("cost", capital.getCost());
			contentValues.put("amount", capital.getAmount());
			contentValues.put("available_amount", capital.getAvailableAmount());
			contentValues.put("type", capital.getType());
			contentValues.put("profitorloss", capital.getProfitOrLoss());
			contentValues.put("profitorloss_deviation", capital.getProfitOrLossDeviation());
			database.insert("offline_capital", null, contentValues);
		}
	}
	
	/**
	 * Looks up one holding by quanshang_name and code and returns null when there is none or the
	 * query throws.
	 */
	public synchronized OfflineCapital getOfflineCapital(String quanshangName,String code){
		OfflineCapital result = null;
		ContentValues contentValues = new ContentValues();
		try{
			database = openReadableDatabase();
			if(database != null ){
						cursor = database.query("offline_capital", null, "quanshang_name = ? and code = ?",new String[]{quanshangName,code}, null, null, null);
						// A fresh cursor sits before the first row, so one moveToNext lands on row
						// 0; only that row is read.
						if(cursor != null && cursor.moveToNext()){
							// Positions 1 to 9 follow the offline_capital column order:
							// quanshang_name, name, code, cost, then amount, available_amount and
							// type as ints, then the two profit strings.
							result = new OfflineCapital(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8), cursor.getString(9));
						}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	/**
	 * All holdings of one quanshang_name, in reverse cursor order because each row is inserted at
	 * index 0; errors are printed and return whatever was read so far.
	 */
	public synchronized Vector<OfflineCapital> getOfflineCapitalsByQuanshang(String quanshangName){
		Vector<OfflineCapital> result = new Vector<OfflineCapital>();
		try{
			database = openReadableDatabase();
			if(database != null ){
						cursor = database.query("offline_capital", null, "quanshang_name = ? ",new String[]{quanshangName}, null, null, null);
						if(cursor != null ){
							for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
								result.add( 0, new OfflineCapital(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8), cursor.getString(9))
								);
							}
						}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	/**
	 * Same as the single-argument version with type also matched; the int is bound as text and the
	 * INTEGER affinity of type lets 2 match the string "2".
	 */
	public synchronized Vector<OfflineCapital> getOfflineCapitalsByQuanshang(String quanshangName,int type){
		Vector<OfflineCapital> result = new Vector<OfflineCapital>();
		try{
			database = openReadableDatabase();
			if(database != null ){
						cursor = database.query("offline_capital", null, "quanshang_name = ? and type = ?",new String[]{quanshangName,String.valueOf(type)}, null, null, null);
						if(cursor != null ){
							for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
								result.add( 0, new OfflineCapital(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8), cursor.getString(9))
								);
							}
						}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	/**
	 * Removes every row with this quanshang_name and code, so duplicates left by
	 * insertOfflineCapital go together.
	 */
	public void deleteOfflineCapital(String quanshangName,String code){
		database = openWritableDatabase();
		if(database != null){
			database.delete("offline_capital", "quanshang_name = ? and code = ? ",new String[]{quanshangName,code});
		}
	} 
	
	/**
	 * After this the key/value getters return their defaults for key, and the next save inserts a
	 * fresh row.
	 */
	public void deleteDzhValue(String key){
		database = openWritableDatabase();
		if(database != null){
			database.delete("dzh_table", "key = ?",new String[]{key});
		}
	}
	
	/**
	 * Removes every holding of one quanshang_name at once.
	 */
	public void deleteOfflineCapitalByQuanshang(String quanshangName){
		database = openWritableDatabase();
		if(database != null){
			database.delete("offline_capital", "quanshang_name = ? ",new String[]{quanshangName});
		}		
	}
	
	/**
	 * Rewrites every row matching the capital's quanshang_name and code; quanshang_name itself is
	 * not written, and code is rewritten with the same value it was matched on. No row is inserted
	 * when none matches.
	 */
	public void updateOfflineCapital(OfflineCapital capital){
		database = openWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", capital.getName());
		contentValues.put("code", capital.getCode());
		contentValues.put("cost", capital.getCost());
		contentValues.put("amount", capital.getAmount());
		contentValues.put("available_amount", capital.getAvailableAmount());
		contentValues.put("type", capital.getType());
		contentValues.put("profitorloss", capital.getProfitOrLoss());
		contentValues.put("profitorloss_deviation", capital.getProfitOrLossDeviation());
		database.update("offline_capital", contentValues, "quanshang_name = ? and code = ? ",new String[]{capital.getQuanshangName(),capital.getCode()});
	} 
	
	/**
	 * Reads the int stored under YSXY through the singleton; anything other than exactly 1,
	 * including a missing key, counts as not accepted.
	 */
	public boolean isAgreementAccepted(){
		DzhDatabase database = DzhDatabase.getInstance();
		return database.getIntValueOrDefault("YSXY", 0) == 1;
	}
	
	public void setAgreementAccepted(boolean accepted){
		// The comparison must run before the save below, otherwise the stored value would already
		// equal accepted and TradeUtils.onAgreementChanged would never fire.
		if (isAgreementAccepted()!=accepted) {
			TradeUtils.onAgreementChanged();
		}
		DzhDatabase database = DzhDatabase.getInstance();
		// Stored as 1 or 0 so isAgreementAccepted can test for 1.
		database.saveIntValue("YSXY", accepted ? 1 : 0);
		// Settings are refreshed after the new value is stored, so refreshState reads the updated
		// value.
		SettingsManager.getInstance().refreshState();
	}
	
	/**
	 * Every offline_capital row, prepended one by one so the list is in reverse cursor order;
	 * errors are printed and return the rows read so far.
	 */
	public synchronized ArrayList<OfflineCapital> getAllOfflineCapitals(){
		ArrayList<OfflineCapital> result = new ArrayList<OfflineCapital>();
		try{
			database = openReadableDatabase();
			if(database != null ){
				cursor = database.query("offline_capital", null, null,null, null, null, null,null);
				if(cursor != null ){
							for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
								result.add( 0, new OfflineCapital(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8), cursor.getString(9))
								);
							}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	
	
	/**
	 * First offline_entrust row whose name equals quanshangName, or null if none matches or the
	 * query throws.
	 */
	public synchronized OfflineCapitalEntrust getOfflineEntrust(String quanshangName){
		OfflineCapitalEntrust result = null;
		try{
			database = openReadableDatabase();
			if(database != null ){
						cursor = database.query("offline_entrust", null, "name = ?",new String[]{quanshangName}, null, null, null);
						if(cursor != null && cursor.moveToFirst()){
							// Positions 1 to 7 are name, entrust_state, entrust_time,
							// entrust_account, keyongzijin and the two dangriyingkui_deviation
							// columns, in table order.
							result = new OfflineCapitalEntrust(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7));
						}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	/**
	 * Rows whose name starts with prefix, through LIKE with a trailing %. SQLite's LIKE ignores
	 * ASCII case by default, and a % or _ inside prefix acts as a wildcard. Unlike the other
	 * offline readers, rows are appended, keeping cursor order.
	 */
	public synchronized List<OfflineCapitalEntrust> getOfflineEntrustsByNamePrefix(String prefix){
		List<OfflineCapitalEntrust> result = new ArrayList<OfflineCapitalEntrust>();
		try{
			database = openReadableDatabase();
			if(database != null){
						cursor = database.query("offline_entrust", null, "name like ?",new String[]{prefix+"%"}, null, null, null);
						while(cursor.moveToNext()){
							result.add(new OfflineCapitalEntrust(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7)));
						}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	/**
	 * Every entrust row, prepended so the list is in reverse cursor order.
	 */
	public synchronized ArrayList<OfflineCapitalEntrust> getAllOfflineEntrusts(){
		ArrayList<OfflineCapitalEntrust> result = new ArrayList<OfflineCapitalEntrust>();
		try{
			database = openReadableDatabase();
			if(database != null ){
						cursor = database.query("offline_entrust", null, null,null, null, null, null,null);
						if(cursor != null ){
							for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
								result.add( 0, new OfflineCapitalEntrust(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6), cursor.getString(7))
								);
							}
						}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	/**
	 * Writes getStatus into dangriyingkui_deviation and getRemark into
	 * dangriyingkui_deviation_type; the readers pass those two columns back to the constructor in
	 * the same positions.
	 */
	public void insertOfflineEntrust(OfflineCapitalEntrust entrust){
		database = openWritableDatabase();
		if(database != null){
			ContentValues contentValues = new ContentValues();
			contentValues.put("name", entrust.getName());
			contentValues.put("entrust_state", entrust.getStateTongbu());
			contentValues.put("entrust_time", entrust.getTongbuTime());
			contentValues.put("entrust_account", entrust.getAccount());
			contentValues.put("keyongzijin", entrust.getKeyongzijin());
			contentValues.put("dangriyingkui_deviation", entrust.getStatus());
			contentValues.put("dangriyingkui_deviation_type", entrust.getRemark());
			database.insert("offline_entrust", null, contentValues);
		}
	}
	
	/**
	 * Matched by name, which is also rewritten with the same value; every row with that name gets
	 * the new fields, and none is inserted when no row matches.
	 */
	public void updateOfflineEntrust(OfflineCapitalEntrust entrust){
		database = openWritableDatabase();
		if(database != null){
			ContentValues contentValues = new ContentValues();
			contentValues.put("name", entrust.getName());
			contentValues.put("entrust_state", entrust.getStateTongbu());
			contentValues.put("entrust_time", entrust.getTongbuTime());
			contentValues.put("entrust_account", entrust.getAccount());
			contentValues.put("keyongzijin", entrust.getKeyongzijin());
			contentValues.put("dangriyingkui_deviation", entrust.getStatus());
			contentValues.put("dangriyingkui_deviation_type", entrust.getRemark());
			database.update("offline_entrust", contentValues, "name = ?",
			          new String[]{entrust.getName()});
		}
	} 
	
	/**
	 * Removes every entrust row with this name.
	 */
	public void deleteOfflineEntrust(String quanshangName){
		database = openWritableDatabase();
		if(database != null){
			database.delete("offline_entrust", "name = ? ",new String[]{quanshangName});
		}
	}
	
	/**
	 * getEntrustName goes into name, the column getOfflineDrcjs and deleteOfflineDrcjs filter on,
	 * so items stored here are grouped by that value.
	 */
	public void insertOfflineDrcj(OfflineCapitalDRCJItem drcj){
		database = openWritableDatabase();
		if(database != null){
			ContentValues contentValues = new ContentValues();
			contentValues.put("buy_or_sell", drcj.getBuyOrSell());
			contentValues.put("name", drcj.getEntrustName());
			contentValues.put("price", drcj.getPrice());
			contentValues.put("amount", drcj.getAmount());
			contentValues.put("code", drcj.getCode());
			database.insert("offline_drcj", null, contentValues);
		}
	}
	
	/**
	 * Items for one name, reversed by prepending; positions 1 to 5 are buy_or_sell, name, price,
	 * amount and code.
	 */
	public synchronized ArrayList<OfflineCapitalDRCJItem> getOfflineDrcjs(String quanshangName){
		ArrayList<OfflineCapitalDRCJItem> result = new ArrayList<OfflineCapitalDRCJItem>();
		try{
			database = openReadableDatabase();
			if(database != null ){
						cursor = database.query("offline_drcj", null, "name = ?",new String[]{quanshangName}, null, null, null);
						if(cursor != null ){
							for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
								result.add(0, new OfflineCapitalDRCJItem(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
								cursor.getString(5)));
							}
						}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	/**
	 * Removes every item stored under this name.
	 */
	public void deleteOfflineDrcjs(String quanshangName){
		database = openWritableDatabase();
		if(database != null){
			database.delete("offline_drcj", "name = ? ",new String[]{quanshangName});
		}
	}
	
	
	/***
	 * 回报推送数据库缓存
	 */
	
	/***
	 * 添加消息到数据库
	 */
	public synchronized void insertAllPush(PushMessage message){
		// Keeps push_all_table near 100 rows: when it already holds at least 100, one row is
		// deleted before the new one is inserted, so 100 rows become 99 and then 100 again. The
		// row removed is the first one an unordered query returns, identified by its column 0,
		// all_id.
		try{
			database = openWritableDatabase();
			// The whole table is loaded only to count it and read the first row's id.
			cursor = database.query("push_all_table", null, null,null, null, null, null,null);
			if(cursor != null && cursor.getCount() >= 100 && cursor.moveToFirst()){
					String result_id = cursor.getString(0);
					database.delete("push_all_table", "all_id = ?",new String[]{result_id});
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		// Built after the cursor is closed; the writable handle from the top of the method is
		// reused for the insert.
		ContentValues contentValues = new ContentValues();
		contentValues.put("all_message_id", message.id);
		contentValues.put("all_mesage_type", message.type);
		contentValues.put("all_mesage_son_type", message.subType);
		contentValues.put("all_res", message.res);
		contentValues.put("all_ct", message.createTime);
		// The long time lands in a TEXT column as decimal text, which the readers parse back with
		// Long.parseLong and sort as text.
		contentValues.put("all_push_time", message.time);
		contentValues.put("all_des", message.content);
		contentValues.put("all_exp", message.expandData);
		// message.unread is what goes into all_isread; getUnreadAllPush selects rows where this
		// column is 1.
		contentValues.put("all_isread", message.unread);
		contentValues.put("all_title", message.title);
		contentValues.put("phone", message.phone);
		database.insert("push_all_table", null, contentValues);
	}
	
	/***
	 * 修改所有消息阅读状态
	 */
	public void markAllPushRead(int allMessageId,int all_isread){
		// Sets all_isread on every row carrying this all_message_id; the value is written as
		// given, so the caller decides what counts as read or unread.
		database = openWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("all_isread", all_isread);
		database.update("push_all_table", contentValues, "all_message_id = ?",
				new String[]{String.valueOf(allMessageId)});
	} 
	
	/***
	 * 修改所有消息表中的推送时间
	 */
	public void updateAllPushTime(PushMessage message){
		// Changes a message's place in the newest-first readers by rewriting all_push_time for
		// every row with the message's id.
		database = openWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("all_push_time", message.time);
		database.update("push_all_table", contentValues, "all_message_id = ?",
				new String[]{String.valueOf(message.id)});
	} 
	
	/***
	 * 所有消息
	 */
	public synchronized List<PushMessage> getAllPush(){
		// Every stored message, newest push time first, with positions 1 to 8 mapped to the
		// message fields and all_isread, all_title and phone looked up by name. No catch here: if
		// a row's time does not parse, the exception leaves after finally has closed the cursor
		// and run releaseResources.
		database = openReadableDatabase();
		List<PushMessage> list = new ArrayList<PushMessage>();
		try{
			// all_push_time has text affinity, so the sort is textual; times with the same number
			// of digits still order as numbers.
			cursor = database.query("push_all_table", null, null,null, null, null, "all_push_time DESC");
			if(cursor != null ){
						for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							PushMessage messages = new PushMessage();
							messages.id = cursor.getInt(1);
							messages.type = cursor.getInt(2);
							messages.subType = cursor.getInt(3);
							messages.res = cursor.getString(4);
							messages.createTime = cursor.getString(5);
							// parseLong throws on a NULL or non-numeric time.
							messages.time = Long.parseLong(cursor.getString(6));
							messages.content = cursor.getString(7);
							messages.expandData = cursor.getString(8);
							try {
							    // getColumnIndex returns -1 for a missing column and reading -1
							    // throws, so the catch supplies unread 1; the same pattern gives
							    // an empty title and phone below.
							    int all_isread_index = cursor.getColumnIndex("all_isread");
							    messages.unread = cursor.getInt(all_isread_index);
							} catch (Exception ex) {
							    messages.unread = 1;
							}
							try {
							    int all_title_index = cursor.getColumnIndex("all_title");
							    messages.title = cursor.getString(all_title_index);
							} catch (Exception ex) {
							    messages.title = "";
							}
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    messages.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    messages.phone = "";
							}
							
							list.add(messages);
						}
					}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			// Releases after the cursor is closed, so only the database handle is left for it to
			// close.
			releaseResources();
		}
		return list;
	}
	
	
	/***
	 * 根据账号查询所有消息
	 */
	public synchronized List<PushMessage> getAllPushByPhone(String phone){
		// Same mapping as getAllPush for one phone value; phone must not be null, since the
		// platform refuses a null bind argument. Rows whose phone is NULL never equal the argument
		// and are left out.
		database = openReadableDatabase();
		List<PushMessage> list = new ArrayList<PushMessage>();
		try{
			cursor = database.query("push_all_table", null, "phone = ?",new String[]{phone}, null, null, "all_push_time DESC");
			if(cursor != null ){
						for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							PushMessage messages = new PushMessage();
							messages.id = cursor.getInt(1);
							messages.type = cursor.getInt(2);
							messages.subType = cursor.getInt(3);
							messages.res = cursor.getString(4);
							messages.createTime = cursor.getString(5);
							messages.time = Long.parseLong(cursor.getString(6));
							messages.content = cursor.getString(7);
							messages.expandData = cursor.getString(8);
							
							try {
							    int all_isread_index = cursor.getColumnIndex("all_isread");
							    messages.unread = cursor.getInt(all_isread_index);
							} catch (Exception ex) {
							    messages.unread = 1;
							}
							try {
							    int all_title_index = cursor.getColumnIndex("all_title");
							    messages.title = cursor.getString(all_title_index);
							} catch (Exception ex) {
							    messages.title = "";
							}
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    messages.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    messages.phone = "";
							}
							list.add(messages);
						}
					}
		}catch(Exception e){
			// Here errors are caught and printed, so a bad row ends the loop and the rows read
			// before it are still returned.
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/***
	 * 获取未读所有消息
	 */
	public synchronized List<PushMessage> getUnreadAllPush(String phone){
		// Messages for one phone whose all_isread is 1, newest first; exceptions are not caught,
		// though finally still closes and releases.
		database = openReadableDatabase();
		List<PushMessage> list = new ArrayList<PushMessage>();
		try{
			// The string "1" is compared against an INTEGER column, whose affinity turns it into
			// the number 1 before comparing.
			cursor = database.query("push_all_table", null, "phone = ? and all_isread = ?",new String[]{phone,"1"}, null, null, "all_push_time DESC");
			if(cursor != null ){
						for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							PushMessage messages = new PushMessage();
							messages.id = cursor.getInt(1);
							messages.type = cursor.getInt(2);
							messages.subType = cursor.getInt(3);
							messages.res = cursor.getString(4);
							messages.createTime = cursor.getString(5);
							messages.time = Long.parseLong(cursor.getString(6));
							messages.content = cursor.getString(7);
							messages.expandData = cursor.getString(8);
							
							try {
							    int all_isread_index = cursor.getColumnIndex("all_isread");
							    messages.unread = cursor.getInt(all_isread_index);
							} catch (Exception ex) {
							    messages.unread = 1;
							}
							try {
							    int all_title_index = cursor.getColumnIndex("all_title");
							    messages.title = cursor.getString(all_title_index);
							} catch (Exception ex) {
							    messages.title = "";
							}
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    messages.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    messages.phone = "";
							}
							list.add(messages);
						}
					}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();			
		}
		return list;
	}
	
	
	
	/***
	 * 消息推送数据库缓存
	 */
	
	/***
	 * 添加消息记录
	 */
	public synchronized void insertTypedPush(PushMessage message){
		// Writes one message into the table chosen by message.type, trimming that table first as
		// insertAllPush does: at 100 or more rows, the first row of an unordered query is deleted
		// by its mesage_id. message.type must be one of 11 to 14, the only values the switch maps
		// to a table.
		database = openWritableDatabase();
		String push_table = "";
		switch (message.type) {
		case 11://投资管家
			push_table = "push_investment_secretary_table";
			break;
		case 12://交易助手
			push_table = "push_trading_assistant_table";
			break;
		case 13://新品提示
			push_table = "push_new_tips_table";
			break;
		case 14://系统消息
			push_table = "push_system_news_table";
			break;
		}
		// The count covers the whole table, not just the message's phone, so all accounts share
		// the 100-row cap of that type.
		cursor = database.query(push_table, null, null,null, null, null, null,null);
		if(cursor != null && cursor.getCount() >= 100){
			if(cursor.moveToFirst()){
				// Column 0 is mesage_id, the primary key of these tables; message_id holds the
				// message's own id.
				String result_id = cursor.getString(0);
				database.delete(push_table, "mesage_id = ?",new String[]{result_id});
			}
			cursor.close();
			cursor = null;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("message_id", message.id);
		contentValues.put("message_type", message.type);
		contentValues.put("message_son_type", message.subType);
		contentValues.put("mesage_res", message.res);
		contentValues.put("mesage_ct", message.createTime);
		// Time is stored as decimal text in mesage_push_time, the column getTypedPushMessages
		// sorts on.
		contentValues.put("mesage_push_time", message.time);
		contentValues.put("mesage_des", message.content);
		contentValues.put("mesage_exp", message.expandData);
		// message.unread goes into mesage_isread, which markTypedPushRead later overwrites.
		contentValues.put("mesage_isread", message.unread);
		contentValues.put("mesage_title", message.title);
		contentValues.put("phone", message.phone);
		database.insert(push_table, null, contentValues);
	}

	/***
	 * 修改分类消息的阅读状态
	 */
	public void markTypedPushRead(PushMessage message){
		// Writes message.unread into mesage_isread for every row of the type's table carrying
		// message.id; message.type must be one of 11 to 14.
		database = openWritableDatabase();
		String push_table = "";
		switch (message.type) {
		case 11://投资管家
			push_table = "push_investment_secretary_table";
			break;
		case 12://交易助手
			push_table = "push_trading_assistant_table";
			break;
		case 13://新品提示
			push_table = "push_new_tips_table";
			break;
		case 14://系统消息
			push_table = "push_system_news_table";
			break;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("mesage_isread", message.unread);
		// The id is matched against message_id, not against the mesage_id primary key.
		database.update(push_table, contentValues, "message_id = ?",
				new String[]{String.valueOf(message.id)});
	}

	/***
	 * 获取公开推送消息
	 */

	public synchronized List<NewsWarn> getAllPublicPush(){
		// All public pushes, newest public_push_time first; position 4 is cast to byte and
		// position 5, public_param, becomes url.
		database = openReadableDatabase();
		List<NewsWarn> list = new ArrayList<NewsWarn>();
		try{
			cursor = database.query("push_public_table", null, null,null, null, null,"public_push_time DESC");
			if(cursor != null ){
						for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							NewsWarn messages = new NewsWarn();
							messages.id = cursor.getInt(1);
							messages.name = cursor.getString(2);
							messages.code = cursor.getString(3);
							// The cast keeps the low 8 bits, so a stored 200 would read back as
							// -56; values written by insertPublicPush came from a byte and fit.
							messages.type = (byte)cursor.getInt(4);
							messages.url = cursor.getString(5);
							messages.content = cursor.getString(6);
							// A time that does not parse throws and is caught below, so the list
							// ends at the row before it.
							messages.time = Long.parseLong(cursor.getString(7));
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    messages.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    messages.phone = "";
							}							
							
							list.add(messages);
						}
					}
		}catch(Exception e){
			// 出错时返回已读取的部分
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();	
		}
		return list;
	}
	
	/***
	 * 根据公开推送消息类型查询消息
	 */
	public synchronized List<NewsWarn> getPublicPushByType(byte type){
		// Filters on public_type; String.valueOf of a byte gives its decimal text, so 3 becomes
		// "3", which matches through the column's integer affinity.
		database = openReadableDatabase();
		List<NewsWarn> list = new ArrayList<NewsWarn>();
		try{
			cursor = database.query("push_public_table", null, "public_type = ?",new String[]{String.valueOf(type)}, null, null,"public_push_time DESC");
			if(cursor != null ){
						for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							NewsWarn messages = new NewsWarn();
							messages.id = cursor.getInt(1);
							messages.name = cursor.getString(2);
							messages.code = cursor.getString(3);
							messages.type = (byte)cursor.getInt(4);
							messages.url = cursor.getString(5);
							messages.content = cursor.getString(6);
							messages.time = Long.parseLong(cursor.getString(7));
							
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    messages.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    messages.phone = "";
							}
							
							list.add(messages);
						}
					}
		}catch(Exception e){
			// 出错时返回已读取的部分
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();				
		}
		return list;
	}
	
	/***
	 * 查询不属于指定类型的公开推送消息
	 */
	public synchronized List<NewsWarn> getPublicPushExcludingType(byte type){
		database = openReadableDatabase();
		List<NewsWarn> list = new ArrayList<NewsWarn>();
		try{
			// <> keeps rows of every other type; rows whose public_type is NULL are left out as
			// well, because comparing NULL gives no true result.
			cursor = database.query("push_public_table", null, "public_type <> ?",new String[]{String.valueOf(type)}, null, null,"public_push_time DESC");
			if(cursor != null ){
						for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							NewsWarn messages = new NewsWarn();
							messages.id = cursor.getInt(1);
							messages.name = cursor.getString(2);
							messages.code = cursor.getString(3);
							messages.type = (byte)cursor.getInt(4);
							messages.url = cursor.getString(5);
							messages.content = cursor.getString(6);
							messages.time = Long.parseLong(cursor.getString(7));
							
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    messages.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    messages.phone = "";
							}
							
							list.add(messages);
						}
					}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/***
	 * 获取所有定阅消息标题
	 */
	public synchronized List<MessageWarn> getTemplatesByType(int typeNumber){
		// Templates of one template_message_type, newest template_time first, not filtered by
		// phone. Exceptions are not caught, though finally still closes the cursor and releases.
		database = openReadableDatabase();
		List<MessageWarn> list = new ArrayList<MessageWarn>();
		try{
			cursor = database.query("push_template_table", null, "template_message_type = ?",new String[]{String.valueOf(typeNumber)}, null, null,"template_time DESC");
			if(cursor != null ){
				for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							MessageWarn templates = new MessageWarn();
							templates.id = cursor.getInt(1);
							templates.redirect = cursor.getString(2);
							templates.type = cursor.getInt(3);
							templates.url = cursor.getString(4);
							templates.code = cursor.getString(5);
							templates.content = cursor.getString(6);
							templates.messageType = cursor.getInt(7);
							// template_time is parsed back from its decimal text.
							templates.time = Long.parseLong(cursor.getString(8));
							
							try {
							    int phone = cursor.getColumnIndex("phone");
							    templates.phone = cursor.getString(phone);
							} catch (Exception ex) {
							    templates.phone = "";
							}
							list.add(templates);
						}
			}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/***
	 * 获取根据账户所有定阅消息标题
	 */
	public synchronized List<MessageWarn> getTemplatesByTypeAndPhone(int typeNumber,String phone){
		database = openReadableDatabase();
		List<MessageWarn> list = new ArrayList<MessageWarn>();
		try{
			// Same as getTemplatesByType with phone also matched; rows with a NULL phone are
			// excluded and phone must not be null.
			cursor = database.query("push_template_table", null, "template_message_type = ?"+"and phone = ?",new String[]{String.valueOf(typeNumber),phone}, null, null,"template_time DESC");
			if(cursor != null ){
				for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							MessageWarn templates = new MessageWarn();
							templates.id = cursor.getInt(1);
							templates.redirect = cursor.getString(2);
							templates.type = cursor.getInt(3);
							templates.url = cursor.getString(4);
							templates.code = cursor.getString(5);
							templates.content = cursor.getString(6);
							templates.messageType = cursor.getInt(7);
							templates.time = Long.parseLong(cursor.getString(8));
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    templates.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    templates.phone = "";
							}
							
							list.add(templates);
						}
			}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/***
	 * 获取第一条公开消息推送
	 */
	public synchronized NewsWarn getFirstPublicPush(){
		// Newest public push, or null when the table is empty; releaseResources still runs after
		// the early return because it sits in finally.
		database = openReadableDatabase();
		NewsWarn messages;
		try{
			cursor = database.query("push_public_table", null, null,null, null, null,"public_push_time DESC");
			if(cursor == null || !cursor.moveToFirst()){
				return null;
			}
			messages = new NewsWarn();
			messages.id = cursor.getInt(1);
			messages.name = cursor.getString(2);
			messages.code = cursor.getString(3);
			messages.type = (byte)cursor.getInt(4);
			messages.url = cursor.getString(5);
			messages.content = cursor.getString(6);
			// As in the list readers, a time that does not parse throws, and here nothing catches
			// it.
			messages.time = Long.parseLong(cursor.getString(7));
			
			try {
			    int phone_index = cursor.getColumnIndex("phone");
			    messages.phone = cursor.getString(phone_index);
			} catch (Exception ex) {
			    messages.phone = "";
			}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return messages;
	}
	
	/***
	 * 根据定阅类型获取第一条定阅消息
	 */
	public synchronized MessageWarn getFirstTemplateByType(int type){
		// Newest template of one message type, or null. This one closes its cursor but does not
		// call releaseResources, so the handle stays open for the next call.
		database = openReadableDatabase();
		MessageWarn templates;
		try{
			cursor = database.query("push_template_table", null, "template_message_type = ?",new String[]{String.valueOf(type)}, null, null,"template_time DESC");
			if(cursor == null || !cursor.moveToFirst()){
				return null;
			}
			templates = new MessageWarn();
			templates.id = cursor.getInt(1);
			templates.redirect = cursor.getString(2);
			templates.type = cursor.getInt(3);
			templates.url = cursor.getString(4);
			templates.code = cursor.getString(5);
			templates.content = cursor.getString(6);
			templates.messageType = cursor.getInt(7);
			templates.time = Long.parseLong(cursor.getString(8));
			
			try {
			    int phone_index = cursor.getColumnIndex("phone");
			    templates.phone = cursor.getString(phone_index);
			} catch (Exception ex) {
			    templates.phone = "";
			}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return templates;
	}
	
	/***
	 * 获取服务器推送警告的消息
	 */
	public synchronized List<PriceWarn> getAllWarnPush(){
		// All price warnings, newest warn_time first, with positions 1 to 5 mapped to id, stock
		// name, stock code, content and time.
		database = openReadableDatabase();
		List<PriceWarn> list = new ArrayList<PriceWarn>();
		try{
			cursor = database.query("push_warn_table", null, null,null, null, null,"warn_time DESC");
			if(cursor != null ){
						for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							PriceWarn messages = new PriceWarn();
							messages.id = cursor.getInt(1);
							messages.stockName = cursor.getString(2);
							messages.stockCode = cursor.getString(3);
							messages.content = cursor.getString(4);
							messages.time = Long.parseLong(cursor.getString(5));
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    messages.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    messages.phone = "";
							}
							
							list.add(messages);
						}
					}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	
	/***
	 * 根据账号获取服务器推送警告的消息
	 */
	public synchronized List<PriceWarn> getWarnPushByPhone(String phone){
		// Same as getAllWarnPush for one phone; rows whose phone is NULL are left out and phone
		// must not be null.
		database = openReadableDatabase();
		List<PriceWarn> list = new ArrayList<PriceWarn>();
		try{
			cursor = database.query("push_warn_table", null, "phone = ?",new String[]{phone}, null, null,"warn_time DESC");
			if(cursor != null ){
						for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							PriceWarn messages = new PriceWarn();
							messages.id = cursor.getInt(1);
							messages.stockName = cursor.getString(2);
							messages.stockCode = cursor.getString(3);
							messages.content = cursor.getString(4);
							messages.time = Long.parseLong(cursor.getString(5));
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    messages.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    messages.phone = "";
							}
							
							list.add(messages);
						}
					}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return list;
	}
	
	/***
	 * 获取推送最新一条警告的消息
	 */
	public synchronized PriceWarn getFirstWarnPush(){
		// Newest warning, or null when none exist; the null return still passes through finally.
		database = openReadableDatabase();
		PriceWarn messages;
		try{
			cursor = database.query("push_warn_table", null, null,null, null, null,"warn_time DESC");
			if(cursor == null || !cursor.moveToFirst()){
				return null;
			}
			messages = new PriceWarn();
			messages.id = cursor.getInt(1);
			messages.stockName = cursor.getString(2);
			messages.stockCode = cursor.getString(3);
			messages.content = cursor.getString(4);
			messages.time = Long.parseLong(cursor.getString(5));
			
			try {
			    int phone_index = cursor.getColumnIndex("phone");
			    messages.phone = cursor.getString(phone_index);
			} catch (Exception ex) {
			    messages.phone = "";
			}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			releaseResources();
		}
		return messages;
	}
	
	/***
	 * 添加公开推送消息
	 */
	public synchronized void insertPublicPush(NewsWarn message){
		// Appends a public push after the same 100-row trim as insertAllPush, deleting the first
		// unordered row by public_id.
		database = openWritableDatabase();
		cursor = database.query("push_public_table", null, null,null, null, null, null,null);
		if(cursor != null && cursor.getCount() >= 100){
			//删除
			if(cursor.moveToFirst()){
				String result_id = cursor.getString(0);
				database.delete("push_public_table", "public_id = ?",new String[]{result_id});
			}
			cursor.close();
			cursor = null;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("public_message_id", message.id);
		contentValues.put("public_name", message.name);
		contentValues.put("public_code", message.code);
		// The byte type is widened to an int in ContentValues, so a negative byte is stored
		// negative and the readers' byte cast restores it.
		contentValues.put("public_type", message.type);
		contentValues.put("public_param", message.url);
		// pubic_message is the column name as created; the key must keep this spelling for the
		// insert to succeed.
		contentValues.put("pubic_message", message.content);
		// Stored as decimal text, the form the public readers parse and sort on.
		contentValues.put("public_push_time", message.time);
		contentValues.put("phone", message.phone);
		database.insert("push_public_table", null, contentValues);
	}
	
	/***
	 * 添加服务器推送警告的消息
	 */
	public synchronized void insertWarnPush(PriceWarn message){
		// Appends a warning after trimming push_warn_table the same way, deleting by warn_id.
		database = openWritableDatabase();
		cursor = database.query("push_warn_table", null, null,null, null, null, null);
		if(cursor != null && cursor.getCount() >= 100){
			//删除
			if(cursor.moveToFirst()){
				String result_id = cursor.getString(0);
				database.delete("push_warn_table", "warn_id = ?",new String[]{result_id});
			}
			cursor.close();
			cursor = null;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("warn_message_id", message.id);
		contentValues.put("warn_name", message.stockName);
		contentValues.put("warn_code", message.stockCode);
		contentValues.put("warn_message", message.content);
		// warn_time is TEXT, so this long is kept as decimal text for parsing and ordering.
		contentValues.put("warn_time", message.time);
		contentValues.put("phone", message.phone);
		database.insert("push_warn_table", null, contentValues);
	}
	
	/***
	 * 修改定阅消息时间
	 */
	public void updateTemplateTime(MessageWarn message){
		// Rewrites template_time for the rows matching both the message type and the message id,
		// which changes their place in the template readers' newest-first order.
		database = openWritableDatabase();
		//修改数据
		String table = "push_template_table";
		String updateName = "template_message_type = ? and template_message_id = ?";
		String[] updateArgs = new String[]{String.valueOf(message.messageType),String.valueOf(message.id)};
		ContentValues values = new ContentValues();
		values.put("template_time", message.time);
		database.update(table, values, updateName, updateArgs);
	}
	
	/***
	 * 添加定阅消息标题
	 */
	public synchronized void insertTemplatePush(MessageWarn message){
		// Adds a template, with the 100-row cap counted per template_message_type: if type 3
		// already has 100 rows, one type-3 row is deleted by template_id, and other types are
		// untouched.
		database = openWritableDatabase();
		cursor = database.query("push_template_table", null, "template_message_type = ?",new String[]{String.valueOf(message.messageType)}, null, null, null);
		if(cursor != null && cursor.getCount() >= 100){
			//删除
			if(cursor.moveToFirst()){
				String result_id = cursor.getString(0);
				database.delete("push_template_table", "template_id = ?",new String[]{result_id});
			}
			cursor.close();
			cursor = null;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("template_message_id", message.id);
		contentValues.put("template_redirect", message.redirect);
		contentValues.put("template_type", message.type);
		contentValues.put("template_url", message.url);
		contentValues.put("template_code", message.code);
		contentValues.put("template_message", message.content);
		contentValues.put("template_message_type", message.messageType);
		contentValues.put("template_time", message.time);
		// phone is what getTemplatesByTypeAndPhone filters on.
		contentValues.put("phone", message.phone);
		database.insert("push_template_table", null, contentValues);
	}
	
	/***
	 * 获取推送的投资管家、交易助手、新品提示、系统消息
	 * typeNumber 11 投资管家   12 交易助手   13 新品提示   14 系统消息
	 * offset 与 limit 同为 0 时不分页
	 */
	public synchronized List<PushMessage> getTypedPushMessages(int typeNumber,int offset,int limit){
		// Reads one typed push table, chosen by typeNumber 11 to 14 as in insertTypedPush, newest
		// mesage_push_time first, optionally paged. No catch: a parse failure leaves after finally
		// closes and releases.
		database = openReadableDatabase();
		String push_table = "";
		switch (typeNumber) {
		case 11://投资管家
			push_table = "push_investment_secretary_table";
			break;
		case 12://交易助手
			push_table = "push_trading_assistant_table";
			break;
		case 13://新品提示
			push_table = "push_new_tips_table";
			break;
		case 14://系统消息
			push_table = "push_system_news_table";
			break;
		}
		List<PushMessage> list = new ArrayList<PushMessage>();
		try{
			// Zero for both means no LIMIT clause, so every row is returned.
			if(offset == 0 && limit == 0){
				cursor = database.query(push_table, null, null,null, null, null, "mesage_push_time DESC");
			}else{
				// The platform appends this string after LIMIT, and SQLite reads "offset,limit" as
				// skip then take: offset 20 and limit 10 yield rows 21 to 30 of the newest-first
				// order. A non-zero offset with limit 0 returns no rows.
				cursor = database.query(push_table, null, null,null, null, null, "mesage_push_time DESC",offset+","+limit);
			}
			if(cursor != null ){
						for(boolean result2 = cursor.moveToFirst();result2;result2 = cursor.moveToNext()){
							PushMessage messages = new PushMessage();
							messages.id = cursor.getInt(1);
							messages.type = cursor.getInt(2);
							messages.subType = cursor.getInt(3);
							messages.res = cursor.getString(4);
							messages.createTime = cursor.getString(5);
							messages.time = Long.parseLong(cursor.getString(6));
							messages.content = cursor.getString(7);
							messages.expandData = cursor.getString(8);
							
							try {
							    // The typed tables use mesage_isread and mesage_title, so the
							    // lookups by name use those spellings; a missing column gives
							    // unread 1 and an empty title, as in the push_all_table readers.
							    int all_isread_index = cursor.getColumnIndex("mesage_isread");
							    messages.unread = cursor.getInt(all_isread_index);
							} catch (Exception ex) {
							    messages.unread = 1;
							}
							try {
							    int all_title_index = cursor.getColumnIndex("mesage_title");
							    messages.title = cursor.getString(all_title_index);
							} catch (Exception ex) {
							    messages.title = "";
							}
							
							try {
							    int phone_index = cursor.getColumnIndex("phone");
							    messages.phone = cursor.getString(phone_index);
							} catch (Exception ex) {
							    messages.phone = "";
							}
							list.add(messages);
								}
							}
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			// Closes the database when on the creating thread, after the cursor has already been
			// closed above.
			releaseResources();
		}
		return list;
	}
}
