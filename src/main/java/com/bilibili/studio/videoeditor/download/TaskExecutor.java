/*
 * Holds the shared DownloadThreadPool, fetched once by ensurePool. execute and remove use the pool
 * directly, so ensurePool must run before either.
 */
package com.bilibili.studio.videoeditor.download;

public class TaskExecutor {

    private static DownloadThreadPool pool;

    protected static void ensurePool() {
        if (pool == null) {
            synchronized (TaskExecutor.class) {
                if (pool == null) {
                    pool = DownloadThreadPool.getInstance();
                }
            }
        }
    }

    protected static void execute(DownloadTask runnable) {
        pool.execute(runnable);
    }

    protected static void remove(DownloadTask runnable) {
        pool.remove(runnable);
    }

}
