/*
 * Runs a supplied scan for download entries on a new background thread and hands the result to a
 * callback on the main thread, through a Handler bound to the main looper; each scanAsync call
 * starts its own thread.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.List;
import java.util.concurrent.Callable;

public class AsyncRunner {

    private Callable<List<VideoDownloadEntry>> callable;
    private Handler handler;

    public static AsyncRunner create(@NonNull Callable<List<VideoDownloadEntry>> callable) {
        return new AsyncRunner(callable);
    }

    private AsyncRunner(@NonNull Callable<List<VideoDownloadEntry>> callable) {
        this.callable = callable;
        handler = new Handler(Looper.getMainLooper());
    }

    public void scanAsync(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<VideoDownloadEntry> result = callable.call();
                    handler.post(() -> callback.onScanned(result));
                } catch (Exception e) {
                    // Any exception from the scan reaches the callback as a null list rather than
                    // being thrown, so callers must treat null as failure.
                    handler.post(() -> callback.onScanned(null));
                }
            }
        }, "download-scanner").start();
    }

    public interface Callback {
        @UiThread
        void onScanned(List<VideoDownloadEntry> entries);
    }
}
