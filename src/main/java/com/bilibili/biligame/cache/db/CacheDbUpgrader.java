/*
 * Lets CacheDbHelper hand schema upgrades, with old and new versions, to outside code.
 */
package com.bilibili.biligame.cache.db;

import android.database.sqlite.SQLiteDatabase;

public interface CacheDbUpgrader {
    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
