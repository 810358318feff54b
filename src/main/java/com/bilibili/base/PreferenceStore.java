package com.bilibili.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * One SharedPreferences file, read and written by key; each put is applied at once.
 */
public class PreferenceStore {
    private final Context mContext;
    private final SharedPreferences mPreferences;

    /** The app's default preferences file. */
    public PreferenceStore(Context context) {
        this(context, context.getPackageName() + "_preferences");
    }

    public PreferenceStore(Context context, String name) {
        this(context, context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public PreferenceStore(Context context, SharedPreferences preferences) {
        mContext = context;
        mPreferences = preferences;
    }

    /** The app's shared store, {@link BiliPreferences}. */
    public static PreferenceStore getInstance(Context context) {
        return BiliPreferences.getInstance(context);
    }

    public Context getContext() {
        return mContext;
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    public SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public int getInt(String key, int def) {
        return mPreferences.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return mPreferences.getLong(key, def);
    }

    public float getFloat(String key, float def) {
        return mPreferences.getFloat(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    public Set<String> getStringSet(String key, Set<String> def) {
        return mPreferences.getStringSet(key, def);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        mPreferences.edit().putStringSet(key, value).apply();
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public void setLong(String key, long value) {
        putLong(key, value);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    // The numbered names are the ones the store's callers use.

    public SharedPreferences.Editor edit2() {
        return edit();
    }

    public String getString2(String key, String def) {
        return getString(key, def);
    }

    public int getInt2(String key, int def) {
        return getInt(key, def);
    }

    public long getLong2(String key, long def) {
        return getLong(key, def);
    }

    public boolean getBoolean3(String key, boolean def) {
        return getBoolean(key, def);
    }

    public void putString2(String key, String value) {
        putString(key, value);
    }

    public void putInt2(String key, int value) {
        putInt(key, value);
    }

    public void putLong2(String key, long value) {
        putLong(key, value);
    }

    public void putBoolean3(String key, boolean value) {
        putBoolean(key, value);
    }
}
