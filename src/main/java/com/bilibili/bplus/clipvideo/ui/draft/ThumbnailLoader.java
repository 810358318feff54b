/*
 * Produces a thumbnail bitmap for a video path and reports it through ThumbnailCallback. It first
 * tries the platform mini thumbnail on the calling thread. Only if that returns null does it start
 * a bolts background task that opens the file with MediaMetadataRetriever and grabs a frame. The
 * callback may therefore run on the caller's thread or on a background thread.
 */
package com.bilibili.bplus.clipvideo.ui.draft;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.concurrent.Callable;

import bolts.Task;

public class ThumbnailLoader {
    public static void loadThumbnail(final String path, final ThumbnailCallback callback) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame != null) {
            callback.onLoaded(frame);
        } else {
            // fall back to grabbing a frame in the background
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    MediaMetadataRetriever retriever = null;
                    try {
                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // Duration metadata is in milliseconds and getFrameAtTime takes
                        // microseconds, so multiplying by 100 picks the sync frame nearest one
                        // tenth of the way in: 30000 ms gives 3000000 µs, which is 3 s.
                        Bitmap bmp = retriever.getFrameAtTime(Integer.parseInt(duration) * 100, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bmp != null) {
                            callback.onLoaded(bmp);
                        } else {
                            callback.onLoadFailed();
                        }
                    } catch (Exception e) {
                        // A missing duration (parseInt on null) or an unreadable source ends up
                        // here as a failure.
                        callback.onLoadFailed();
                    } finally {
                        if (retriever != null) {
                            // Released after both success and failure.
                            retriever.release();
                        }
                    }
                    return null;
                }
            });
        }
    }

    public interface ThumbnailCallback {
        void onLoaded(Bitmap bmp);

        void onLoadFailed();
    }
}
