/*
 * Owns the SQLite schema for queued events: two tables of the same shape, one for batch rows and
 * one for real-time rows, each keyed by a unique name. The store compiles the SQL strings here for
 * inserts and for deletes by name. The close helpers let callers release cursors, statements and
 * the database in finally blocks without null checks. Schema version 2 adds a version column that
 * tells which decoder reads the data blob.
 */
package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;

final class EventDatabaseHelper extends SQLiteOpenHelper {
    private static final String REAL_TIME = "T_force_data";
    private static final String BATCH = "T_data";

    /**
     * INSERT OR REPLACE means a second row with the same name overwrites the first instead of
     * failing on the UNIQUE constraint.
     */
    static final String insertDataSql =
            String.format("INSERT OR REPLACE INTO %s(name, timestamp, data, version) values(?,?,?,?);", BATCH);
    static final String insertForceDataSql =
            String.format("INSERT OR REPLACE INTO %s(name, timestamp, data, version) values(?,?,?,?);", REAL_TIME);
    static final String deleteDataSql =
            String.format("DELETE FROM %s WHERE name=?", BATCH);
    static final String deleteForceDataSql =
            String.format("DELETE FROM %s WHERE name=?", REAL_TIME);

    static void closeCursor(@Nullable Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    static void closeDatabase(@Nullable SQLiteDatabase databaseHandler) {
        if (databaseHandler != null) {
            databaseHandler.close();
        }
    }

    static void closeStatement(@Nullable SQLiteStatement statement) {
        if (statement != null) {
            statement.close();
        }
    }

    EventDatabaseHelper(Context context) {
        super(context, "infoeyes.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name VARCHAR UNIQUE, timestamp INTEGER, data BLOB, version INTEGER" +
                        ");", BATCH)
        );
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name VARCHAR UNIQUE, timestamp INTEGER, data BLOB, version INTEGER" +
                        ");", REAL_TIME)
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from 1 does any work; existing rows are stamped with version 1, so the
        // event factory decodes them with the first-format reader.
        if (oldVersion == 1) {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", BATCH, "version"));
            db.execSQL(String.format("UPDATE %s SET %s = %d", BATCH, "version", 1));
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", REAL_TIME, "version"));
            db.execSQL(String.format("UPDATE %s SET %s = %d", REAL_TIME, "version", 1));
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade drops both tables and recreates them, so every queued event is lost.
        db.execSQL("DROP TABLE IF EXISTS " + BATCH);
        db.execSQL("DROP TABLE IF EXISTS " + REAL_TIME);
        onCreate(db);
    }
}
