/*
 * Exposes the unicominfo table of unicom.db through a ContentProvider whose authority is the app
 * package name plus a fixed suffix. onCreate registers the single path and opens the helper.
 * query, insert, update and delete each match the uri against that path's code and throw
 * IllegalArgumentException for any other uri. insert and update force the _uid column to one fixed
 * value, whatever the caller passed. UnicomInfoReader reads through this provider using
 * getContentUri.
 */
package com.bilibili.fd_service.unicom.compat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

public class UnicomInfoProviderCompat extends ContentProvider {

    /**
     * Static, and rewritten by getContentUri, getUriForId and onCreate, each time from the current
     * package name.
     */
    public static String authority = "";
    public static String authoritySuffix = ".util.unicom_info";
    /**
     * Static and set only in onCreate, so query and the write methods depend on onCreate having
     * run first.
     */
    private static UriMatcher uriMatcher;

    private SQLiteOpenHelper dbHelper;


    public static Uri getContentUri(Context context) {
        if (context == null) {
            // Without a context no authority can be built, so an empty Uri is returned.
            return Uri.parse("");
        } else {
            authority = context.getPackageName() + authoritySuffix;
            Uri clentUri = Uri.parse("content://" + authority
                    + "/" + "unicominfo");
            return clentUri;
        }
    }

    /**
     * 内部使用
     */
    public Uri getUriForId(long id) {
        if (getContext() == null) {
            return Uri.parse("");
        } else {
            authority = getContext().getPackageName() + authoritySuffix;
            Uri clentUri = Uri.parse("content://" + authority
                    + "/" + "unicominfo").buildUpon().appendPath(String.valueOf(id)).build();
            return clentUri;
        }
    }


    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        authority = getContext().getPackageName() + authoritySuffix;
        uriMatcher.addURI(authority, "unicominfo", 10010);
        // The helper creates no table, so queries need an existing database file that already
        // contains unicominfo.
        dbHelper = new UnicomInfoReader.UnicomDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10010:
                Cursor c = db.query("unicominfo", projection, selection, selectionArgs,
                        null, null, sortOrder);
                return c;
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri insertUri = null;

        // The caller's _uid is dropped and replaced, so every inserted row carries the same _uid.
        if (values.containsKey("_uid")) {
            values.remove("_uid");
        }
        values.put("_uid", 10011);

        switch (uriMatcher.match(uri)) {
            case 10010:
                long insertRow = db.insert("unicominfo", null, values);
                // A failed insert returns -1, which gives a null uri instead of an item uri.
                if (insertRow > 0) {
                    insertUri = getUriForId(insertRow);
                }
                return insertUri;
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());

        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10010:
                return db.delete("unicominfo", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }

    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // As in insert, _uid is forced to the fixed value on every update.
        if (values.containsKey("_uid")) {
            values.remove("_uid");
        }
        values.put("_uid", 10011);

        switch (uriMatcher.match(uri)) {
            case 10010:
                return db.update("unicominfo", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }

    }
}
