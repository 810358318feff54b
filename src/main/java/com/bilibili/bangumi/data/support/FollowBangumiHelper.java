/*
 * Keeps a local SQLite record of followed bangumi seasons and of how many times each was followed.
 * The constructor opens one writable handle. If that fails, the handle stays null, follow does
 * nothing and isFollowed answers false. follow upserts the season into followed_bangumi, then
 * bumps or creates its row in bangumi_follow_guide. isFollowed counts matching rows. The nested
 * open helper creates both tables and drops old ones on upgrade, and close releases the shared
 * handle.
 */
package com.bilibili.bangumi.data.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;

import app.player.ErrorReporter2;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;

import tv.danmaku.android.util.LegacyLogger;

public class FollowBangumiHelper {

    FollowBangumiDbHelper dbHelper;
    /**
     * This is null when the constructor could not open the database, and each method checks for
     * that before using it.
     */
    @Nullable SQLiteDatabase database;

    public FollowBangumiHelper(Context context) {
        dbHelper = new FollowBangumiDbHelper(context);
        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteException ignored) {
        }
    }

    public static FollowBangumiHelper create(Context context) {
        return new FollowBangumiHelper(context);
    }

    public void follow(BangumiUniformSeason season) {
        if (database == null) {
            return;
        }
        try {
            // INSERT OR REPLACE relies on the UNIQUE _seanson_id column, so following a season
            // that is already stored replaces its row instead of adding a second one.
            database.execSQL("INSERT OR REPLACE INTO followed_bangumi (_seanson_id,_ep_id) values(?,?)", new String[]{season.seasonId, BangumiSeasonHelper.getNewestEpTitle(season)});
            Cursor query = null;
            try {
                // A failure in this guide-table step is only logged and does not undo the
                // followed_bangumi write above.
                query = database.query("bangumi_follow_guide", null, "_seanson_id=?", new String[]{season.seasonId}, null, null, null);
                if (query != null && query.moveToFirst()) {
                    int count = query.getInt(query.getColumnIndex("_enter_count"));
                    ContentValues values = new ContentValues();
                    values.put("_enter_count", count + 1);
                    database.update("bangumi_follow_guide", values, "_seanson_id=?", new String[]{season.seasonId});
                } else {
                    // The first follow of a season creates a guide row with only _seanson_id set,
                    // leaving _enter_count and _follow_guide_played unset.
                    database.execSQL("INSERT INTO bangumi_follow_guide (_seanson_id) values(?)", new String[]{season.seasonId});
                }
            } catch (Exception e) {
                LegacyLogger.logThrowable(e);
            } finally {
                closeCursor(query);
            }
        } catch (Exception e) {
            LegacyLogger.warn("FollowBangumiHelper", "error", e);
        }
    }

    public boolean isFollowed(BangumiUniformSeason season) {
        // Copies the field into a local so that the null check and the query use the same handle.
        final SQLiteDatabase database = this.database;
        if (database == null) {
            return false;
        }
        SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM followed_bangumi WHERE _seanson_id=?;");
        try {
            // The count is above zero only if follow stored this season, and the UNIQUE column
            // keeps it at most one.
            statement.bindString(1, String.valueOf(season.seasonId));
            long r = statement.simpleQueryForLong();
            return r > 0;
        } finally {
            statement.close();
        }
    }

    static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    static void closeDatabase(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }

    public void close() {
        closeDatabase(database);
    }

    static class FollowBangumiDbHelper extends SQLiteOpenHelper {

        public FollowBangumiDbHelper(Context context) {
            // 104 is the schema version. Raising it makes SQLiteOpenHelper call onUpgrade with the
            // stored version.
            super(context, "followed_bangumi.db", null, 104);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String str = "CREATE TABLE IF NOT EXISTS followed_bangumi(_id integer primary key,_seanson_id text UNIQUE,_ep_id text)";
            String str1 = "CREATE TABLE IF NOT EXISTS bangumi_follow_guide(_id integer primary key,_seanson_id text UNIQUE,_enter_count integer,_follow_guide_played integer)";
            try {
                db.beginTransaction();
                db.execSQL(str);
                db.execSQL(str1);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                ErrorReporter2.report(e);
            } finally {
                db.endTransaction();
            }
            LegacyLogger.info("FollowBangumiDB", "execute SQL : " + str);
            LegacyLogger.info("FollowBangumiDB", "execute SQL : " + str1);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Case 100 falls through into 101, so upgrading from 100 drops followed_bangumi twice,
            // and the second drop finds nothing. 103 drops only bangumi_history, and other
            // versions drop nothing. onCreate then recreates any missing table.
            switch (oldVersion) {
                case 100:
                    dropFollowedTableFrom100(db);
                case 101:
                    dropFollowedTableFrom101(db);
                    break;
                case 103:
                    dropHistoryTable(db);
                    break;
            }
            onCreate(db);
        }

        void dropFollowedTableFrom100(SQLiteDatabase db) {
            String str = "DROP TABLE IF EXISTS followed_bangumi";
            db.execSQL(str);
            LegacyLogger.info("FollowBangumiDB", "upgrade from version 100,execute SQL : " + str);
        }

        void dropFollowedTableFrom101(SQLiteDatabase db) {
            String str = "DROP TABLE IF EXISTS followed_bangumi";
            db.execSQL(str);
            LegacyLogger.info("FollowBangumiDB", "upgrade from version 101,execute SQL : " + str);
        }

        private void dropHistoryTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS bangumi_history");
        }
    }
}
