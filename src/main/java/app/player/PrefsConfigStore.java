/*
 * Singleton store for player feature settings backed by the SharedPreferences that XprefManager
 * gives for the context. Keys are either plain strings or string resource ids resolved through the
 * context. Writes use apply, so they return before reaching storage, and each writer reports true.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;
import com.bilibili.xpref.XprefManager;

/**
 * 播放器特性配置本地持久化实现
 */
public class PrefsConfigStore extends PlayerFeatureConfig {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final PrefsConfigStore INSTANCE = new PrefsConfigStore();

    public static PrefsConfigStore getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the key given by the resource's string, falling back to defaultValue when absent.
     */
    public String getStringRes(@NonNull Context context, @StringRes int resId, @Nullable String defaultValue) {
        return getPrefs(context).getString(getResString(context, resId), defaultValue);
    }

    @Override
    public Boolean getBooleanConfig(@NonNull Context context, String key, @Nullable Boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        // A null default means unset: an absent key gives null instead of false, a present one its
        // stored value.
        if (defaultValue == null) {
            return prefs.contains(key) ? Boolean.valueOf(prefs.getBoolean(key, false)) : null;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean putBooleanConfig(@NonNull Context context, String key, @Nullable Boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
        return true;
    }

    public Boolean getBooleanRes(@NonNull Context context, @StringRes int resId, @Nullable Boolean defaultValue) {
        return getPrefs(context).getBoolean(getResString(context, resId), defaultValue);
    }

    public Integer getIntConfig(@NonNull Context context, String key, @Nullable Integer defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    /**
     * Stores under the resource's string as key, matching getStringRes and getBooleanRes.
     */
    public boolean putIntRes(@NonNull Context context, @StringRes int resId, @Nullable Integer value) {
        getPrefs(context).edit().putInt(getResString(context, resId), value).apply();
        return true;
    }

    @Override
    public Float getFloatConfig(@NonNull Context context, String key, @Nullable Float defaultValue) {
        return getPrefs(context).getFloat(key, defaultValue);
    }

    @Override
    public boolean setFloatConfig(@NonNull Context context, String key, @Nullable Float value) {
        getPrefs(context).edit().putFloat(key, value).apply();
        return true;
    }

    /**
     * Null removes the key, so a later getBooleanConfig with a null default returns null.
     */
    @Override
    public boolean setConfig(@NonNull Context context, String key, @Nullable Object value) {
        SharedPreferences prefs = getPrefs(context);
        if (value == null) {
            prefs.edit().remove(key).apply();
            return true;
        }
        return putTypedValue(prefs, key, value);
    }

    @Override
    public boolean isEnabled(@NonNull Context context) {
        // Always false, whatever the stored settings.
        return false;
    }

    /**
     * Picks the editor method from the value's exact runtime class; classes other than Boolean,
     * String, Float, Integer and Long write nothing, and true is returned either way.
     */
    @SuppressWarnings("unchecked")
    public <T> boolean putTypedValue(SharedPreferences prefs, String key, @NonNull T value) {
        boolean result = true;
        Class<? extends T> clazz = (Class<? extends T>) value.getClass();
        if (clazz == Boolean.class) {
            prefs.edit().putBoolean(key, (Boolean) value).apply();
        } else if (clazz == String.class) {
            prefs.edit().putString(key, (String) value).apply();
        } else if (clazz == Float.class) {
            prefs.edit().putFloat(key, (Float) value).apply();
        } else if (clazz == Integer.class) {
            prefs.edit().putInt(key, (Integer) value).apply();
        } else if (clazz == Long.class) {
            prefs.edit().putLong(key, (Long) value).apply();
        }
        return result;
    }

    private String getResString(Context context, @StringRes int resId) {
        return context.getString(resId);
    }

    /**
     * Each call fetches the preferences again; no instance is cached here.
     */
    private SharedPreferences getPrefs(@NonNull Context context) {
        return XprefManager.getSharedPreferences(context);
    }
}
