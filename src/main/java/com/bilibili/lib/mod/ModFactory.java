/*
 * Builds and wires the mod components from one lazily created singleton. createManager makes one
 * ModCacheAccessor over ModEnvFilterStorage wrapping ModDbStorage, and hands that same accessor to
 * both the ModResourceManager and its ModDownloadManager. Both of them run on the looper of the
 * shared resource thread. A second thread carries message dispatch, and createMessageHandler gives
 * a new Handler on it per call. Both threads are started the first time they are requested, under
 * double-checked locking.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
class ModFactory {
    @Nullable
    @VisibleForTesting
    static volatile ModFactory instance;

    @Nullable
    private volatile HandlerThread messageThread;

    @Nullable
    private volatile HandlerThread resourceThread;

    static ModFactory getInstance() {
        if (instance == null) {
            synchronized (ModFactory.class) {
                if (instance == null) {
                    instance = new ModFactory();
                }
            }
        }

        return instance;
    }

    /**
     * Each call builds a fresh storage and accessor, so callers that must share a cache have to
     * pass one accessor around, as createManager does.
     */
    ModCacheAccessor createAccessor(@NonNull Context context) {
        return new ModCacheAccessor(createStorage(context));
    }

    ModStorage createStorage(@NonNull Context context) {
        return new ModEnvFilterStorage(new ModDbStorage(context));
    }

    ModResourceManager createManager(@NonNull Context context) {
        ModCacheAccessor accessor = createAccessor(context);
        // Getting the looper starts the resource thread if it is not running yet.
        Looper looper = getResourceThread().getLooper();
        return new ModResourceManager(context, looper, accessor, createDispatcher(context, looper, accessor));
    }

    ModWorker createDispatcher(@NonNull Context context,
                               @NonNull Looper workerLooper,
                               @NonNull ModCacheAccessor accessor) {
        return new ModDownloadManager(context, workerLooper, accessor);
    }

    /**
     * Starts the thread before publishing it, so getLooper on the returned thread has a running
     * loop to wait for.
     */
    HandlerThread getMessageThread() {
        if (messageThread == null) {
            synchronized (this) {
                if (messageThread == null) {
                    messageThread = new HandlerThread("modClient-message-dispatch");
                    messageThread.start();
                }
            }
        }

        return messageThread;
    }

    Handler createMessageHandler() {
        return new Handler(getMessageThread().getLooper());
    }

    HandlerThread getResourceThread() {
        if (resourceThread == null) {
            synchronized (this) {
                if (resourceThread == null) {
                    resourceThread = new HandlerThread("mod_resource_work_thread");
                    resourceThread.start();
                }
            }
        }

        return resourceThread;
    }
}
