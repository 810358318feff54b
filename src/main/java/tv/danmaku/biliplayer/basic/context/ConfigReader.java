/*
 * Abstract reader that, given a Context and a String, returns a Boolean, Float, Integer, Long,
 * Object or String, each call taking a fallback value of the same type. Matching has methods
 * return a primitive boolean for each of those types except String, and subclasses supply every
 * lookup.
 */
package tv.danmaku.biliplayer.basic.context;

import android.content.Context;

public abstract class ConfigReader {
    public abstract Boolean getBoolean(Context context, String str, Boolean bool);

    public abstract Float getFloat(Context context, String str, Float f);

    public abstract Integer getInteger(Context context, String str, Integer num);

    public abstract Long getLong(Context context, String str, Long l);

    public abstract Object getObject(Context context, String str, Object obj);

    public abstract String getString(Context context, String str, String str2);

    public abstract boolean hasBoolean(Context context, String str, Boolean bool);

    public abstract boolean hasFloat(Context context, String str, Float f);

    public abstract boolean hasInteger(Context context, String str, Integer num);

    public abstract boolean hasLong(Context context, String str, Long l);

    public abstract boolean hasObject(Context context, String str, Object obj);

    public ConfigReader() {
    }
}
