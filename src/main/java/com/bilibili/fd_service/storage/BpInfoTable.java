/*
 * Schema of the bpinfo table: one rule per type with regex text, host, version and an integer
 * status. The short column names are shared with BiliStorageHelper's selections and cursor
 * lookups.
 */
package com.bilibili.fd_service.storage;

import android.database.sqlite.SQLiteDatabase;

final class BpInfoTable {
    static final String TABLE_NAME = "bpinfo";
    static final String TB_COLUMN_RULE_REGEX = "_re";//规则
    static final String TB_COLUMN_RULE_HOST = "_ht";//域名
    static final String TB_COLUMN_RULE_VERSION = "_v";//版本号
    static final String TB_COLUMN_RULE_STATUS = "_st";//状态 插入时为1，重置为0
    static final String TB_COLUMN_RULE_TYPE = "_t";//规则类型 1、2、3

    static void createTable(SQLiteDatabase db) {
        // _t is UNIQUE ON CONFLICT REPLACE, so inserting a row for an existing type deletes the
        // old row and the new one gets a fresh _id. IF NOT EXISTS lets both onCreate and onUpgrade
        // call this.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TB_COLUMN_RULE_REGEX + " TEXT, " +
                TB_COLUMN_RULE_HOST + " TEXT, " +
                TB_COLUMN_RULE_TYPE + " INTEGER UNIQUE ON CONFLICT REPLACE, " +
                TB_COLUMN_RULE_VERSION + " TEXT, " +
                TB_COLUMN_RULE_STATUS + " INTEGER " +
                ");";
        db.execSQL(sql);
    }
}
