/*
 * Wraps another ModStorage and ties its records to on-disk state through ModEnvHelper. loadAll
 * hides records that envHelper says are not complete. saveMod refreshes the env state after a
 * successful save, and deleteMod resets it to the initial version after a successful delete; both
 * also send tracking events. initialize must run first, because envHelper stays null until then
 * and the filtering and state updates are skipped.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ModEnvFilterStorage implements ModStorage {
    @NonNull
    private ModStorage delegate;
    @Nullable
    private ModEnvHelper envHelper;

    ModEnvFilterStorage(@NonNull ModStorage storage) {
        delegate = storage;
    }

    @Override
    public void initialize(Context context) {
        delegate.initialize(context);
        envHelper = new ModEnvHelper(context);
    }

    @Override
    public Map<String, ModResourceInfo> loadAll() {
        Map<String, ModResourceInfo> resources = delegate.loadAll();
        if (envHelper != null) {
            List<String> invisibleKeys = null;
            // Keys are collected first and removed after the loop, since removing while iterating
            // keySet would break the iteration. The delegate's map is changed in place; an empty
            // one is never touched.
            for (String key : resources.keySet()) {
                ModResourceInfo info = resources.get(key);
                if (!envHelper.isComplete(info)) {
                    if (invisibleKeys == null) {
                        invisibleKeys = new ArrayList<>();
                    }
                    invisibleKeys.add(key);
                }
            }
            if (invisibleKeys != null && !invisibleKeys.isEmpty()) {
                for (String key : invisibleKeys) {
                    resources.remove(key);
                }
            }
        }

        return resources;
    }

    @Override
    public boolean saveMod(@Nullable ModResourceInfo info) {
        boolean success = delegate.saveMod(info);
        if (success && info != null && envHelper != null) {
            envHelper.refreshState(info);
        }
        if (info != null) {
            // Every non-null save is tracked, including failed ones with result 0, together with
            // the version's major number.
            ModReportTracker.trackX86Ijk(info.getName(), info.getGroup(), 11, "result", success ? "1" : "0", "version", "" + info.getVersion().getMajor());
        }
        return success;
    }

    @Override
    public boolean deleteMod(@Nullable ModResourceInfo info) {
        boolean success = delegate.deleteMod(info);
        if (success && info != null && envHelper != null) {
            // ModDownloadCleanTask deletes preinstall and patch version directories whose history
            // reads back as this initial version.
            envHelper.updateState(info, ModVersionHistory.createInitialVersion());
        }
        // trackDelete runs even for a null info or a failed delete.
        ModReportTracker.trackDelete(info, success);
        if (info != null) {
            ModReportTracker.trackX86Ijk(info.getName(), info.getGroup(), 12, "result", success ? "1" : "0", "version", "" + info.getVersion().getMajor());
        }
        return success;
    }
}
