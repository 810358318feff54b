/*
 * Supplies the Fresco pipeline with its own fixed thread pools. Decode and background tasks each
 * get a pool sized by the constructor argument, local reads and writes share a two-thread IO pool,
 * and lightweight tasks run on a single thread. Every thread comes from a factory that sets a
 * fixed priority and a name made from a process-wide counter and the pool's label.
 */
package com.bilibili.lib.image;

import android.support.annotation.NonNull;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 为图片管线的各类任务提供独立命名的线程池
 */
final class PipelineExecutorSupplier implements ExecutorSupplier {

    @NonNull
    private final Executor decodeExecutor;
    @NonNull
    private final Executor backExecutor;
    @NonNull
    private final Executor ioExecutor;
    @NonNull
    private final Executor lightweightExecutor;

    /**
     * The thread count comes from the pool factory in initWithConfig; it applies to the decode and
     * background pools only.
     */
    PipelineExecutorSupplier(int threads) {
        this.decodeExecutor = Executors.newFixedThreadPool(threads, new NamedThreadFactory("Decode"));
        this.backExecutor = Executors.newFixedThreadPool(threads, new NamedThreadFactory("Back"));
        this.ioExecutor = Executors.newFixedThreadPool(2, new NamedThreadFactory("IO"));
        this.lightweightExecutor = Executors.newFixedThreadPool(1, new NamedThreadFactory("LW"));
    }

    /**
     * Executor used for IO bound tasks
     */
    @Override
    public Executor forLocalStorageRead() {
        return ioExecutor;
    }

    /**
     * Shares the IO executor
     */
    @Override
    public Executor forLocalStorageWrite() {
        return ioExecutor;
    }

    /**
     * Executor used for decode tasks
     */
    @Override
    public Executor forDecode() {
        return decodeExecutor;
    }

    /**
     * Executor used when a switch to a background thread is needed
     */
    @Override
    public Executor forBackgroundTasks() {
        return backExecutor;
    }

    /**
     * Single-thread executor for lightweight tasks
     */
    @Override
    public Executor forLightweightBackgroundTasks() {
        return lightweightExecutor;
    }

    private static class NamedThreadFactory extends PriorityThreadFactory {

        /**
         * Static, so numbering is shared by all pools and names stay unique across them, for
         * example "Fresco#3-IO".
         */
        private static final AtomicInteger threadCounter = new AtomicInteger(1);
        private String threadPrefix;

        NamedThreadFactory(String prefix) {
            // Passes priority 10 to PriorityThreadFactory, which applies it to each thread it
            // creates.
            super(10);
            threadPrefix = prefix;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = super.newThread(r);
            // The name is set after the superclass creates the thread, replacing any name it gave.
            thread.setName("Fresco#" + threadCounter.getAndIncrement() + "-" + threadPrefix);
            return thread;

        }
    }
}
