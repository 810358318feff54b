/*
 * Schema for unicominfo, with the same layout as telecominfo except for the unicom-prefixed user
 * id and spid columns.
 */
package com.bilibili.fd_service.storage;

import android.database.sqlite.SQLiteDatabase;

 final class UnicomInfoTable {
     static final String TABLE_NAME = "unicominfo";

    static final String COLUMN_UNICOM_USER_ID = "_unicom_userid";
    static final String COLUMN_PHONE_NUM = "_phone_num";
    static final String COLUMN_SERVICE_STATUS = "_service_status";
    static final String COLUMN_UNICOM_SPID = "_unicom_spid";
    static final String COLUMN_CARD_TYPE = "_card_type";

    static void createTable(SQLiteDatabase db) {
        // A new row replaces any existing row with the same _uid or the same _unicom_userid.
        // Because the provider writes _uid as 10011 each time, inserts through it leave a single
        // row.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_uid" + " INTEGER UNIQUE ON CONFLICT REPLACE, " +
                COLUMN_UNICOM_USER_ID + " TEXT UNIQUE ON CONFLICT REPLACE, " +
                COLUMN_PHONE_NUM + " TEXT" + ", " +
                COLUMN_SERVICE_STATUS + " TEXT" + ", " +
                COLUMN_UNICOM_SPID + " TEXT"+", "+
                COLUMN_CARD_TYPE +" TEXT "+
                ");";
        db.execSQL(sql);
    }

}
