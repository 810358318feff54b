package com.bilibili.music.app.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Music's preference files: values read by the type of their default, written at once (putSync)
 * or in the background (putAsync), objects kept as their JSON.
 */
public class PreferenceStore extends com.bilibili.base.PreferenceStore {
    private static volatile PreferenceStore instance;

    private PreferenceStore(Context context, String name) {
        super(context, name);
    }

    public static PreferenceStore open(Context context, String name) {
        return new PreferenceStore(context.getApplicationContext(), name);
    }

    /** The music module's own store. */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = open(context, "music_preferences");
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        SharedPreferences prefs = getPreferences();
        if (!prefs.contains(key)) {
            return def;
        }
        Object value;
        if (def instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            value = prefs.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = prefs.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            value = prefs.getFloat(key, (Float) def);
        } else {
            value = prefs.getString(key, (String) def);
        }
        return (T) value;
    }

    public void putAsync(String key, Object value) {
        put(key, value).apply();
    }

    public void putSync(String key, Object value) {
        put(key, value).commit();
    }

    public <T> T getObject(String key, Class<T> type) {
        String json = getPreferences().getString(key, null);
        return json == null ? null : JSON.parseObject(json, type);
    }

    public void putObject(String key, Object value) {
        putAsync(key, value == null ? null : JSON.toJSONString(value));
    }

    private SharedPreferences.Editor put(String key, Object value) {
        SharedPreferences.Editor editor = edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        return editor;
    }
}
