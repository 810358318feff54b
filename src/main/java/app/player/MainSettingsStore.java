/*
 * Reads and writes player settings in one preference file, "bili_main_settings_preferences",
 * fetched through XprefManager on every call, behind one shared instance of the ConfigReader
 * contract. Keys are plain strings or string resource ids that resolveKey turns into key text.
 * Writes go through apply, so they are queued asynchronously, and each writer returns true without
 * knowing whether the write reached disk. getObject and hasObject pick the typed getter or setter
 * from the runtime class of the default or the value, and getIntSafe accepts integers that were
 * saved as strings.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringRes;

import com.bilibili.xpref.XprefManager;

import java.util.Map;

import tv.danmaku.biliplayer.basic.context.ConfigReader;

public final class MainSettingsStore extends ConfigReader {
    /**
     * Created eagerly; getInstance hands every caller this same object, which holds no state of
     * its own.
     */
    private static final MainSettingsStore instance = new MainSettingsStore();

    public static MainSettingsStore getInstance() {
        return instance;
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public boolean putString(Context context, String key, String value) {
        final SharedPreferences preferences = getPreferences(context);
        preferences.edit().putString(key, value).apply();
        return true;
    }

    public String getStringRes(Context context, @StringRes int keyRes, String defaultValue) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(resolveKey(context, keyRes), defaultValue);
    }

    @Override
    public Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    @Override
    public boolean hasBoolean(Context context, String key, Boolean value) {
        final SharedPreferences pref = getPreferences(context);
        pref.edit().putBoolean(key, value).apply();
        return true;
    }

    public Boolean getBooleanRes(Context context, @StringRes int keyRes, Boolean defaultValue) {
        return getPreferences(context).getBoolean(resolveKey(context, keyRes), defaultValue);
    }

    @Override
    public Integer getInteger(Context context, String key, Integer defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    @Override
    public boolean hasInteger(Context context, String key, Integer value) {
        final SharedPreferences pref = getPreferences(context);
        pref.edit().putInt(key, value).apply();
        return true;
    }

    public Integer getIntegerRes(Context context, @StringRes int keyRes, Integer defaultValue) {
        return getPreferences(context).getInt(resolveKey(context, keyRes), defaultValue);
    }

    @Override
    public Long getLong(Context context, String key, Long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    @Override
    public boolean hasLong(Context context, String key, Long value) {
        final SharedPreferences pref = getPreferences(context);
        pref.edit().putLong(key, value).apply();
        return true;
    }

    @Override
    public Float getFloat(Context context, String key, Float defaultValue) {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    @Override
    public boolean hasFloat(Context context, String key, Float value) {
        final SharedPreferences pref = getPreferences(context);
        pref.edit().putFloat(key, value).apply();
        return true;
    }

    @Override
    public Object getObject(Context context, String key, Object defaultValue) {
        // With an Integer default, an entry stored under key as a String makes getInt throw
        // ClassCastException, which PreferenceCompat.getCompat catches before falling back to
        // string parsing.
        return getValue(getPreferences(context), key, defaultValue);
    }

    @Override
    public boolean hasObject(Context context, String key, Object value) {
        return putValue(getPreferences(context), key, value);
    }


    /**
     * Scans the full preference map, so an entry saved either as an Integer or as a numeric String
     * yields an int. For example "720" gives 720, while "abc", a missing key or a value of any
     * other type, such as a Long, gives defaultValue.
     */
    public int getIntSafe(Context context, @StringRes int keyRes, int defaultValue) {
        String key = resolveKey(context, keyRes);
        final SharedPreferences pref = getPreferences(context);
        Map<String, ?> all = pref.getAll();
        if (all != null && all.containsKey(key)) {
            Object r = all.get(key);
            try {
                return r instanceof String ? Integer.valueOf((String) r) : r instanceof Integer ? (int) r : defaultValue;
            } catch (ClassCastException | NumberFormatException e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * defValue must be non-null because its runtime class selects the typed getter; for any class
     * other than the five handled ones the result is null, not defValue.
     */
    private <T> T getValue(SharedPreferences p, String key, T defValue) {
        final Object retValue;
        final Class<?> clazz = defValue.getClass();
        if (clazz == Boolean.class) {
            retValue = p.getBoolean(key, (Boolean) defValue);
        } else if (clazz == String.class) {
            retValue = p.getString(key, (String) defValue);
        } else if (clazz == Float.class) {
            retValue = p.getFloat(key, (Float) defValue);
        } else if (clazz == Integer.class) {
            retValue = p.getInt(key, (Integer) defValue);
        } else if (clazz == Long.class) {
            retValue = p.getLong(key, (Long) defValue);
        } else {
            retValue = null;
        }

        return (T) retValue;
    }


    /**
     * value must be non-null because its class is read first; a value of an unsupported type is
     * not written, yet true is still returned.
     */
    private <T> boolean putValue(SharedPreferences pref, String key, T value) {
        final Class<?> clazz = value.getClass();
        if (clazz == Boolean.class) {
            pref.edit().putBoolean(key, (Boolean) value).apply();
        } else if (clazz == String.class) {
            pref.edit().putString(key, (String) value).apply();
        } else if (clazz == Float.class) {
            pref.edit().putFloat(key, (Float) value).apply();
        } else if (clazz == Integer.class) {
            pref.edit().putInt(key, (Integer) value).apply();
        } else if (clazz == Long.class) {
            pref.edit().putLong(key, (Long) value).apply();
        }

        return true;
    }

    /**
     * A resource id maps to the same key text a string key would use, so getStringRes with a
     * resource and getString with that resource's text read the same entry.
     */
    private String resolveKey(Context context, @StringRes int keyRes) {
        return context.getString(keyRes);
    }

    /**
     * Looked up on each call rather than cached, so the store works with whatever Context the
     * caller passes.
     */
    private SharedPreferences getPreferences(Context context) {
        return XprefManager.getSharedPreferences(context, "bili_main_settings_preferences");
    }
}
