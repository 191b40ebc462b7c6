/*
 * Wraps one Android SQLite database in static helpers that share a lazily built helper, one
 * writable handle, one readable handle and a single open counter. Callers pair openWritable or
 * openReadable with the matching close. Each open adds to the counter and each close subtracts
 * from it, and a handle is really closed only when the counter reaches zero, so nested users keep
 * the database open for each other. replaceRows, delete, execSqlInTransaction and queryCount use
 * the writable handle and expect openWritable to have run first.
 */
package com.drateto.core.company;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.ServerIpManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SqliteManager {
    private static DbHelper dbHelper = null;
    private static SQLiteDatabase writableDb = null;
    private static SQLiteDatabase readableDb = null;
    
    // 增加计数
    private static AtomicInteger atOpenCount = new AtomicInteger();


    /**
     * Runs one statement on the given database in its own transaction. If execSQL throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back, and the exception reaches
     * the caller.
     */
    public static void execSql(SQLiteDatabase db, String sql) {
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Double-checked creation under the class lock builds at most one helper.
     * ServerIpManager.context must be set before the first call; the file name and schema version
     * 24 are fixed here.
     */
    public static DbHelper getHelper() {
        if (dbHelper == null) {
            synchronized (SqliteManager.class) {
                if (dbHelper == null) {
                    dbHelper = new DbHelper(ServerIpManager.context,
                            "drateto.sse.sqlite.db", null, 24);
                }
            }
        }

        return dbHelper;
    }

    public synchronized static void openWritable() {
        atOpenCount.incrementAndGet();
        writableDb = getHelper().getWritableDatabase();
    }

    public synchronized static void closeWritable() {
        try {
            // The counter is shared by both kinds of handle, so this closes the writable handle
            // only when no other open of either kind is still outstanding.
            if(releaseRef()) {
                if (writableDb != null && writableDb.isOpen()) {
                    writableDb.close();
                    writableDb = null;
                }
            }

        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    public synchronized static void openReadable(Context context) {
        atOpenCount.incrementAndGet();
        readableDb = getHelper().getReadableDatabase();
    }


    public synchronized static void closeReadable() {
        try {
            if(releaseRef()) {
                if (readableDb != null && readableDb.isOpen()) {
                    readableDb.close();
                    readableDb = null;
                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    /**
     * Returns true only when this call brings the counter to exactly zero. With two opens, the
     * first close returns false and the second returns true.
     */
    public static boolean releaseRef(){
        int i = atOpenCount.decrementAndGet();
        if(i==0){
            return true;
        }
        return false;
    }


    /**
     * 事務1.Insert or Update。 將資料存入DB。
     */
    public synchronized static long replaceRows(String tableName,
                                                String nullColumnHack, ContentValues[] cvs,
                                                ConcurrentHashMap<String, String> timesHashtable) {
        // Holds the id returned for the last row, or -1 when the batch failed and was rolled
        // back.
        long nSuc = 0;
        try {
            writableDb.beginTransaction();
            try {
                for (int i = 0; i < cvs.length; i++) {
                    // replaceOrThrow deletes any row that conflicts on a unique constraint and
                    // inserts the new one, throwing instead of returning -1. One bad row therefore
                    // stops the loop, and the batch is rolled back.
                    nSuc = writableDb.replaceOrThrow(tableName, nullColumnHack,
                            cvs[i]);
                }
                writableDb.setTransactionSuccessful();
                // 更新最後編碼時間
                if (tableName.equals(CompanyTable.tableName)) {
                    SettingsStore.getInstance().saveCodesTime(timesHashtable);
                }
            } catch (Exception e) {
                nSuc = -1;
                NetLog.logDebug("DB e.printStackTrace():" + e);
                NetLog.logException(e);
            }
        } finally {
            if (writableDb != null) {
                writableDb.endTransaction();
            }

        }
        return nSuc;
    }

    // 增加Transaction
    public synchronized static int execSqlInTransaction(String strSql) {
        try {
            writableDb.beginTransaction();
            try {
                writableDb.execSQL(strSql);
                writableDb.setTransactionSuccessful();
                return 0;
            } catch (SQLException e) {
                NetLog.logException(e);
            }
        } finally {
            if (writableDb != null) {
                writableDb.endTransaction();
            }
        }

        return 0;
    }


    /**
     * Returns the number of rows removed. A null where clause removes all rows, and an
     * SQLException leaves the result at 0 and rolls back.
     */
    public synchronized static int delete(String t,String s,String[] args){
        int result=0;
        try {
            writableDb.beginTransaction();
            try {
                result= writableDb.delete(t, s, args);
                writableDb.setTransactionSuccessful();
            } catch (SQLException e) {
                NetLog.logException(e);
            }
        } finally {
            if (writableDb != null) {
                writableDb.endTransaction();
            }
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when the query matches no rows or fails. The null column
     * list selects every column.
     */
    public static ArrayList<Hashtable<String, String>> queryRows(String tableName, String whereClause, String[] whereArgs, String groupBy, String having,
                                                                 String orderBy, String limit) {
        ArrayList<Hashtable<String, String>> rows = null;
        Cursor c = null;
        try {
            Hashtable<String, String> hashRow = null;
            // Opening here also raises the shared counter.
            if (readableDb==null){
                SqliteManager.openReadable(null);
            }
            c = readableDb.query(false, tableName, null, whereClause, whereArgs, groupBy, having, orderBy, limit);
            if (c != null && c.getCount() != 0) {
                rows = new ArrayList();
                if (!c.isFirst())
                    c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    hashRow = new Hashtable(c.getColumnCount());
                    for (int j = 0; j < c.getColumnCount(); j++) {
                        // SQL NULL becomes an empty string because Hashtable rejects null values.
                        String sValue = c.getString(j);
                        if (sValue == null)
                            sValue = "";
                        hashRow.put(c.getColumnName(j), sValue);
                    }
                    c.moveToNext();
                    rows.add(hashRow);
                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return rows;
    }

    /**
     * Reads the first column of the first row as a number through the writable handle, which must
     * already be open. No rows throws SQLiteDoneException, a subclass of SQLException, so 0 is
     * returned.
     */
    public static int queryCount(String sql){
        int count =0;
        SQLiteDatabase sqLiteDatabase = SqliteManager.writableDb;
        try {
            sqLiteDatabase.beginTransaction();
            SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(sql);
            count = (int) sqLiteStatement.simpleQueryForLong();
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            NetLog.logException(e);
        } finally {
            if(sqLiteDatabase!=null){
                sqLiteDatabase.endTransaction();
            }
        }
        return  count;
    }
}
