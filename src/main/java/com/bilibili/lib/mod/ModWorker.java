/*
 * Lifecycle contract for a background worker, which ModFactory backs with ModDownloadManager:
 * listener, tag, start, stop, release.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ModUpdateInfo;

interface ModWorker {

    void setListener(@NonNull ModUpdateInfo callback);

    void setTag(@Nullable String tag);

    boolean isRunning();

    void start();

    void stop();

    void release();
}
