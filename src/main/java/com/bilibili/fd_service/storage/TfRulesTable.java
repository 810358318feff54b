/*
 * Schema for tfrules, storing _cu, _ct, _cm and _version as text next to the _uid key.
 */
package com.bilibili.fd_service.storage;

import android.database.sqlite.SQLiteDatabase;

public class TfRulesTable {
    static final String TABLE_NAME = "tfrules";

    static final String COLUMN_TF_CU = "_cu";
    static final String COLUMN_TF_CT = "_ct";
    static final String COLUMN_TF_CM = "_cm";
    static final String COLUMN_VERSION = "_version";

    static void createTable(SQLiteDatabase db) {
        // _uid is the only unique column. The provider sets it to 10011 on every insert, so each
        // insert replaces the previous row and the table holds one rule set.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_uid" + " INTEGER UNIQUE ON CONFLICT REPLACE, " +
                COLUMN_TF_CU + " TEXT" + ", " +
                COLUMN_TF_CT + " TEXT" + ", " +
                COLUMN_TF_CM + " TEXT"+", "+
                COLUMN_VERSION+" TEXT "+
                ");";
        db.execSQL(sql);
    }

}
