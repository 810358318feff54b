package app.player;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;

/**
 * Destroys queued tasks one at a time on its own thread until quit() is called.
 */
public class DownloadCleaner extends Thread {
    private static final String TAG = "VideoDownloaderCleaner";
    private BlockingQueue<VideoDownloadTask> queue;
    private volatile boolean quit;
    private volatile boolean cleaning;

    public DownloadCleaner(final BlockingQueue<VideoDownloadTask> queue) {
        super("video-downloader-clear");
        this.queue = queue;
        DownloadLog.warn(TAG, "download cleaner create");
    }

    public boolean isIdle() {
        // Idle needs both an empty queue and no destroy() in progress. A task already taken from
        // the queue is not counted in its size.
        return queue != null && queue.size() == 0 && !cleaning;
    }

    public void enqueue(Collection<VideoDownloadTask> task) {
        queue.addAll(task);
    }

    public void quit() {
        DownloadLog.warn(TAG, "download cleaner quit");
        // quit is set before the interrupt, so the catch in run() sees it and returns. Cleared
        // tasks are dropped without being destroyed.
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
                final VideoDownloadTask task = queue.take();
                cleaning = true;
                task.destroy();
                cleaning = false;
                DownloadLog.warnFormat(TAG, "download cleaner destroy: %s", task.getEntryKey());
            } catch (InterruptedException e) {
                DownloadLog.error(TAG, "download cleaner destroy interrupt");
                // An interrupt without quit is only logged, and the loop takes the next task.
                if (quit) {
                    return;
                }
            }
        }
    }
}
