/*
 * Reads and writes settings in the default preferences that XprefManager returns for a context,
 * through one shared ConfigReader instance. Keys are plain strings or string resource ids resolved
 * through the context, and every write uses apply and returns true. getObject and hasObject
 * dispatch on the runtime class of the default or the value through getValue and putValue. Those
 * two are public, so callers can use them on any SharedPreferences.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringRes;

import com.bilibili.xpref.XprefManager;

import tv.danmaku.biliplayer.basic.context.ConfigReader;

public class SharedPrefsStore extends ConfigReader {
    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static final SharedPrefsStore instance = new SharedPrefsStore();

    public static SharedPrefsStore getInstance() {
        return instance;
    }

    /**
     * Reports whether a value of any type is stored under key.
     */
    public boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public String getStringRes(Context context, @StringRes int keyRes, String defaultValue) {
        SharedPreferences pref = getPreferences(context);
        return pref.getString(resolveKey(context, keyRes), defaultValue);
    }

    @Override
    public Boolean getBoolean(Context context, String key, Boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    @Override
    public boolean hasBoolean(Context context, String key, Boolean value) {
        final SharedPreferences pref = getPreferences(context);
        pref.edit().putBoolean(key, value).apply();
        return true;
    }

    public Boolean getBooleanRes(Context context, @StringRes int keyRes, Boolean def) {
        return getPreferences(context).getBoolean(resolveKey(context, keyRes), def);
    }

    /**
     * The resource id is resolved to its key text first, so this writes the same entry
     * getBooleanRes reads.
     */
    public boolean putBooleanRes(Context context, @StringRes int keyRes, Boolean value) {
        final SharedPreferences pref = getPreferences(context);
        pref.edit().putBoolean(resolveKey(context, keyRes), value).apply();
        return true;
    }

    @Override
    public Integer getInteger(Context context, String key, Integer def) {
        // def is unboxed for getInt, so it must be non-null.
        return getPreferences(context).getInt(key, def);
    }

    @Override
    public boolean hasInteger(Context context, String key, Integer value) {
        final SharedPreferences pref = getPreferences(context);
        pref.edit().putInt(key, value).apply();
        return true;
    }

    /**
     * Resolves the resource id the same way as putBooleanRes and queues the int write with apply.
     */
    public boolean putIntegerRes(Context context, @StringRes int keyRes, Integer value) {
        final SharedPreferences pref = getPreferences(context);
        pref.edit().putInt(resolveKey(context, keyRes), value).apply();
        return true;
    }

    @Override
    public Long getLong(Context context, String key, Long def) {
        return getPreferences(context).getLong(key, def);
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
    public Object getObject(Context context, String key, Object defValue) {
        return getValue(getPreferences(context), key, defValue);
    }

    @Override
    public boolean hasObject(Context context, String key, Object value) {
        return putValue(getPreferences(context), key, value);
    }


    /**
     * Handles Boolean, String, Float, Integer and Long defaults; any other class returns null
     * rather than defValue. defValue must be non-null since its class picks the getter, and a
     * stored entry of another type makes that getter throw ClassCastException.
     */
    public <T> T getValue(SharedPreferences p, String key, T defValue) {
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
     * Writes nothing for types outside the five handled ones but still returns true; each branch
     * opens and applies its own editor.
     */
    public <T> boolean putValue(SharedPreferences pref, String key, T value) {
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

    private String resolveKey(Context context, @StringRes int keyRes) {
        return context.getString(keyRes);
    }

    /**
     * Fetched on each call, so nothing is cached between uses of the shared instance.
     */
    private SharedPreferences getPreferences(Context context) {
        return XprefManager.getSharedPreferences(context);
    }
}
