/*
 * Creates the Company and HK codes tables on first open of the database. On any version change it
 * drops both tables and creates them again, so stored rows do not survive an upgrade.
 */
package com.drateto.core.company;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's code-table database: the Company table of searchable codes and the HK codes table.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SqliteManager.execSql(db, CompanyTable.createTableSql());
        SqliteManager.execSql(db, new HkCodesTable().createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the upgrade run even when a table is absent; onCreate then recreates both
        // tables empty.
        SqliteManager.execSql(db, "DROP TABLE IF EXISTS " + CompanyTable.tableName);
        SqliteManager.execSql(db, "DROP TABLE IF EXISTS " + new HkCodesTable().tableName);
        onCreate(db);
    }
}
