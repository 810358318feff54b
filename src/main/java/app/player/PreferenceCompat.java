/*
 * Reads a setting through a ConfigReader in the type of the default value, and falls back to
 * parsing a string when the stored entry has another type.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.ConfigReader;

public class PreferenceCompat {
    public static Object getCompat(
            ConfigReader reader, Context context, String key, Object defValue) {
        Object value = defValue;
        if (reader != null) {
            try {
                value = reader.getObject(context, key, defValue);
            } catch (ClassCastException e) {
                // fall back to reading the value stored as a string
                BLog.w("PreferenceCompat",
                        "Compat -> try to read a " + defValue + " value from string preference.");
                // The default's text serves as the string fallback, so Boolean false becomes
                // "false". An entry saved as "true" under a Boolean default is then parsed to
                // true, and an empty string yields defValue.
                String defValueStr = String.valueOf(defValue);
                defValueStr = reader.getString(context, key, defValueStr);
                value = !TextUtils.isEmpty(defValueStr) ? parseValue(defValueStr, defValue) : defValue;
            }
        }
        return value;
    }

    /**
     * Returns defValue for unsupported types or unparseable text, such as "12a" with an Integer
     * default; a null defValue throws inside the try and so comes back as null.
     */
    public static Object parseValue(String value, Object defValue) {
        try {
            Object parsedValue = value;
            final Class<?> clazz = defValue.getClass();
            if (clazz == Boolean.class) {
                parsedValue = Boolean.valueOf(value);
            } else if (clazz == String.class) {
                parsedValue = value;
            } else if (clazz == Float.class) {
                parsedValue = Float.valueOf(value);
            } else if (clazz == Integer.class) {
                parsedValue = Integer.valueOf(value);
            } else if (clazz == Long.class) {
                parsedValue = Long.valueOf(value);
            } else {
                parsedValue = defValue;
            }
            return parsedValue;
        } catch (Exception e) {
            return defValue;
        }
    }
}
