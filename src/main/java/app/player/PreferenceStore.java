/*
 * Lazily created singleton that reads and writes key-value settings through Android
 * SharedPreferences, using the application context. One set of methods works on a fixed default
 * preference file, and overloads taking a name work on that named file instead. Each read fetches
 * the file and returns the stored value or the given default. Each write opens an editor, changes
 * one key and calls apply().
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.mall.base.context.MallContext;

public class PreferenceStore {

    private static PreferenceStore instance = null;

    private Context context;

    /**
     * The first call builds the store from the application context taken from MallContext, so that
     * holder must already have its application set.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(MallContext.getInstance().getApplication().getApplicationContext());
        }

        return instance;
    }

    private PreferenceStore(Context context) {
        super();
        this.context = context;
    }

    private SharedPreferences getDefaultPrefs() {
        return this.context.getSharedPreferences("bilibili.mall.share.preference",
                Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return getDefaultPrefs().getString(key, def);
    }

    /**
     * def is unboxed to boolean before the lookup, so passing null throws NullPointerException.
     */
    public Boolean getBoolean(String key, Boolean def) {
        SharedPreferences sp = getDefaultPrefs();
        return sp.getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        SharedPreferences sp = getDefaultPrefs();
        return sp.getLong(key, def);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Each distinct name maps to its own private preference file.
     */
    private SharedPreferences getPrefs(String name) {
        return this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String name, String key, String def) {
        return getPrefs(name).getString(key, def);
    }

    public Boolean getBoolean(String name, String key, Boolean def) {
        return getPrefs(name).getBoolean(key, def);
    }

    public long getLong(String name, String key, long def) {
        return getPrefs(name).getLong(key, def);
    }

    public void putString(String name, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(name).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putLong(String name, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(name).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putBoolean(String name, String key, Boolean value) {
        SharedPreferences.Editor editor = getPrefs(name).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void remove(String name, String key) {
        SharedPreferences.Editor editor = getPrefs(name).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key from the named file and leaves the default file untouched unless its name
     * is passed.
     */
    public void clearPrefs(String name) {
        SharedPreferences.Editor editor = getPrefs(name).edit();
        editor.clear();
        editor.apply();
    }
}
