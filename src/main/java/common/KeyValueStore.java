package common;

import android.content.SharedPreferences;

import com.mall.base.context.MallContext;

/**
 * The mall's store of small values kept across starts (when a splash or guide last showed): one
 * preferences file of the application.
 */
public class KeyValueStore {

    private static KeyValueStore instance;

    private final SharedPreferences preferences;

    private KeyValueStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized KeyValueStore getInstance() {
        if (instance == null) {
            instance = new KeyValueStore(MallContext.getInstance().getApplication()
                    .getSharedPreferences("mall_key_value_store", 0));
        }
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
