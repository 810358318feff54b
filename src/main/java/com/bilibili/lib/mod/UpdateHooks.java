/*
 * Static update callbacks: isUpdateEnabled always returns false and the start, error and cancel
 * hooks have empty bodies, so they do nothing.
 */
package com.bilibili.lib.mod;

import app.player.ModUpdateInfo;

public abstract class UpdateHooks {
    public static boolean isUpdateEnabled(ModResourceClient.ModResourceUpdateListener listener) {
        return false;
    }

    public static void onUpdateStart(ModResourceClient.ModResourceUpdateListener listener, ModUpdateInfo key) {
    }

    public static void onUpdateError(ModResourceClient.ModResourceUpdateListener listener, ModUpdateInfo key, ModRatio entry) {
    }

    public static void onUpdateCancel(ModResourceClient.ModResourceUpdateListener listener, ModUpdateInfo key) {
    }
}
