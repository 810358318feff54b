/*
 * Opens the schema-version-2 SQLite file that holds queued report rows and a key-value table, and
 * creates both tables when they are missing. Report rows are unique by _sn, and a clash replaces
 * the older row.
 */
package com.bilibili.lib.neuron.internal.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

class ReportDatabaseHelper extends SQLiteOpenHelper {

    ReportDatabaseHelper(Context context) {
        super(context, "neuron_report_data.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS neuron_report_data(_id INTEGER PRIMARY KEY AUTOINCREMENT, _force_report INTEGER DEFAULT 0, _sn INTEGER UNIQUE ON CONFLICT REPLACE, _data BLOB );");
        db.execSQL("CREATE TABLE IF NOT EXISTS neuron_common(_id INTEGER PRIMARY KEY AUTOINCREMENT, _key VARCHAR UNIQUE, _value VARCHAR );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper already runs onUpgrade inside its own transaction.
        // Version 1 databases get neuron_common recreated; stored events are kept.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS " + "neuron_common");
            db.execSQL("CREATE TABLE IF NOT EXISTS neuron_common(_id INTEGER PRIMARY KEY AUTOINCREMENT, _key VARCHAR UNIQUE, _value VARCHAR );");
        }
        // onCreate uses IF NOT EXISTS, so here it only adds a table that is still missing.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade drops both tables, losing stored events and the saved sn; drop errors are
        // ignored and onCreate rebuilds an empty schema.
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "neuron_report_data");
            db.execSQL("DROP TABLE IF EXISTS " + "neuron_common");
        } catch (Exception ignored) {
        }
        onCreate(db);
    }

    /**
     * Null-safe helpers so finally blocks can close whatever was actually opened.
     */
    static void closeQuietly(@Nullable Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    static void closeDatabase(@Nullable SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }
}
