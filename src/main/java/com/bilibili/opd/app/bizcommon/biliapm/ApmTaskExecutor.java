package com.bilibili.opd.app.bizcommon.biliapm;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The business modules' background thread: tasks run one after another, in the order given.
 */
public final class ApmTaskExecutor implements Executor {
    private static final ApmTaskExecutor INSTANCE = new ApmTaskExecutor();
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    private ApmTaskExecutor() {
    }

    public static ApmTaskExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        thread.execute(task);
    }
}
