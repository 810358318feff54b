/*
 * Extracts frames from a video at a fixed interval, saves them as PNG files under the external
 * cache directory, and reports each file path to a ThumbPicker.MessageHandler. prepare must run
 * first: it opens the shared retriever and sets the duration, the interval in seconds and the
 * height-to-width ratio used for scaling. generateThumbs walks every segment, sending already
 * cached frames at once and queuing the rest on a thread pool; requestThumb does the same for a
 * single full-size "thumb_" file. The cancelled flag stops the loop, and release shuts the pool
 * down before freeing the retriever.
 */
package com.bilibili.upper.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import app.player.ErrorReporter2;
import app.player.ToastHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class VideoThumbLoader {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private ExecutorService executor;
    private final Context context;
    private MediaMetadataRetriever retriever;
    private int frameInterval;
    private long duration;
    private ThumbPicker.MessageHandler handler;
    private float ratio;
    /**
     * Set by a bad source, a zero-size video or release(). Nothing in this class clears it, so
     * once set it stops every later generateThumbs loop for this loader.
     */
    private volatile boolean cancelled = false;

    VideoThumbLoader(Context context) {
        this.context = context;
        if (executor == null) {
            // With an unbounded queue the pool never grows past CPU_COUNT threads, so the maximum
            // size and the 1 ms keep-alive have no effect.
            executor = new ThreadPoolExecutor(
                    CPU_COUNT, CPU_COUNT * 2, 1, TimeUnit.MILLISECONDS,
                    new LinkedBlockingDeque<>());
        }
    }

    void prepare(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Frees any retriever from an earlier prepare before replacing it.
            releaseRetriever(retriever);
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, Uri.parse(path));
            } catch (IllegalArgumentException e) {
                ToastHelper.showShort(context, "该视频格式异常");
                cancelled = true;
                return;
            }
            duration = ThumbVideoUtil.getVideoDuration(retriever);
            // For example, a 45 s video gives a duration of 45000 and an interval of 2 s.
            frameInterval = getSegmentSize(duration);

            // A width or height of 0 cancels the loader. Otherwise the ratio is height over width,
            // e.g. 0.5625 for 1920x1080, which saveFrame uses to scale frames to 300 px wide.
            if (ThumbVideoUtil.getVideoWidth(retriever) == 0 || ThumbVideoUtil.getVideoHeight(retriever) == 0) {
                cancelled = true;
            } else {
                ratio = ((float) ThumbVideoUtil.getVideoHeight(retriever)) / ((float) ThumbVideoUtil.getVideoWidth(retriever));
            }
        }
    }

    void setHandler(ThumbPicker.MessageHandler handler) {
        this.handler = handler;
    }

    void generateThumbs(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // setHandler must have been called first, since every cached or generated frame is sent
        // through handler.
        int count = getSegmentCount(duration);
        for (int i = 0; i < count; i++) {
            if (cancelled) {
                break;
            }
            generateThumb(path, i);
        }
    }

    private void generateThumb(final String path, final int index) {
        if (TextUtils.isEmpty(path) || index < 0) {
            return;
        }
        // Frame i sits at i * frameInterval seconds. For example, index 3 with a 2 s interval is
        // read from 6000000.png.
        File file = findFrameFile(context, path, index * frameInterval);
        if (file != null) {
            Message msg = new Message();
            // Message what 1 carries the segment index in arg1 and the file path in obj.
            msg.what = 1;
            msg.arg1 = index;
            msg.obj = findFrameFile(context, path, index * frameInterval).getAbsolutePath();
            handler.sendMessage(msg);
            return;
        }
        if (executor == null || executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            // Runs on a pool thread, so results reach the handler only through a message. If
            // saving failed, no message is sent for this index.
            saveFrame(retriever, path, index * frameInterval);
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = index;
            final File file1 = findFrameFile(context, path, index * frameInterval);
            if (file1 != null) {
                msg.obj = file1.getAbsolutePath();
                handler.sendMessage(msg);
            }
        });
    }

    void requestThumb(String path, int index) {
        if (TextUtils.isEmpty(path) || index < 0) {
            return;
        }
        // A cached thumb_ file is sent straight away on the calling thread; otherwise the frame is
        // decoded on the pool.
        File file = findThumbFile(context, path, index * frameInterval);
        if (file == null) {
            if (executor == null || executor.isShutdown()) {
                return;
            }
            executor.execute(() -> {
                String thumbPath = saveFrameAndGetPath(retriever, path, index * frameInterval);
                Message msg = new Message();
                // Message what 2 carries only the path, which is null when the frame could not be
                // read.
                msg.what = 2;
                msg.obj = thumbPath;
                handler.sendMessage(msg);
            });
        } else {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = file.getAbsolutePath();
            handler.sendMessage(msg);
        }
    }

    private void saveFrame(MediaMetadataRetriever mr, String path, float frameTime) {
        if (mr == null || TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap bmp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // frameTime is in seconds and the retriever expects microseconds, so 6 s becomes
            // 6000000. OPTION_CLOSEST picks the frame nearest that time rather than the nearest
            // key frame.
            bmp = mr.getScaledFrameAtTime((long) (frameTime * 1000000),
                    MediaMetadataRetriever.OPTION_CLOSEST, 300, (int) (300 * ratio));
        } else {
            bmp = mr.getFrameAtTime((long) (frameTime * 1000000));
            // Before API 27 the full frame is decoded and then scaled down only when it is wider
            // than 300 px.
            if (bmp != null && bmp.getWidth() > 300) {
                Bitmap temp = Bitmap.createScaledBitmap(bmp, 300, (int) (300 * ratio), true);
                bmp.recycle();
                bmp = temp;
            }
        }
        if (bmp == null) {
            return;
        }
        File file = findFrameFile(context, path, frameTime);
        // If a file for this time already exists, it is kept and the new bitmap is dropped.
        if (file == null) {
            String name = new File(path).getName();
            final File parent = new File(context.getExternalCacheDir(), name);
            if (!parent.exists()) {
                parent.mkdir();
            }
            String frameName = ((long) (frameTime * 1000000)) + ".png";
            final File frame = new File(parent, frameName);
            CameraConfigManager.saveBitmap(bmp, frame.getAbsolutePath());
        }
        bmp.recycle();
    }

    private String saveFrameAndGetPath(MediaMetadataRetriever mr, String path, float frameTime) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Decodes the frame at full size, unlike saveFrame.
        Bitmap bmp = mr.getFrameAtTime((long) (frameTime * 1000000));
        if (bmp == null) {
            return null;
        }
        File file = findThumbFile(context, path, frameTime);
        // Returns null rather than a path when the thumb file is already there. requestThumb only
        // reaches this after finding no such file.
        if (file == null) {
            String name = new File(path).getName();
            final File parent = new File(context.getExternalCacheDir(), name);
            if (!parent.exists()) {
                parent.mkdir();
            }
            final File frame = new File(parent, "thumb_" + ((long) (frameTime * 1000000)) + ".png");
            CameraConfigManager.saveBitmap(bmp, frame.getAbsolutePath());
            bmp.recycle();
            return frame.getAbsolutePath();
        }
        bmp.recycle();
        return null;
    }

    /**
     * Builds <external cache>/<video file name>/<microseconds>.png and returns it only if it
     * exists. The lookup also creates the per-video folder as a side effect.
     */
    static File findFrameFile(Context context, String path, float frameTime) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String name = new File(path).getName();
        File parent = new File(context.getExternalCacheDir(), name);
        if (!parent.exists()) {
            parent.mkdir();
        }
        String frameName = ((long) (frameTime * 1000000)) + ".png";
        File frame = new File(parent, frameName);
        if (frame.exists()) {
            return frame;
        }
        return null;
    }

    /**
     * Same lookup as findFrameFile with a "thumb_" prefix, so full-size thumbs and scaled frames
     * for the same time live side by side.
     */
    static File findThumbFile(Context context, String path, float frameTime) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String name = new File(path).getName();
        File parent = new File(context.getExternalCacheDir(), name);
        if (!parent.exists()) {
            parent.mkdir();
        }
        File frame = new File(parent, "thumb_" + ((long) (frameTime * 1000000)) + ".png");
        if (frame.exists()) {
            return frame;
        }
        return null;
    }

    void release() {
        // Runs on a new thread because awaitTermination blocks until queued frame tasks finish.
        // The retriever is released only afterwards, since those tasks still read from it.
        new Thread() {
            @Override
            public void run() {
                cancelled = true;
                executor.shutdown();
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    ErrorReporter2.report(e);
                }
                releaseRetriever(retriever);
            }
        }.start();
    }

    private static void releaseRetriever(MediaMetadataRetriever mr) {
        if (mr == null) {
            return;
        }
        try {
            mr.release();
        } catch (Exception e) {
            // Nothing more can be done with a retriever that fails to release.
        }
    }

    static int getSegmentCount(long duration) {
        // For 45500 ms: 45 s, interval 2, count 22, and 45500 - 44000 = 1500 leaves a remainder,
        // so the result is 23 segments. A duration of 0 gives 0.
        int timeInSecond = (int) duration / 1000;
        int intervalTimeInSecond = getSegmentSize(duration);
        int count = timeInSecond / intervalTimeInSecond;
        return duration - count * intervalTimeInSecond * 1000 != 0 ? count + 1 : count;
    }

    static int getSegmentSize(long duration) {
        int frameInterval;
        // Under 30 s the interval is 1 s, up to 60 s it is 2 s, up to 300 s it is 3 s, and up to
        // 600 s it is 4 s.
        if (duration / 1000 < 30) {
            frameInterval = 1;
        } else if (duration / 1000 >= 30 && duration / 1000 <= 60) {
            frameInterval = 2;
        } else if (duration / 1000 > 60 && duration / 1000 <= 300) {
            frameInterval = 3;
        } else if (duration / 1000 > 300 && duration / 1000 <= 600) {
            frameInterval = 4;
        } else {
            // Beyond 600 s the interval is the ceiling of seconds over 150, which keeps the count
            // near 150 segments. For example, 900 s gives 6 and 1000 s gives 7.
            if (duration / 1000 % 150 == 0) {
                frameInterval = (int) (duration / 1000) / 150;
            } else {
                frameInterval = (int) (duration / 1000) / 150 + 1;
            }
        }
        return frameInterval;
    }

    static boolean hasRemainder(long duration) {
        int timeInSecond = (int) duration / 1000;
        int intervalTimeInSecond = getSegmentSize(duration);
        int count = timeInSecond / intervalTimeInSecond;
        // Same test as in getSegmentCount: true when the duration does not end exactly on a
        // segment boundary.
        return duration - count * intervalTimeInSecond * 1000 != 0;
    }

    static float getRemainderFraction(long duration) {
        int timeInSecond = (int) duration / 1000;
        int intervalTimeInSecond = getSegmentSize(duration);
        int count = timeInSecond / intervalTimeInSecond;
        // The share of one interval covered by the last partial segment, e.g. (45500 - 44000) /
        // 2000 = 0.75.
        return ((float) duration - count * (intervalTimeInSecond * 1000)) / (intervalTimeInSecond * 1000);
    }
}
