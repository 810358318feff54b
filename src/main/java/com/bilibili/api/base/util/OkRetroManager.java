/*
 * Lazily builds one process-wide holder for a background thread pool, a main-thread callback
 * dispatcher and a disk cache. The instance is created on first static access with double-checked
 * locking, and the executor and dispatcher are built with it. The cache is created separately on
 * the first getCache call, under the same class lock, in an okretro directory on external or
 * internal storage.
 */
package com.bilibili.api.base.util;

import android.content.Context;
import android.os.Environment;

import app.player.DiskCache;

import com.bilibili.base.AppHolder;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.android.log.BLog;

public class OkRetroManager {
    private static volatile OkRetroManager instance;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = Math.max(cpuCount, 2);
    private static final long maxMemory = Runtime.getRuntime().maxMemory();
    /**
     * The larger of 8 MiB and a 32nd of the heap limit: a 512 MiB limit gives 16 MiB, while a 128
     * MiB limit gives 4 MiB and so 8 MiB.
     */
    private static final int cacheSize = Math.max(8 * 1024 * 1024, (int) (maxMemory / 32));

    private final ExecutorService executor = createExecutor();
    private final MainThreadExecutor dispatcher = new MainThreadExecutor();
    /**
     * Volatile so the double-checked read in obtainCache sees a fully built cache.
     */
    private volatile DiskCache cache;

    /**
     * @return callback dispatcher
     */
    public static MainThreadExecutor getDispatcher() {
        return getInstance().dispatcher;
    }

    /**
     * @return a background executor
     */
    public static ExecutorService getExecutor() {
        return getInstance().executor;
    }

    /**
     * @return a persisted cache
     */
    public static DiskCache getCache() {
        return getInstance().obtainCache();
    }

    private static OkRetroManager getInstance() {
        if (instance == null) {
            synchronized (OkRetroManager.class) {
                if (instance == null) {
                    instance = new OkRetroManager();
                }
            }
        }
        return instance;
    }

    private OkRetroManager() {

    }

    private DiskCache obtainCache() {
        if (cache == null) {
            synchronized (OkRetroManager.class) {
                if (cache == null) {
                    cache = createCache(AppHolder.getApplication());
                }
            }
        }
        return cache;
    }

    private DiskCache createCache(Context context) {
        String storageState = null;
        try {
            // The storage state lookup can throw; the error is logged and the null state then
            // selects internal storage.
            storageState = Environment.getExternalStorageState();
        } catch (Exception e) {
            BLog.e(e.getMessage(), e);
        }

        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File externalCacheDir = null;
            try {
                externalCacheDir = context.getExternalCacheDir();
            } catch (Exception e) {
                BLog.e(e.getMessage(), e);
            }
            if (externalCacheDir != null) {
                cacheDir = new File(context.getExternalCacheDir(), "okretro");
            }
        }
        // Falls back to the app's internal cache directory when external storage is unmounted or
        // yields no directory.
        if (cacheDir == null) {
            cacheDir = new File(context.getCacheDir(), "okretro");
        }
        // Removes a plain file occupying the path before creating the directory; neither result is
        // checked.
        if (!cacheDir.isDirectory()) {
            cacheDir.delete();
            cacheDir.mkdirs();
        }
        return new DiskCache(cacheDir, cacheSize);
    }

    private static ExecutorService createExecutor() {
        // A thread above the core count starts only when the 256-slot queue is full, and it idles
        // out after 30 seconds. When that thread is busy too and the queue is still full, the
        // oldest queued task is dropped to admit the new one.
        return new ThreadPoolExecutor(
                corePoolSize,
                corePoolSize + 1,
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(256),
                new ThreadFactory() {
                    private final AtomicInteger threadCounter = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "ExecutorDispatcher #" + threadCounter.getAndIncrement());
                    }
                },
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }
}
