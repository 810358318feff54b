/*
 * Turns captured frame image paths into GIF files off the main thread, and also renders danmaku
 * overlay frames to PNG files, reporting both through one GifCallback. makeGif copies the
 * requested frames and submits either a VideoDanmakuComposer task (video plus danmaku) or a
 * VideoSynthesizer task (video only) to the executor. saveDanmakuFrames drives a DanmakuView whose
 * frame listener writes each frame into outputDir. Every result travels as a Message with a
 * numeric code to ResultHandler, which runs on the main looper and turns the code into a callback
 * call. cancel marks the maker released, shuts the executor down and releases the danmaku view,
 * after which makeGif does nothing.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;
import com.bilibili.commons.io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public class GifMaker {

    private GifCallback callback;
    private int fps;
    private String outputDir;
    private ExecutorService executor;
    /**
     * Created by saveDanmakuFrames and released by onFailed, releaseDanmakuView or cancel; it
     * stays null until the first saveDanmakuFrames call.
     */
    private DanmakuView danmakuView;
    /**
     * Set only by cancel; once true, makeGif returns at once without calling the callback.
     */
    private boolean released;

    private ResultHandler resultHandler;

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One more than the processor count, e.g. 9 on an eight-core device.
     */
    public static final int POOL_SIZE = CPU_COUNT + 1;

    public GifMaker(int fps, String outputDir, GifCallback callback) {
        // A single-thread pool makes GIF jobs run one at a time, in submission order.
        this(fps, outputDir, Executors.newFixedThreadPool(1, new GifThreadFactory("gif")), callback);
    }

    public GifMaker(int fps, String outputDir, ExecutorService executor, GifCallback callback) {
        this.outputDir = outputDir;
        this.executor = executor;
        this.fps = fps;
        this.callback = callback;
        // Bound to the main looper, so every GifCallback method runs on the main thread no matter
        // which thread posts the message.
        resultHandler = new ResultHandler(Looper.getMainLooper());
        resultHandler.setCallback(callback);
    }

    /**
     * Requests one GIF: isPause chooses the video-plus-danmaku composer, otherwise the video-only
     * synthesizer. time is the wanted frame count and size the available count, and time is
     * clamped to size, e.g. size 30 and time 50 gives 30 frames. Errors are reported on the
     * caller's thread with code "3" for a null list and "4" for a size that is not positive, and
     * only when a callback was given.
     */
    public void makeGif(List<String> videoFrames, List<String> danmakuFrames, int time, float delay, int size, boolean isPause, boolean mirror, AspectRatio aspectRatio) {
        if (released) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // Both candidate paths share the same millisecond timestamp; only the one matching the
        // chosen branch is handed to a task.
        String outputPath = outputDir + File.separator + "bili_v_" + startTime + ".gif";
        String outputDanmakuPath = outputDir + File.separator + "bili_v_d_" + startTime + ".gif";

        if (videoFrames == null || danmakuFrames == null) {
            if (callback != null) {
                callback.onError("3");
                BLog.e("GifMaker", "path " + videoFrames + " " + danmakuFrames);
            }
            return;
        }

        //是否大于最大 frame总数
        if (size < time) {
            BLog.d("GifMaker", "resize frameNum (totalSize = " + size + " frameNum = " + time + ")");
            time = size;
        }
        BLog.d("GifMaker", "frameTime =" + delay + " hasDanmaku " + isPause + " mirror " + mirror);
        BLog.d("GifMaker", "video total =" + videoFrames.size());
        BLog.d("GifMaker", "danmaku total =" + danmakuFrames.size());

        if (size <= 0) {
            if (callback != null) {
                callback.onError("4");
                BLog.e("GifMaker", "size " + size + " " + time);
            }
            return;
        }

        // The copies keep the task on the executor from seeing later changes to the caller's
        // lists. Each copy stops at the shorter of time and its own list, so the two copies can
        // differ in length.
        List<String> videoFramesCopy = new ArrayList<>();
        List<String> danmakuFramesCopy = new ArrayList<>();
        for (int i = 0; i < time; i++) {
            if (videoFrames.size() > i) {
                videoFramesCopy.add(videoFrames.get(i));
            }
            if (danmakuFrames.size() > i) {
                danmakuFramesCopy.add(danmakuFrames.get(i));
            }
        }
        if (isPause) {
            VideoDanmakuComposer synthesizer = new VideoDanmakuComposer();
            synthesizer.setStartTime(startTime);
            synthesizer.setDelay(delay);
            synthesizer.setMirror(mirror);
            synthesizer.setAspectRatio(aspectRatio);
            try {
                // execute throws once the executor has been shut down; the exception is only
                // logged and no callback is made.
                executor.execute(synthesizer.createTask(fps, resultHandler, videoFramesCopy, danmakuFramesCopy, outputDanmakuPath, time));
            } catch (Exception e) {
                BLog.d("GifMaker", e.toString());
            }
        } else {
            VideoSynthesizer synthesizer = new VideoSynthesizer();
            synthesizer.setMirror(mirror);
            synthesizer.setPrepareSeconds(delay);
            synthesizer.setAspectRatio(aspectRatio);
            synthesizer.setStartTime(startTime);
            try {
                executor.execute(synthesizer.createTask(fps, resultHandler, videoFramesCopy, outputPath));
            } catch (Exception e) {
                BLog.d("GifMaker", e.toString());
            }
        }
    }

    /**
     * Renders danmaku into 480x270 frames over startPos to startPos + duration and saves each
     * frame as a PNG in outputDir. speedFactor is inverted before use: at 2.0 it becomes 0.5, so a
     * duration of 10000 becomes 5000 and a danmakuDelay of 40 becomes 80, with the compound
     * assignments truncating back to int. A speedFactor of 0 is treated as 1, which leaves both
     * values unchanged.
     */
    public void saveDanmakuFrames(int screenWidth, int screenHeight, float speedFactor, DanmakuParser2 parser, DanmakuContext danmakuContext, final IDanmakuParams danmakuParams, int startPos, int duration, int danmakuDelay) {
        // Power-of-two sample size against 480x270: a 1920x1080 screen gives 4, so scaleFactor is
        // 0.25.
        float scaleFactor = 1.0F / calculateSampleSize(screenWidth, screenHeight, 480, 270);
        if (speedFactor != 0) {
            speedFactor = 1 / speedFactor;
        } else {
            speedFactor = 1;
        }
        duration *= speedFactor;
        danmakuDelay /= speedFactor;
        BLog.d("GifMaker", "onDanmakuFrameSave " + scaleFactor + " start " + startPos + " duration " + duration);
        danmakuView = new DanmakuView(BiliContext.getApplication(), 480, 270, 1.0F);
        danmakuView.setEnabled(false);
        danmakuView.setOnFrameAvailableListener(new DanmakuView.FrameListener() {
            private int position;

            @Override
            public void onConfig(DanmakuContext danmakuContext) {
                BLog.d("GifMaker", "onDanmakuFrameSave onConfig");
                if (danmakuContext == null) {
                    return;
                }
                // Scales danmaku text down from the screen width to the 480-pixel frame width,
                // e.g. by 0.25 for a 1920-wide screen.
                float multiple = 480.0F / screenWidth;
                danmakuContext.setTextScale(danmakuContext.textScale * multiple);
                // Style 3 gets an array whose first two entries are doubled at 400 dpi or more,
                // e.g. {0.5, 0.5, 230} for a 1920-wide screen at 480 dpi. Every other style gets
                // one value: 3.5 times the stroke width times the same multiple.
                if (3 == danmakuParams.getDisplayStyle()) {
                    float multiple1 = 1;
                    float multiple2 = 1;
                    int densityDpi = BiliContext.getApplication().getResources().getDisplayMetrics().densityDpi;
                    if (densityDpi >= 400) {
                        multiple1 = 2;
                        multiple2 = 2;
                    }
                    danmakuContext.setStyle(3, new float[]{multiple2 * multiple, multiple1 * multiple, 230f});
                } else {
                    danmakuContext.setStyle(danmakuParams.getDisplayStyle(), new float[]{3.5f * danmakuParams.getStrokeWidth() * multiple});
                }
            }

            @Override
            public void onFrame(long sec, Bitmap bitmap) {
                FileOutputStream fos = null;
                BLog.d("GifMaker", "position = " + position + " " + bitmap.getWidth() + " / " + bitmap.getHeight() + " / " + sec + " ");
                Message message = Message.obtain();
                message.arg1 = position;
                try {
                    // Files are named by the frame's sec value, so a frame with a repeated sec
                    // replaces the earlier file once deleteFile has removed it.
                    File file = new File(outputDir + "/danmaku-" + sec + ".png");
                    if (file.exists()) {
                        deleteFile(file);
                    }
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    message.what = 400;
                    message.obj = file.getAbsolutePath();
                } catch (Exception e) {
                    message.obj = null;
                    BLog.d("GifMaker", e);
                } finally {
                    IoUtils.closeQuietly(fos);
                    resultHandler.sendMessage(message);
                    position += 1;
                }
            }

            @Override
            public void onFramesFinished(long size) {
                BLog.d("GifMaker", "onFramesFinished " + size + " size " + position);
                Message message = Message.obtain();
                message.what = 600;
                resultHandler.sendMessage(message);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                BLog.d("GifMaker", "onFailed " + msg);
                Message message = Message.obtain();
                message.what = 500;
                message.obj = msg;
                resultHandler.sendMessage(message);
                try {
                    danmakuView.release();
                } catch (Exception e) {
                }
            }
        });
        // The listener is attached before the range, preparation and frame interval are set on the
        // view.
        danmakuView.setTimeRange(startPos, startPos + duration);
        danmakuView.prepare(parser, danmakuContext);
        danmakuView.setFrameInterval(danmakuDelay);
    }

    /**
     * Renames the file to the current millisecond time in the same directory, then deletes that
     * name and returns the delete result. Null input returns false. If the rename fails, the
     * renamed path does not exist, so delete returns false and the original file stays in place.
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        if (file != null) {
            File to = new File(file.getParent() + File.separator + System.currentTimeMillis());
            file.renameTo(to);
            result = to.delete();
        }
        return result;
    }

    public void releaseDanmakuView() {
        BLog.d("GifMaker", "releaseDanmakuView");
        if (danmakuView != null) {
            danmakuView.release();
        }
    }

    /**
     * shutdown refuses new tasks but lets a task that is already running finish. The released flag
     * stops later makeGif calls before they reach the executor.
     */
    public void cancel() {
        released = true;
        if (executor != null) {
            executor.shutdown();
        }
        releaseDanmakuView();
    }

    /**
     * As ResultHandler uses it: onFinished gets exactly one non-null path (the first for code 100,
     * the second for code 200) plus elapsed milliseconds. onFileReady gets a null file for a
     * failed frame or the final finish signal. onError gets "3", "4" or "5".
     */
    public interface GifCallback {
        void onFinished(String outputPath, String outputDanmakuPath, int elapsed);

        void onFileReady(int position, @Nullable String frameFile, boolean finish);

        void onCancel();

        void onError(String msg);
    }

    /**
     * Maps message codes to callback calls on the main looper while holding the callback only
     * weakly. If setCallback was never called, or the callback has been collected, messages are
     * dropped.
     */
    private static class ResultHandler extends Handler {

        private WeakReference<GifCallback> listenerRef;

        public ResultHandler(Looper looper) {
            super(looper);
        }

        public void setCallback(GifCallback cb) {
            listenerRef = new WeakReference<>(cb);
        }

        @Override
        public void handleMessage(Message msg) {
            if (listenerRef == null) return;
            GifMaker.GifCallback listener = this.listenerRef.get();
            if (listener == null) return;
            String path = null;
            String error = null;
            switch (msg.what) {
                case 200:
                    if (msg.obj instanceof String) {
                        path = (String) msg.obj;
                        listener.onFinished(null, path, msg.arg1);
                    }
                    break;
                case 100:
                    if (msg.obj instanceof String) {
                        path = (String) msg.obj;
                        listener.onFinished(path, null, msg.arg1);
                    }
                    break;
                // Code 300 always reports "5" to the callback; the task's error text goes only to
                // the log.
                case 300:
                    if (msg.obj instanceof String) {
                        error = (String) msg.obj;
                    }
                    listener.onError("5");
                    BLog.e("GifMaker", "make " + error);
                    break;
                case 400:
                    if (msg.obj instanceof String) {
                        path = (String) msg.obj;
                        listener.onFileReady(msg.arg1, path, false);
                    }
                    break;
                case 500:
                    listener.onFileReady(msg.arg1, null, false);
                    break;
                case 600:
                    listener.onFileReady(msg.arg1, null, true);
                    break;
                case 700:
                    listener.onCancel();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Skips null and already-recycled bitmaps and ignores any exception from recycle, so it may be
     * called repeatedly on the same bitmap.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes at full size as ARGB_8888 into inBitmap when canReuse allows it, so one allocation
     * can serve many frames. inSampleSize must be set to 1 before canReuse runs, because canReuse
     * divides by it.
     */
    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options, Bitmap inBitmap) {
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (inBitmap != null && canReuse(inBitmap, options)) {
            setInBitmap(options, inBitmap);
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns the largest power of two not above the smaller of the two size ratios. 1920x1080
     * against 480x270 gives ratio 4 and returns 4; 1280x720 gives about 2.67 and returns 2;
     * anything smaller than the target returns 1.
     */
    private static int calculateSampleSize(int width, int height, int expectedWidth, int expectedHeight) {
        //图片大于显示区域才进行缩放
        //计算最合适的压缩比例
        double wr = width / ((double) expectedWidth);
        double hr = height / ((double) expectedHeight);
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }

    public static Bitmap scaleBitmap(Bitmap oldBitmap, int newWidth, int newHeight, Paint paint) {
        if (oldBitmap == null) {
            return null;
        }
        // The old bitmap is recycled unless it is the one returned, so callers must use only the returned bitmap.
        Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
        if (newBitmap != oldBitmap) {
            oldBitmap.recycle();
        }
        return newBitmap;
    }

    private static void setInBitmap(BitmapFactory.Options options, Bitmap inBitmap) {
        options.inMutable = true;
        if (inBitmap != null && !inBitmap.isRecycled()) {
            options.inBitmap = inBitmap;
        }
    }

    /**
     * On KitKat and later a bitmap can be reused when its allocation holds the decoded pixels,
     * e.g. a 1280x720 ARGB_8888 target needs 3,686,400 bytes. Earlier releases need an exact size
     * match and inSampleSize 1. Options that were never bounds-decoded have outWidth and outHeight
     * 0, which the KitKat check always accepts.
     */
    private static boolean canReuse(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int width = targetOptions.outWidth / targetOptions.inSampleSize;
            int height = targetOptions.outHeight / targetOptions.inSampleSize;
            int byteCount = width * height * bytesPerPixel(candidate.getConfig());
            return byteCount <= candidate.getAllocationByteCount();
        }
        return candidate.getWidth() == targetOptions.outWidth && candidate.getHeight() == targetOptions.outHeight && targetOptions.inSampleSize == 1;
    }

    /**
     * Configs not listed count as 1 byte per pixel.
     */
    private static int bytesPerPixel(Bitmap.Config config) {
        int bytesPerPixel = 1;
        if (config == Bitmap.Config.ARGB_8888) {
            bytesPerPixel = 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            bytesPerPixel = 1;
        }
        return bytesPerPixel;
    }
}
