/*
 * ContentProvider over freedata.db that routes each content URI to one table by its path:
 * mobileinfo, unicominfo, telecominfo, bpinfo or tfrules. Callers build URIs with buildTypeUri
 * from a numeric table id and an action, which travels as the option query parameter; UriMatcher
 * does not use it, but FreeDataObserver reads it from the URI it is notified with. onCreate must
 * run first, because it fills the static matcher and creates the DatabaseHelper that every CRUD
 * method uses. Writes to every table except bpinfo get a fixed _uid, and inserts into unicominfo
 * or telecominfo can start a rule refresh through RuleRefresher.
 */
package com.bilibili.fd_service.storage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.fd_service.FreeDataConfigs;

public class FreeDataInfoProvider extends ContentProvider {

    /**
     * Query parameter name under which buildTypeUri stores the action and FreeDataObserver reads
     * it back.
     */
    public static String queryParamKey = "option";
    /**
     * Appended to the package name to form the authority, which must equal the provider's declared
     * authority for the resolver to reach it.
     */
    public static String authoritySuffix = ".util.freedata_info";
    /**
     * Shared static state, recomputed from the package name by both build methods and onCreate; it
     * stays empty until one of them runs.
     */
    public static String authority = "";
    private SQLiteOpenHelper dbHelper;
    /**
     * Static and filled only in onCreate; maps each table path under the authority to the code
     * that query, insert, update and delete switch on.
     */
    private static UriMatcher uriMatcher;

    /**
     * 构造指定表的Uri，action 作为 option 参数
     */
    public static Uri buildTypeUri(Context context, int table_id, String action) {
        // A null context, an unknown table id or any exception while building yields an empty Uri
        // instead of throwing.
        if (context == null) {
            return Uri.parse("");
        }
        try {
            authority = context.getPackageName() + authoritySuffix;
            Uri.Builder uriBuilder = new Uri.Builder();
            if (48 == table_id) {
                return uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(authority)
                        .path("mobileinfo")
                        .appendQueryParameter(queryParamKey, action)
                        .build();
            } else if (32 == table_id) {
                return uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(authority)
                        .path(UnicomInfoTable.TABLE_NAME)
                        .appendQueryParameter(queryParamKey, action)
                        .build();
            } else if (80 == table_id) {
                return uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(authority)
                        .path(TelecomInfoTable.TABLE_NAME)
                        .appendQueryParameter(queryParamKey, action)
                        .build();
            } else if (64 == table_id) {
                return uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(authority)
                        .path(BpInfoTable.TABLE_NAME)
                        .appendQueryParameter(queryParamKey, action)
                        .build();
            } else if (96 == table_id) {
                return uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(authority)
                        .path(TfRulesTable.TABLE_NAME)
                        .appendQueryParameter(queryParamKey, action)
                        .build();
            } else {//其他
                return Uri.parse("");
            }
        } catch (Exception e) {
            return Uri.parse("");
        }
    }

    public Uri buildItemUri(long itemId, int table_id) {
        if (getContext() == null) {
            return Uri.parse("");
        }
        try {
            authority = getContext().getPackageName() + authoritySuffix;
            if (48 == table_id) {
                return Uri.parse("content://" + authority + "/" + "mobileinfo")
                        .buildUpon().appendPath(String.valueOf(itemId))
                        .build();
            } else if (32 == table_id) {
                return Uri.parse("content://" + authority + "/" + UnicomInfoTable.TABLE_NAME)
                        .buildUpon().appendPath(String.valueOf(itemId))
                        .build();
            } else if (80 == table_id) {
                return Uri.parse("content://" + authority + "/" + TelecomInfoTable.TABLE_NAME)
                        .buildUpon().appendPath(String.valueOf(itemId))
                        .build();
            } else if (64 == table_id) {
                return Uri.parse("content://" + authority + "/" + BpInfoTable.TABLE_NAME)
                        .buildUpon().appendPath(String.valueOf(itemId))
                        .build();
            } else if (96 == table_id) {
                return Uri.parse("content://" + authority + "/" + TfRulesTable.TABLE_NAME)
                        .buildUpon().appendPath(String.valueOf(itemId))
                        .build();
            } else {//其他
                return Uri.parse("");
            }
        } catch (Exception e) {
            return Uri.parse("");
        }
    }


    @Override
    public boolean onCreate() {
        // Any failure here, for example from a null context, is logged and reported as false, and
        // dbHelper is then left unset.
        try {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            authority = getContext().getPackageName() + authoritySuffix;
            // Each code registered here must equal a case label in query, insert, update and
            // delete, or that table's URIs fall to the default branch.
            uriMatcher.addURI(authority, "mobileinfo", 10086);
            uriMatcher.addURI(authority, UnicomInfoTable.TABLE_NAME, 10010);
            uriMatcher.addURI(authority, BpInfoTable.TABLE_NAME, 23333);
            uriMatcher.addURI(authority, TelecomInfoTable.TABLE_NAME, 10000);
            uriMatcher.addURI(authority, TfRulesTable.TABLE_NAME, 23334);
            // SQLiteOpenHelper does not open the file until the first getReadableDatabase or
            // getWritableDatabase call.
            dbHelper = new DatabaseHelper(getContext());
        } catch (Exception e) {
            FreeDataConfigs.getLogger().errorWithCause("FreeDataInfoProvider", "add uri", e);
            return false;
        }
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Projection, selection, arguments and sort order pass straight to SQLite. An unmatched
        // URI is logged and returns null, which queryRule turns into code -1.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10086:
                return db.query("mobileinfo", projection, selection, selectionArgs, null, null, sortOrder);
            case 10010:
                return db.query(UnicomInfoTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
            case 10000:
                return db.query(TelecomInfoTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
            case 23333:
                return db.query(BpInfoTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
            case 23334:
                return db.query(TfRulesTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
            default:
                FreeDataConfigs.getLogger().errorWithCause("FreeDataInfoProvider", "query", new IllegalArgumentException("unsupport uri " + uri.toString()));
                return null;
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns no MIME type for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Null values return null without touching the database. A row URI is returned only when
        // SQLite reports an id above 0; SQLiteDatabase.insert gives -1 on failure, so that case
        // also yields null.
        Uri result = null;
        if (values == null) {
            return result;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10086:
                fillUid(values);
                long itemId = db.insert("mobileinfo", null, values);
                if (itemId > 0) {
                    result = buildItemUri(itemId, 48);
                }
                break;

            case 10010:
                fillUid(values);
                long itemId1 = db.insert(UnicomInfoTable.TABLE_NAME, null, values);
                if (itemId1 > 0) {
                    result = buildItemUri(itemId1, 32);
                    // FreeDataObserver.register sets needRefresh to true when registering fails
                    // and to false when it succeeds, so the refresh the observer would run happens
                    // here instead: 1 for unicominfo, 2 for telecominfo.
                    if(RuleRefresher.needRefresh){
                        RuleRefresher.refreshRules(1);
                    }
                }
                break;
            case 10000:
                fillUid(values);
                long itemId2 = db.insert(TelecomInfoTable.TABLE_NAME, null, values);
                if (itemId2 > 0) {
                    result = buildItemUri(itemId2, 80);
                    if(RuleRefresher.needRefresh){
                        RuleRefresher.refreshRules(2);
                    }
                }
                break;
            // bpinfo has no _uid column, so fillUid is not called for it.
            case 23333:
                long itemId3 = db.insert(BpInfoTable.TABLE_NAME, null, values);
                if (itemId3 > 0) {
                    result = buildItemUri(itemId3, 64);
                }
                break;
            case 23334:
                fillUid(values);
                long itemId4 = db.insert(TfRulesTable.TABLE_NAME, null, values);
                if (itemId4 > 0) {
                    result = buildItemUri(itemId4, 96);
                }
                break;
            default:
                FreeDataConfigs.getLogger().errorWithCause("FreeDataInfoProvider", "insert", new IllegalArgumentException("unsupport uri " + uri.toString()));
                break;
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Returns the number of rows removed. A null selection deletes every row of the table; an
        // unmatched URI deletes nothing and returns 0.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10086:
                return db.delete("mobileinfo", selection, selectionArgs);
            case 10010:
                return db.delete(UnicomInfoTable.TABLE_NAME, selection, selectionArgs);
            case 10000:
                return db.delete(TelecomInfoTable.TABLE_NAME, selection, selectionArgs);
            case 23333:
                return db.delete(BpInfoTable.TABLE_NAME, selection, selectionArgs);
            case 23334:
                return db.delete(TfRulesTable.TABLE_NAME, selection, selectionArgs);
            default:
                FreeDataConfigs.getLogger().errorWithCause("FreeDataInfoProvider", "delete", new IllegalArgumentException("unsupport uri " + uri.toString()));
                return 0;
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Null values give -1, which differs from the 0 returned for an unmatched URI or no
        // matching rows; BiliStorageHelper.updateRuleStatus treats both as failure.
        if (values == null) {
            return -1;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10086:
                fillUid(values);
                return db.update("mobileinfo", values, selection, selectionArgs);
            case 10010:
                fillUid(values);
                return db.update(UnicomInfoTable.TABLE_NAME, values, selection, selectionArgs);
            case 10000:
                fillUid(values);
                return db.update(TelecomInfoTable.TABLE_NAME, values, selection, selectionArgs);
            // As in insert, bpinfo skips fillUid because its schema has no _uid column.
            case 23333:
                return db.update(BpInfoTable.TABLE_NAME, values, selection, selectionArgs);
            case 23334:
                fillUid(values);
                return db.update(TfRulesTable.TABLE_NAME, values, selection, selectionArgs);
            default:
                FreeDataConfigs.getLogger().errorWithCause("FreeDataInfoProvider", "update", new IllegalArgumentException("unsupport uri " + uri.toString()));
                return 0;
        }
    }

    /**
     * Sets _uid to 10011 on every write to the tables that go through it. unicominfo, telecominfo
     * and tfrules declare _uid UNIQUE ON CONFLICT REPLACE, so each insert replaces the row already
     * there and each of those tables holds at most one row.
     */
    private void fillUid(@NonNull ContentValues values) {
        if (values.containsKey("_uid")) {
            values.remove("_uid");
        }
        values.put("_uid", 10011);
    }
}
