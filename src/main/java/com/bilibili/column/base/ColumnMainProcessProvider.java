package com.bilibili.column.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.Router;

/**
 * The main process's end of the column pages' calls (the article page may run in another process):
 * "method_save_history" keeps an article in the reading history, "method_watch_later" adds a video
 * to watch later. Each goes to the app's own route for it.
 */
public class ColumnMainProcessProvider extends ContentProvider {

    private static final String METHOD_SAVE_HISTORY = "method_save_history";
    private static final String METHOD_WATCH_LATER = "method_watch_later";

    public static Uri getProviderUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".column.provider");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        String route = null;
        if (METHOD_SAVE_HISTORY.equals(method)) {
            route = "action://main/history/save/column";
        } else if (METHOD_WATCH_LATER.equals(method)) {
            route = "action://main/watch-later/add";
        }
        if (route != null && extras != null) {
            Router.getGlobal().withContext(getContext()).withExtras(extras).call(route);
        }
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
