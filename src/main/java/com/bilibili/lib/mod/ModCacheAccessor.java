/*
 * Keeps an in-memory, thread-safe map of mod records that mirrors a ModStorage. init must run
 * first: it prepares the storage, loads every stored record into the map and only then sets the
 * volatile flag. Until that happens, getMod returns null and requireMod throws. The list methods
 * read the map directly, and the write methods change the map first and the storage second.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.bilibili.lib.mod.exception.ModException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class ModCacheAccessor {
    private ModStorage storage;
    /**
     * Written last in init, after the map is filled, so a reader that sees true also sees the
     * loaded records.
     */
    private volatile boolean initialized = false;
    private ConcurrentMap<String, ModResourceInfo> mods;

    public ModCacheAccessor(@NonNull ModStorage storage) {
        this.storage = storage;
        this.mods = new ConcurrentHashMap<>();
    }

    /**
     * Runs the load at most once per accessor. Later calls skip the storage and return true, and
     * each loaded record is logged as key/version.
     */
    @WorkerThread
    public boolean init(Context context) {
        if (!initialized) {
            storage.initialize(context);
            mods.putAll(loadMods());
            initialized = true;

            for (ModResourceInfo entry : mods.values()) {
                ModLog.info("ModCacheAccessor", entry.getKey() + "/" + entry.getVersion() + "\n");
            }
        }

        return initialized;
    }

    @UiThread
    public ModResourceInfo getMod(String key) {
        // Returns the cached instance itself, not a copy, and null both before init and for an
        // unknown key.
        return initialized ? mods.get(key) : null;
    }

    /**
     * Unlike getMod, an uninitialised accessor throws code -2 here. An unknown key still yields
     * null.
     */
    public ModResourceInfo requireMod(String key) throws ModException {
        if (!initialized) {
            throw new ModException(-2, "ModCacheAccessor is not init");
        }

        return mods.get(key);
    }

    @NonNull
    @UiThread
    public List<ModResourceInfo> listMods(@Nullable String group) {
        List<ModResourceInfo> result = new ArrayList<>();

        for (ModResourceInfo mod : mods.values()) {
            if (null == mod || (null != group && !group.equals(mod.getName()))) {
                continue;
            }

            ModResourceInfo copy = mod.copy();
            if (null != copy) {
                result.add(copy);
            }
        }

        return result;
    }

    @NonNull
    @UiThread
    public List<String> listModKeys(@Nullable String group) {
        List<String> result = new ArrayList<>();
        Set<String> keys = mods.keySet();

        if (null == group) {
            result.addAll(keys);
        } else {
            for (String key : keys) {
                ModResourceInfo entry = mods.get(key);
                if (null != entry && group.equals(entry.getName())) {
                    result.add(key);
                }
            }
        }

        return result;
    }

    @WorkerThread
    Map<String, ModResourceInfo> loadMods() {
        return storage.loadAll();
    }

    @WorkerThread
    public void putMod(ModResourceInfo mod) {
        // A record with the same key replaces the cached one before it is saved.
        mods.put(mod.getKey(), mod);
        storage.saveMod(mod);
    }

    @WorkerThread
    public boolean removeMod(@NonNull String key) {
        // The entry leaves the map even if the storage delete then fails. An unknown key passes
        // null to deleteMod, and the storage's result is returned.
        ModResourceInfo mod = mods.remove(key);
        return storage.deleteMod(mod);
    }

}
