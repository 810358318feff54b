/*
 * Background thread that walks a list of download tasks, fetches danmaku for each, and reports
 * progress and a final total to a Handler. setEntries must be called before start, because run
 * iterates the list directly. Each task posts a progress message carrying its entry id. When the
 * loop ends, normally or by exception, the finished flag is set and a delayed final message
 * carries the summed danmaku count. quit detaches the handler under the object lock and then
 * interrupts the thread.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.List;

public class DownloadLoader extends Thread {
    private Context context;
    private volatile boolean finished;
    private int danmakuCount;
    @Nullable
    private List<VideoDownloadTask> entries;
    @Nullable
    private Handler handler;

    public DownloadLoader(Context context, Handler handler) {
        super("video-downloader-clear");
        danmakuCount = 0;
        finished = false;
        this.context = context;
        this.handler = handler;
        DownloadLog.warn("DanmakuUpdater", "download DanmakuUpdater create");
    }

    public void setEntries(List<VideoDownloadTask> entries) {
        this.entries = entries;
        // Resetting the count keeps the final total from including counts from a previous list.
        danmakuCount = 0;
    }

    public boolean isFinished() {
        return finished;
    }

    public String[] getEntryNames() {
        String[] names = new String[this.entries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = this.entries.get(i).getEntryKey();
        }
        return names;
    }

    public void quit() {
        // sendProgress and sendFinished check the handler under this same lock, so once it is
        // cleared neither sends again.
        synchronized (this) {
            handler = null;
        }
        if (!super.isInterrupted()) {
            super.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            for (VideoDownloadTask task : entries) {
                downloadDanmaku(context, task);
                sendProgress(task);
            }
        } finally {
            finished = true;
            sendFinished();
        }
    }

    private void downloadDanmaku(Context context, VideoDownloadTask task) {
        VideoEntryFile dir = task.getDirInfo();
        try {
            task.throttle();
            VideoDownloadEntry videoDownloadEntry = task.getEntry();
            DanmakuDownloadTask danmakuDownloadTask = new DanmakuDownloadTask(context, dir, videoDownloadEntry, task);
            danmakuDownloadTask.download();
            // A completed download with a non-zero status replaces the entry's count and is
            // announced. Otherwise the entry's existing count is kept, and in both cases that
            // count is added to the running total.
            if (danmakuDownloadTask.isComplete()) {
                int status = danmakuDownloadTask.getStatus();
                if (status != 0) {
                    videoDownloadEntry.mDanmakuCount = status;
                    danmakuDownloadTask.notifyStatus();
                }
            }
            danmakuCount += videoDownloadEntry.mDanmakuCount;
        } catch (Exception e) {
            DownloadLog.logException(e);
        }


    }

    private void sendProgress(VideoDownloadTask task) {
        Message msg = Message.obtain();
        msg.what = 10024;
        msg.obj = task.getEntry().getEntryId();
        synchronized (this) {
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    public void sendFinished() {
        final Message msg = Message.obtain();
        msg.what = 10026;
        msg.arg1 = danmakuCount;
        synchronized (this) {
            if (handler != null) {
                handler.sendMessageDelayed(msg, 500);
            }
        }
    }
}
