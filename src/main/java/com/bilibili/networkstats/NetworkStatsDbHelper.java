/*
 * Opens the SQLite database network_stats.db at version 1 and creates the table network_stats on
 * first open. Each row is one day: date is UNIQUE, and wifi, mobile, total and accumulate hold
 * byte counts, along with a type label.
 */
package com.bilibili.networkstats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class NetworkStatsDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "network_stats.db";

    NetworkStatsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        String create_table = String.format("CREATE TABLE IF NOT EXISTS %s(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "date VARCHAR UNIQUE, " +
                "wifi INTEGER, " +
                "mobile INTEGER, " +
                "total INTEGER, " +
                "accumulate INTEGER, " +
                "type VARCHAR);", "network_stats");
        // IF NOT EXISTS lets the statement run without error when the table is already present.
        db.execSQL(create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
