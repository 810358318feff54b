package com.bilibili.bplus.privateletter.utils;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/** Runs each task on the handler's thread, in the order given. */
public class HandlerExecutor implements Executor {
    private final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        handler.post(command);
    }
}
