package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;

import java.util.TreeMap;

/**
 * The game center's web pages keep API answers here (the bridges' getApiCache/coverCache), keyed
 * by the API path and its parameters (in key order, so the same request finds its answer).
 * Kept in the app's preferences, so they last across starts; the home screen clears them.
 */
public class ApiCacheManager {
    private static final String PREFS = "biligame_api_cache";
    private static final ApiCacheManager INSTANCE = new ApiCacheManager();

    private Context context;

    public static ApiCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(@Nullable Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public synchronized void release() {
        context = null;
    }

    @Nullable
    public ApiCacheEntry get(String path, @Nullable JSONObject params) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        SharedPreferences prefs = prefs();
        String key = keyOf(path, params);
        String data = prefs.getString(key, null);
        if (data == null) {
            return null;
        }
        return new ApiCacheEntry(data, prefs.getLong(key + "#time", 0));
    }

    /** Keeps the answer in place of any earlier one; false when there is no path or answer. */
    public boolean put(String path, @Nullable JSONObject params, String response) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(response)) {
            return false;
        }
        String key = keyOf(path, params);
        return prefs().edit().putString(key, response).putLong(key + "#time", System.currentTimeMillis()).commit();
    }

    public void clear() {
        prefs().edit().clear().apply();
    }

    private synchronized SharedPreferences prefs() {
        Context c = context != null ? context : BiliContext.getApplication();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String keyOf(String path, @Nullable JSONObject params) {
        StringBuilder key = new StringBuilder(path);
        if (params != null) {
            for (java.util.Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
                key.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return key.toString();
    }
}
