/*
 * Exposes two executors: getExecutorService delegates to TaskExecutors2, and getFixedExecutor
 * returns one pool shared by all callers.
 */
package app.player;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {

    /**
     * The pool is created when the class loads and has one thread more than the processor count,
     * e.g. 9 threads on an 8-core device.
     */
    private static ExecutorService fixedPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);

    public static ExecutorService getExecutorService() {
        return TaskExecutors2.getExecutorService();
    }

    public static Executor getFixedExecutor() {
         return fixedPool;
    }
}
