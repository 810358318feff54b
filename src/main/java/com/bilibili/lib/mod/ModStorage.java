/*
 * Persistence contract behind ModCacheAccessor: initialize once, load every record, then save or
 * delete single, possibly null, records and report success.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Map;

interface ModStorage {
    void initialize(Context context);

    Map<String, ModResourceInfo> loadAll();

    boolean saveMod(@Nullable ModResourceInfo mod);

    boolean deleteMod(@Nullable ModResourceInfo mod);
}
