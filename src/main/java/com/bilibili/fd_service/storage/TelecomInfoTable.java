/*
 * Schema for telecominfo: one user record holding phone number, service status, spid and card
 * type, all stored as text.
 */
package com.bilibili.fd_service.storage;

import android.database.sqlite.SQLiteDatabase;

public class TelecomInfoTable {
    static final String TABLE_NAME = "telecominfo";

    static final String COLUMN_TELECOM_USER_ID = "_telecom_userid";
    static final String COLUMN_PHONE_NUM = "_phone_num";
    static final String COLUMN_SERVICE_STATUS = "_service_status";
    static final String COLUMN_TELECOM_SPID = "_telecom_spid";
    static final String COLUMN_CARD_TYPE = "_card_type";

    static void createTable(SQLiteDatabase db) {
        // Two columns are UNIQUE ON CONFLICT REPLACE, so a new row whose _uid or _telecom_userid
        // matches an existing row replaces it. Inserts through the provider set _uid to 10011, so
        // those inserts keep a single row.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_uid" + " INTEGER UNIQUE ON CONFLICT REPLACE, " +
                COLUMN_TELECOM_USER_ID + " TEXT UNIQUE ON CONFLICT REPLACE, " +
                COLUMN_PHONE_NUM + " TEXT" + ", " +
                COLUMN_SERVICE_STATUS + " TEXT" + ", " +
                COLUMN_TELECOM_SPID + " TEXT"+", "+
                COLUMN_CARD_TYPE +" TEXT "+
                ");";
        db.execSQL(sql);
    }

}
