package com.bilibili.biligame.cache.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * The game center's cache database, shared by its processes: one table of BaseDBModle rows (a
 * unique key and its content); an insert replaces the row of the same key.
 */
public class DBProvider extends ContentProvider {
    private static final String TABLE = BaseDBModle.class.getName().replaceAll("\\.", "_");

    private CacheDbHelper helper;

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".biligame.cache/" + TABLE);
    }

    @Override
    public boolean onCreate() {
        helper = CacheDbHelper.getInstance(getContext(), "biligame_cache.db", 1, Arrays.asList("uniqueKey", "content"));
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        helper.createTable(new BaseDBModle());
        return helper.query3(TABLE, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        helper.createTable(new BaseDBModle());
        helper.replace2(TABLE, values);
        return uri;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
