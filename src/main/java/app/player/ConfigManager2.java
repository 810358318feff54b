/*
 * Serves config entries by key from a process-wide singleton that loads them lazily through
 * ConfigLoader and looks them up in a ConfigIndex built over the loaded list. The first find
 * triggers the load. While the loader returns null or an empty list, every later find retries the
 * load and returns null.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.base.AppHolder;

import java.util.List;

public class ConfigManager2 {

    private ConfigLoader loader = new ConfigLoader(AppHolder.getApplication());
    private ConfigIndex index = new ConfigIndex();
    private List<ConfigEntry> items;
    private static volatile ConfigManager2 instance;

    /**
     * Double-checked locking: instance is volatile, so a thread that sees it non-null also sees
     * the loader and index fields the constructor path initialised.
     */
    public static ConfigManager2 getInstance() {
        if (null == instance) {
            synchronized (ConfigManager2.class) {
                if (instance == null) {
                    instance = new ConfigManager2();
                }
            }
        }
        return instance;
    }

    private ConfigManager2() {
    }

    /**
     * Only a non-empty result is stored and indexed; otherwise items stays null and the next find
     * tries again. Once items is set, it is never reloaded.
     */
    private void loadItems() {
        List<ConfigEntry> items = loader.loadItems();
        if (items != null && items.size() > 0) {
            this.items = items;
            index.build(this.items);
        }
    }

    @Nullable
    public synchronized ConfigEntry find(String key) {
        // find is synchronized, so concurrent first calls load and build the index only once.
        if (items == null || items.size() == 0) {
            loadItems();
        }
        ConfigEntry item = null;
        if (items != null && items.size() != 0) {
            item = index.lookup(key);
        }
        return item;
    }

}
