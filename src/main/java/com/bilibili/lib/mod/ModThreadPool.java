/*
 * Single-threaded executor whose waiting tasks sit in a PriorityBlockingQueue without a
 * comparator, so queued tasks are taken in their natural Comparable order. Its factory wraps each
 * task so that the worker thread first lowers itself to background priority.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ModThreadPool extends ThreadPoolExecutor {

    public ModThreadPool() {
        // Core threads are not timed out by default, so with core and maximum both 1 the 300 s
        // keep-alive does not retire the single thread.
        super(1, 1, 300, TimeUnit.SECONDS, new PriorityBlockingQueue<>(), new ModThreadFactory());
    }

    private static class ModThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        ModThreadFactory() {
        }

        @Override
        public Thread newThread(@NonNull final Runnable runnable) {
            final Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failure to change priority is ignored and the task still runs.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    } catch (Throwable e) {
                        // no op
                    }
                    runnable.run();
                }
            };
            return new Thread(wrapper, "ModThreadFactory-" + threadCounter.getAndIncrement());
        }
    }
}
