/*
 * Content provider that exposes one private SharedPreferences file as a key-value store: insert
 * writes each ContentValues entry as a string, query returns one value by key, and delete removes
 * one key or clears them all. getAuthUri builds the authority from the package name, while the
 * static fallback helpers read and write the same preferences file directly without going through
 * the resolver. Update is not supported.
 */
package com.bilibili.lib.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.commons.ClassUtils;

import java.util.Map;
import java.util.Set;

public class AuthProvider extends ContentProvider {
    /**
     * Name of the preferences file shared by the provider instance and the static fallback
     * helpers.
     */
    private static final String FALLBACK = "bili.passport.auth";
    private SharedPreferences preferences;

    public static Uri getAuthUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".provider.auth");
    }

    @Override public boolean onCreate() {
        Context context = this.getContext();
        // Without a context the preferences can't be opened, so creation fails outright.
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        preferences = context.getSharedPreferences(FALLBACK, Context.MODE_PRIVATE);
        return true;
    }

    @Nullable @Override public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Only the first selection argument is used as the key; uri, projection, selection and
        // sort order are ignored, and null args or a missing key give a null cursor.
        if (selectionArgs != null) {
            String key = selectionArgs[0];
            if (preferences.contains(key)) {
                // The single column is named after the key and its one row holds the stored
                // string.
                MatrixCursor matrix = new MatrixCursor(new String[]{key}, 1);
                matrix.newRow().add(preferences.getString(key, null));
                cursor = matrix;
            }
        }
        return cursor;
    }

    @Nullable @Override public String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.item/vnd..provider.auth.item";
    }

    @Nullable @Override public Uri insert(@NonNull Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = preferences.edit();
        Set<Map.Entry<String, Object>> valueSet = values.valueSet();
        for (Map.Entry<String, Object> entry : valueSet) {
            Object value = entry.getValue();
            String key = entry.getKey();
            // A null value removes the key, strings are stored as is, and primitives or wrappers
            // are stored through toString.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (ClassUtils.isPrimitiveOrWrapper(value.getClass())) {
                editor.putString(key, value.toString());
            } else {
                // Any other type aborts the whole insert with null, and entries already staged in
                // the editor are never applied.
                return null;
            }
        }
        editor.apply();
        return uri;
    }

    @Override public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Null selection args clear every key; otherwise only the first argument's key is removed,
        // and the returned count is 0 either way.
        if (selectionArgs == null) {
            preferences.edit().clear().apply();
        } else {
            String key = selectionArgs[0];
            preferences.edit().remove(key).apply();
        }
        return 0;
    }

    @Override public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not implement");
    }

    /**
     * Same type rules as insert, applied to one key directly on the preferences file; an
     * unsupported type leaves the file unchanged.
     */
    static void putFallbackValue(Context context, String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences(FALLBACK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (ClassUtils.isPrimitiveOrWrapper(value.getClass())) {
            editor.putString(key, value.toString());
        } else {
            return;
        }
        editor.apply();
    }

    static String getFallbackValue(Context context, String key) {
        // Opened with MODE_MULTI_PROCESS and returns null when the key is absent.
        SharedPreferences preferences = context.getSharedPreferences(FALLBACK, Context.MODE_MULTI_PROCESS);
        return preferences.getString(key, null);
    }
}
