/*
 * Supplies one shared ThreadPoolExecutor for downloads, built lazily by getInstance through
 * create() from three static settings. Work goes first to core threads, then to a queue of ten,
 * then to extra threads up to the maximum. Once all of those are full, AbortPolicy makes execute
 * throw RejectedExecutionException. The setters update both the live pool and the static settings,
 * so getCorePoolSize reports the stored value and a later create() would reuse the changed
 * numbers.
 */
package com.bilibili.studio.videoeditor.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPool extends ThreadPoolExecutor {

    /**
     * One more core thread than there are CPUs. On a 4-core device that is 5, so the sixth busy
     * task waits in the queue and the sixteenth starts a sixth thread.
     */
    private static int corePoolSize = Runtime.getRuntime().availableProcessors() + 1;
    private static int maximumPoolSize = 128;
    /**
     * Read as milliseconds by create(); idle threads above the core count end after three seconds.
     */
    private static long keepAliveTime = 3000;

    protected static synchronized void create() {
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(10);

        RejectedExecutionHandler handler = new ThreadPoolExecutor.AbortPolicy();
        instance = new DownloadThreadPool(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                TimeUnit.MILLISECONDS,
                workQueue,
                Executors.defaultThreadFactory(),
                handler);

    }

    private static DownloadThreadPool instance;

    protected static synchronized DownloadThreadPool getInstance() {
        if (instance == null) {
            synchronized (DownloadThreadPool.class) {
                if (instance == null) {
                    create();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        super.execute(command);
    }

    @Override
    public int getCorePoolSize() {
        return corePoolSize;
    }

    @Override
    public void setCorePoolSize(int corePoolSize) {
        DownloadThreadPool.corePoolSize = corePoolSize;
        super.setCorePoolSize(corePoolSize);
    }

    @Override
    public void setMaximumPoolSize(int maximumPoolSize) {
        DownloadThreadPool.maximumPoolSize = maximumPoolSize;
        super.setMaximumPoolSize(maximumPoolSize);
    }

    @Override
    public void setKeepAliveTime(long time, TimeUnit unit) {
        DownloadThreadPool.keepAliveTime = time;
        super.setKeepAliveTime(time, unit);
    }

    protected DownloadThreadPool(int corePoolSize,
                                 int maximumPoolSize,
                                 long keepAliveTime,
                                 TimeUnit unit,
                                 BlockingQueue<Runnable> workQueue,
                                 ThreadFactory threadFactory,
                                 RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }


}
