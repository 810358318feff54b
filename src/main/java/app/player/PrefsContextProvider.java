/*
 * Singleton ConfigReader that answers player configuration lookups from the app's shared
 * preferences. Each call fetches the SharedPreferences from XprefManager for the given context and
 * delegates to the PreferenceKey built from the key. The get methods return read with the default
 * value, while the has methods pass the value to write and return its boolean result. Nothing is
 * cached here, so every lookup goes through XprefManager again.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.xpref.XprefManager;
import tv.danmaku.biliplayer.basic.context.ConfigReader;

public class PrefsContextProvider extends ConfigReader {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PrefsContextProvider instance = new PrefsContextProvider();

    public static PrefsContextProvider getInstance() {
        return instance;
    }

    @Override
    public String getString6(Context context, String key, String defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        return PreferenceKey.of(key).read(context, prefs, defaultValue);
    }

    @Override
    public Boolean getBoolean6(Context context, String key, Boolean defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        return PreferenceKey.of(key).read(context, prefs, defaultValue);
    }

    @Override
    public boolean hasBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        // Unlike the getters, this goes to write with the supplied value; the other has methods
        // follow the same pattern for their own types.
        return PreferenceKey.of(key).write(context, prefs, defaultValue);
    }

    @Override
    public Integer getInteger(Context context, String key, Integer defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        return PreferenceKey.of(key).read(context, prefs, defaultValue);
    }

    @Override
    public boolean hasInteger(Context context, String key, Integer defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        return PreferenceKey.of(key).write(context, prefs, defaultValue);
    }

    @Override
    public Long getLong4(Context context, String key, Long defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        return PreferenceKey.of(key).read(context, prefs, defaultValue);
    }

    @Override
    public boolean hasLong(Context context, String key, Long defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        return PreferenceKey.of(key).write(context, prefs, defaultValue);
    }

    @Override
    public Float getFloat2(Context context, String key, Float defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        return PreferenceKey.of(key).read(context, prefs, defaultValue);
    }

    @Override
    public boolean hasFloat(Context context, String key, Float defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        return PreferenceKey.of(key).write(context, prefs, defaultValue);
    }

    @Override
    public Object getObject(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        // Object lookups use the same read path, with an Object default.
        return PreferenceKey.of(key).read(context, prefs, defaultValue);
    }

    @Override
    public boolean hasObject(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context);
        return PreferenceKey.of(key).write(context, prefs, defaultValue);
    }
}
