/*
 * Runs tasks on AsyncTask's shared thread pool, alongside other AsyncTask work.
 */
package com.bilibili.api;

import android.os.AsyncTask;

@Deprecated
public class ThreadPoolHelper {
    // 从线程池里取出一个线程执行
    public static void executeOnPool(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
