/*
 * Opens a per-account SQLite file named from the mid at schema version 1, creating the message
 * table keyed by (rid, id) and the draft table with a unique rid.
 */
package com.bilibili.bplus.privateletter.msg.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {
    public MessageDbHelper(Context context, long mid) {
        super(context, mid + "_bili_msg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE T_Chat(rid VARCHAR, id INTEGER, cursor INTEGER, model BLOB, PRIMARY KEY(rid,id))");
        db.execSQL("CREATE TABLE T_Draft(_id INTEGER PRIMARY KEY AUTOINCREMENT, rid VARCHAR UNIQUE, msg TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }
}
