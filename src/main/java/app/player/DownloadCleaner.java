/*
 * A background thread that takes download tasks from a shared blocking queue and destroys them one
 * at a time, logging each entry key. Producers call enqueue, which wakes the thread through the
 * lock monitor. quit sets the flag, drops pending tasks and interrupts the wait so that run
 * returns.
 */
package app.player;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;

public class DownloadCleaner extends Thread {
    private static final String TAG = "VideoDownloaderCleaner";
    private BlockingQueue<VideoDownloadTask> queue;
    private volatile boolean quit;
    private volatile boolean cleaning;
    private final Object lock = new Object();

    public DownloadCleaner(final BlockingQueue<VideoDownloadTask> queue) {
        super("video-downloader-clear");
        this.queue = queue;
        DownloadLog.warn(TAG, "download cleaner create");
    }

    public boolean isIdle() {
        synchronized (lock) {
            // Idle only when nothing is queued and no destroy is running; a null queue counts as
            // busy.
            return queue != null && queue.size() == 0 && !cleaning;
        }
    }

    public void enqueue(Collection<VideoDownloadTask> task) {
        synchronized (lock) {
            queue.addAll(task);
            // Wakes run, which waits on this same lock while the queue is empty.
            lock.notifyAll();
        }
    }

    public void quit() {
        DownloadLog.warn(TAG, "download cleaner quit");
        quit = true;
        queue.clear();
        if (!isInterrupted()) {
            interrupt();
        }
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                VideoDownloadTask task;
                synchronized (lock) {
                    while ((task = queue.poll()) == null) {
                        lock.wait();
                    }
                    // Set under the lock right after polling, so isIdle never sees an empty queue
                    // while a task has been taken but not yet flagged.
                    cleaning = true;
                }
                task.destroy();
                cleaning = false;
                DownloadLog.warnFormat(TAG, "download cleaner destroy: %s", task.getEntryKey());
            } catch (InterruptedException e) {
                DownloadLog.error(TAG, "download cleaner destroy interrupt");
                // An interrupt without quit is only logged, and the loop goes back to waiting.
                if (quit) {
                    return;
                }
            }
        }
    }
}
