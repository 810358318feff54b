/*
 * Reads download counts from a content provider whose authority is built from the app's package
 * name, and manages content observers on its count URI. Callers register an observer, call
 * queryCounts when notified and unregister when done. queryCounts always returns a new
 * three-element array; a slot stays zero when the query returns null or throws, the cursor has no
 * row, or reading fails before that column.
 */
package com.bilibili.lib.homepage.startdust.menu.offline;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ErrorReporter2;

class VideoDownloadCounter {
    /**
     * Cached on first use, so the package name of the first context passed in is kept for the life
     * of the process.
     */
    private static String authority;

    private static String getAuthority(Context ctx) {
        if (authority == null) {
            authority = ctx.getPackageName() + ".providers.VideoDownloadProvider";
        }
        return authority;
    }

    private static Uri getCountUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/count");
    }

    static void registerObserver(Context context, ContentObserver observer) {
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        // notifyForDescendants is true, so changes to URIs below /count also notify the observer.
        cr.registerContentObserver(getCountUri(context), true, observer);
    }

    static void unregisterObserver(Context context, ContentObserver observer) {
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        // Unregistering needs only the observer, not the URI it was registered for.
        cr.unregisterContentObserver(observer);
    }

    static int[] queryCounts(Context context) {
        return readCounts(context.getApplicationContext(), getCountUri(context));
    }

    static int[] readCounts(Context context, @NonNull Uri uri) {
        Cursor cursor = query4(context, uri, null, null, null, null);
        int[] result = new int[3];
        if (cursor != null) {
            try {
                // Only the first row's first three int columns are read; any error is reported and
                // the cursor is still closed in finally.
                if (cursor.moveToFirst()) {
                    result[0] = cursor.getInt(0);
                    result[1] = cursor.getInt(1);
                    result[2] = cursor.getInt(2);
                }
            } catch (Throwable e) {
                ErrorReporter2.report(e);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    static Cursor query4(@NonNull Context context, @NonNull Uri uri,
                         @Nullable String[] projection, @Nullable String selection,
                         @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = null;
        // Any Exception thrown by the query is swallowed and null is returned, which readCounts
        // treats as all zeros.
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception ignored) {
        }
        return cursor;
    }
}
