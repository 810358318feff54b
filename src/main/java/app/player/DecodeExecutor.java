package app.player;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pools that image decoding runs on: a fixed pool for reading files and a cached pool for
 * short decode and callback work.
 */
public final class DecodeExecutor {
    private static volatile ExecutorService io;
    private static volatile ExecutorService cached;

    private DecodeExecutor() {
    }

    public static ExecutorService ioExecutor() {
        if (io == null) {
            synchronized (DecodeExecutor.class) {
                if (io == null) {
                    int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
                    io = Executors.newFixedThreadPool(threads, factory("decode-io"));
                }
            }
        }
        return io;
    }

    public static ExecutorService cachedExecutor() {
        if (cached == null) {
            synchronized (DecodeExecutor.class) {
                if (cached == null) {
                    cached = Executors.newCachedThreadPool(factory("decode-cached"));
                }
            }
        }
        return cached;
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
