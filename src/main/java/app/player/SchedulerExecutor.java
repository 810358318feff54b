/*
 * Runs work on a thread pool whose queue is a PriorityBlockingQueue, wrapping each runnable in
 * PrioritizedTask so queued tasks follow that class's ordering. start must come first: execute and
 * schedule throw until the pool exists. Delayed work waits on a lazily started HandlerThread and
 * is then submitted to the same pool. The class is also the pool's thread factory and rejection
 * handler.
 */
package app.player;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SchedulerExecutor implements Schedulers2.Scheduler2, RejectedExecutionHandler, ThreadFactory {

    private final int corePoolSize, maxPoolSize;
    private final long keepAliveSeconds;

    private final PriorityBlockingQueue<Runnable> taskQueue;
    private ExecutorService executor;

    private Handler handler;
    private RunnableRegistry registry;

    private final AtomicInteger threadCount = new AtomicInteger(1);

    public SchedulerExecutor(int corePoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = this.corePoolSize * 2;
        keepAliveSeconds = 30;
        taskQueue = new PriorityBlockingQueue<>();
    }

    @Override
    public void start() {
        if (executor == null) {
            // Idle threads, core ones included, exit after 30 seconds. start does nothing once a
            // pool exists, even after shutdown.
            executor = new ThreadPoolExecutor(corePoolSize,
                    maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                    taskQueue, this, this);
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        }
    }

    @Override
    public boolean isRunning() {
        return executor != null && !executor.isShutdown();
    }

    @Override
    public void execute(Runnable command) {
        if (executor == null) {
            throw new IllegalStateException("pls call #start to initialize.");
        }

        // The queue compares its elements, so each command is wrapped; the wrapper also reports
        // back through onTaskFinished.
        executor.execute(PrioritizedTask.create(this, command));
    }

    @Override
    public void schedule(final Runnable runnable, long delay) {
        if (executor == null) {
            throw new IllegalStateException("pls call #start to initialize.");
        }

        if (handler == null) {
            HandlerThread thread = new HandlerThread("thread-executor-scheduler");
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        // Negative delays are treated as zero.
        if (delay < 0) {
            delay = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task enters the pool only when the delay ends, so it competes only with
                // tasks still queued at that moment.
                executor.execute(PrioritizedTask.create(SchedulerExecutor.this, runnable));
            }
        }, delay);
    }

    @Override
    public void onTaskFinished(Runnable runnable) {
        // Has an effect only when a registry is set; the registry holds the caller's runnable, so
        // the wrapper is unwrapped first.
        if (registry != null && runnable instanceof PrioritizedTask) {
            final PrioritizedTask task = (PrioritizedTask) runnable;
            registry.removePending(task.runnable);
        }
    }

    @Override
    public void shutdown() {
        // executor stays set, so afterwards isRunning is false and start does not rebuild it.
        // handler is cleared, so a later schedule starts a new thread.
        if (executor != null) {
            executor.shutdown();
        }
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    @Override
    public Thread newThread(Runnable r) {
        // Threads are numbered from 1 in creation order, e.g. "ExecutorDispatcher #1".
        Thread thread = new Thread(r, "ExecutorDispatcher #" + threadCount.getAndIncrement());
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // While the pool runs, a rejected task displaces the queue head, the task due next, and is
        // resubmitted. After shutdown it is dropped without notice.
        if (!executor.isShutdown()) {
            executor.getQueue().poll();
            executor.execute(r);
        }
    }
}
