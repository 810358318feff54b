/*
 * Executor that posts each command to the main looper's queue, so it runs later on the UI thread.
 */
package com.bilibili.api.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
