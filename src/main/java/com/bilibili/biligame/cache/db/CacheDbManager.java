/*
 * Reads and writes cache rows through the content provider whose URI DBProvider supplies, rather
 * than opening a database itself. insert2 stores a model's uniqueKey and content, and
 * queryByUniqueKey reads the content back as a CacheModel.
 */
package com.bilibili.biligame.cache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import common.CacheModel;
import com.bilibili.base.AppHolder;

public class CacheDbManager {

    private static CacheDbManager instance = null;

    public static CacheDbManager getInstance() {
        // Double-checked: the lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (CacheDbManager.class) {
                if (instance == null) {
                    instance = new CacheDbManager();
                }
            }
        }
        return instance;
    }

    public void insert2(Object object) {
        // Any object other than a BaseDBModle throws ClassCastException here.
        BaseDBModle model = (BaseDBModle) object;
        Uri providers = DBProvider.getContentUri(AppHolder.getApplication());
        // Without a provider URI nothing is written and no error is raised.
        if (providers != null) {
            ContentValues values = new ContentValues();
            values.put("content", model.content);
            values.put("uniqueKey", model.uniqueKey);

            AppHolder.getApplication().getContentResolver().insert(providers, values);
        }
    }

    public CacheModel query2(Object model, String selection, String[] selectionArgs) {
        CacheModel tempModel = null;
        Uri uris = DBProvider.getContentUri(AppHolder.getApplication());
        if (uris != null) {
            Cursor cursor = AppHolder.getApplication().getContentResolver()
                    .query(uris, null, selection, selectionArgs, null);
            if (cursor != null) {
                // Each row overwrites tempModel, so with several matches the last wins; it stays
                // null when nothing matches or the cursor is null.
                while (cursor.moveToNext()) {
                    tempModel = new CacheModel(cursor.getString(cursor.getColumnIndex("content")));
                }
                cursor.close();
            }
        }
        return tempModel;
    }

    public CacheModel queryByUniqueKey(String[] selectionArgs) {
        return this.query2(new BaseDBModle(), "uniqueKey=?", selectionArgs);
    }
}
