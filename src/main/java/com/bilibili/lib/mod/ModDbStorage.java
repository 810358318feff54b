/*
 * Persists mod resource records in one SQLite table, keyed by the resource key, behind the
 * ModStorage interface. loadAll turns every usable row into a key-to-info map. saveMod inserts a
 * row, which replaces any row with the same key because the table's _key is UNIQUE ON CONFLICT
 * REPLACE. deleteMod removes rows by key. Failures are reported and tracked with an operation code
 * (101 load, 100 save, 102 delete) and become an empty map or false instead of an exception. The
 * nested helper creates the schema at version 6 and upgrades or rebuilds older schemas.
 */
package com.bilibili.lib.mod;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import app.player.ErrorReporter2;
import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
final class ModDbStorage implements ModStorage {
    /**
     * Opens the database lazily on first getWritableDatabase/getReadableDatabase call, so
     * initialize has nothing to do.
     */
    private ModCacheDbHelper dbHelper;

    ModDbStorage(Context context) {
        dbHelper = new ModCacheDbHelper(context);
    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    @WorkerThread
    public Map<String, ModResourceInfo> loadAll() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db;
            try {
                // If opening for writing fails, loading falls back to a read-only handle, since it
                // only reads.
                db = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                db = dbHelper.getReadableDatabase();
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("mod_resource_cache_config");
            cursor = builder.query(db, null, null, null, null, null, null);
            // An empty table gives Collections.emptyMap(), which is immutable; callers may only
            // remove entries from maps that have them.
            if (cursor == null || !cursor.moveToFirst()) {
                return Collections.emptyMap();
            }
            // getColumnIndex returns -1 for a column the table lacks, as with the legacy _ver
            // column, which onCreate does not define.
            final int columnIndexForKey = cursor.getColumnIndex("_key");
            final int columnIndexForResourceName = cursor.getColumnIndex("_resource_name");
            final int columnIndexForResourcePool = cursor.getColumnIndex("_resource_pool");
            final int columnIndexForUrl = cursor.getColumnIndex("_url");
            final int columnIndexForMd5 = cursor.getColumnIndex("_md5");
            final int columnIndexForSize = cursor.getColumnIndex("_size");
            final int columnIndexForVer2 = cursor.getColumnIndex("_ver_2");
            final int columnIndexForType = cursor.getColumnIndex("_format");
            final int columnIndexForUnzipMode = cursor.getColumnIndex("_compresstype");
            final int columnIndexForName = cursor.getColumnIndex("_file_name");
            final int columnIndexForVersion = cursor.getColumnIndex("_ver");
            Map<String, ModResourceInfo> result = new ArrayMap<>();
            do {
                String key = cursor.getString(columnIndexForKey);
                String resourceName = cursor.getString(columnIndexForResourceName);
                String resourcePool = cursor.getString(columnIndexForResourcePool);
                String url = cursor.getString(columnIndexForUrl);
                String md5 = cursor.getString(columnIndexForMd5);
                long size = cursor.getLong(columnIndexForSize);
                // The string version in _ver_2 is preferred; when it yields null, for example on
                // rows written before that column was added, the legacy integer _ver is used only
                // if the column exists.
                ModResourceInfo.Version version = ModResourceInfo.Version.parse(cursor.getString(columnIndexForVer2));
                if (version == null && columnIndexForVersion != -1) {
                    version = ModResourceInfo.Version.parse(String.valueOf(cursor.getInt(columnIndexForVersion)));
                }
                int type = cursor.getInt(columnIndexForType);
                int unzipMode = cursor.getInt(columnIndexForUnzipMode);
                String name = cursor.getString(columnIndexForName);
                // A row is kept only with non-empty key, url, _resource_name and _resource_pool, a
                // positive size and a valid version; md5 and display name may be empty. Rejected
                // rows stay in the table and are just left out.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(resourceName) && !TextUtils.isEmpty(resourcePool) && size > 0 && version != null && version.isValid()) {
                    ModResourceInfo info = new ModResourceInfo(resourcePool, resourceName, url, md5, size, version, type, unzipMode);
                    info.setDisplayName(name);
                    result.put(key, info);
                }
            } while (cursor.moveToNext());
            return result;
        } catch (Exception e) {
            // Any failure, including opening the database, discards the partial result and hides
            // the whole table as empty.
            ErrorReporter2.report(e);
            ModReportTracker.trackDbError(101, e.getMessage());
            return Collections.emptyMap();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    @WorkerThread
    public boolean saveMod(@Nullable ModResourceInfo info) {
        boolean success = false;
        if (info != null) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_key", info.getKey());
                // These columns are filled in the same pairing loadAll reads them back with:
                // _resource_name from getGroup and _resource_pool from getName.
                values.put("_resource_name", info.getGroup());
                values.put("_resource_pool", info.getName());
                values.put("_url", info.getUrl());
                values.put("_md5", info.getMd5());
                values.put("_size", info.getSize());
                // The stored string must round-trip through Version.parse, or loadAll
                // will drop the row.
                values.put("_ver_2", info.getVersion().format());
                values.put("_format", info.getType());
                values.put("_compresstype", info.getUnzipMode());
                values.put("_file_name", info.getDisplayName());
                // insert returns -1 on failure; saving an existing key replaces the old row and
                // still returns a positive new row id.
                long rawId = db.insert("mod_resource_cache_config", null, values);
                success = rawId > 0;
            } catch (Exception e) {
                ErrorReporter2.report(e);
                ModReportTracker.trackDbError(100, e.getMessage());
            }
        }
        return success;
    }

    @Override
    @WorkerThread
    public boolean deleteMod(@Nullable ModResourceInfo info) {
        boolean success = false;
        if (info != null) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // True only if at least one row matched; deleting an absent key returns false.
                success = db.delete("mod_resource_cache_config",
                        "_key = ?",
                        new String[]{info.getKey()}) > 0;
            } catch (Exception e) {
                ErrorReporter2.report(e);
                ModReportTracker.trackDbError(102, e.getMessage());
            }
        }
        return success;
    }

    public static class ModCacheDbHelper extends SQLiteOpenHelper {
        ModCacheDbHelper(Context context) {
            // Schema version 6; changing this number runs onUpgrade or onDowngrade on existing
            // databases.
            super(context, "mod_resource_cache.db", null, 6);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS mod_resource_cache_config(_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, _url TEXT NOT NULL, _resource_name TEXT NOT NULL, _resource_pool TEXT NOT NULL, _md5 TEXT NOT NULL, _size LONG DEFAULT 0, _format INTEGER DEFAULT 0, _compresstype INTEGER DEFAULT 0, _file_name TEXT, _ver_2 TEXT );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("ModCacheDBStorage", "db upgrade from " + oldVersion + " to " + newVersion);
            // Case 4 falls through into case 5, so a version-4 table gets the v5 columns and then
            // _ver_2, and a version-5 table gets only _ver_2. Any other old version, e.g. 3, loses
            // all rows because the table is dropped and recreated.
            switch (oldVersion) {
                case 4:
                    addColumnsV5(db);
                case 5:
                    addVersionColumn(db);
                    break;
                default:
                    //discards all data and start over
                    db.execSQL("DROP TABLE IF EXISTS mod_resource_cache_config");
                    onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades always drop the table, so every stored record is lost.
            Log.w("ModCacheDBStorage", "db downgrade from " + oldVersion + " to " + newVersion);
            //discards all data and start over
            db.execSQL("DROP TABLE IF EXISTS mod_resource_cache_config");
            onCreate(db);
        }

        /**
         * Must only run on a table without these columns; SQLite rejects adding a column that
         * already exists.
         */
        private void addColumnsV5(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE mod_resource_cache_config ADD COLUMN _compresstype INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE mod_resource_cache_config ADD COLUMN _file_name TEXT");
        }

        private void addVersionColumn(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE mod_resource_cache_config ADD COLUMN _ver_2 TEXT");
        }
    }

}
