/*
 * Persists one player record per save call inside a single non-exclusive transaction: a row in
 * _player_main, plus a row in _player_extra keyed by the secondary key when the record has both a
 * secondary key and extra data. Keys come from the PlayerDBKeyProvider: getDataValue fills
 * _m_primary_key, getPrimaryKey fills _m_type and getSecondaryKey fills _m_secondary_key. The
 * database comes from the base class, and close() runs after every save.
 */
package com.bilibili.playerdb.basic;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import tv.danmaku.android.log.BLog;

public class PlayerDBWriter<DATA extends IPlayerDBData> extends PlayerDBBase {

    private PlayerDBKeyProvider<DATA> keyProvider;

    public PlayerDBWriter(PlayerDBHelper helper, PlayerDBKeyProvider<DATA> p) {
        super(helper);
        keyProvider = p;
    }

    public boolean save(String user, PlayerDBEntity<DATA> entity) {
        // Invalid input throws IllegalArgumentException before any database work: a null entity or
        // data, an empty user, or an empty primary key.
        if (entity == null || entity.data == null) {
            throw new IllegalArgumentException("Entity or EntityData cannot be null");
        }
        if (TextUtils.isEmpty(user)) {
            throw new IllegalArgumentException("user cannot be null");
        }

        DATA data = entity.data;
        final String primaryKey = primaryKeyOf(data);
        if (TextUtils.isEmpty(primaryKey)) {
            throw new IllegalArgumentException("primary key cannot be null");
        }

        String secondaryKey = secondaryKeyOf(data);
        boolean hasExtra = !TextUtils.isEmpty(secondaryKey);
        String plainData = entity.getDataString();
        String extraData = entity.getExtraString();
        // The extra row is written only when both the secondary key and the extra string are
        // non-empty.
        if (TextUtils.isEmpty(secondaryKey) || TextUtils.isEmpty(extraData)) {
            hasExtra = false;
        }
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            if (db == null) return false;
            db.beginTransactionNonExclusive();
            // A timestamp of zero or less is replaced by the current time and written back into
            // the entity.
            if (entity.timestamp <= 0) {
                entity.timestamp = System.currentTimeMillis();
            }
            // A null type, secondary key or data string makes bindString throw
            // IllegalArgumentException, which the generic catch reports, and the method then
            // returns false.
            result = insertMainRow(db, user, primaryKey, secondaryKey, typeOf(data), plainData, entity.timestamp);
            if (hasExtra) {
                // only save extra data when main row success
                if (result) {
                    result = insertExtraRow(db, secondaryKey, extraData);
                }
            }
            // This is reached whenever nothing threw, so the main row is committed even if the
            // extra insert reports failure; an exception skips it and endTransaction rolls back.
            db.setTransactionSuccessful();
        } catch (SQLiteDatabaseLockedException e) {
            BLog.e("player db save error", e);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            BLog.e("player db save error", e);
        } finally {
            // endTransaction failures are swallowed so that close() still runs.
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception ignored) {
            }
            close();
        }
        return result;
    }

    private boolean insertMainRow(SQLiteDatabase db, String user, String primaryKey, String secondaryKey,
                                  String type, String data, long timestamp) {
        SQLiteStatement statement = compileMainInsert(db);
        try {
            statement.bindString(1, user);
            statement.bindString(2, type);
            statement.bindString(3, primaryKey);
            statement.bindString(4, secondaryKey);
            statement.bindString(5, data);
            statement.bindLong(6, timestamp);
            long result = statement.executeInsert();
            // executeInsert returns the new row id, or -1 on failure.
            return result >= 0;
        } finally {
            statement.close();
        }
    }

    private SQLiteStatement compileMainInsert(SQLiteDatabase db) {
        // NULL for _id lets SQLite assign a fresh id; OR REPLACE deletes any existing row that
        // would violate a uniqueness constraint before inserting.
        return db.compileStatement(String.format("INSERT OR REPLACE INTO %s(%s, %s, %s, %s, %s, %s, %s)" +
                        " VALUES(NULL, ?, ?, ?, ?, ?, ?);",
                "_player_main",
                "_id",
                "_m_user",
                "_m_type",
                "_m_primary_key",
                "_m_secondary_key",
                "_m_data",
                "_m_time_stamp"));
    }

    private boolean insertExtraRow(SQLiteDatabase db, String secondaryKey, String extraData) {
        SQLiteStatement statement = compileExtraInsert(db);
        try {
            statement.bindString(1, secondaryKey);
            statement.bindString(2, extraData);
            long result = statement.executeInsert();
            return result >= 0;
        } finally {
            statement.close();
        }
    }

    private SQLiteStatement compileExtraInsert(SQLiteDatabase db) {
        return db.compileStatement(String.format("INSERT OR REPLACE INTO %s(%s, %s, %s)" +
                        " VALUES(NULL, ?, ?);",
                "_player_extra",
                "_id",
                "_e_key",
                "_e_data"));
    }

    private String primaryKeyOf(DATA data) {
        return keyProvider.getDataValue(data);
    }

    private String secondaryKeyOf(DATA data) {
        return keyProvider.getSecondaryKey(data);
    }

    private String typeOf(DATA data) {
        return keyProvider.getPrimaryKey(data);
    }
}
