/*
 * Turns a list of image files into one output file written by BurstLinker. The outer object holds
 * settings (aspect ratio, mirroring, start time and preparation time) that a SynthesisTask reads
 * while it runs, not when it is created. createTask records the output path and returns the task.
 * run draws each image letterboxed on a black 480x270 frame, passes all frames to the linker in
 * one call, and posts the result to the handler: what 100 with the path and elapsed milliseconds,
 * or what 300 with the error text.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.bilibili.burstlinker.BurstLinker;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public class VideoSynthesizer {
    /**
     * Overwritten by each createTask call and read by run both when opening the linker and when
     * reporting success. A second createTask before the first task finishes therefore changes the
     * path that task reports.
     */
    private String path;
    private AspectRatio aspectRatio;
    /**
     * 0 means no start time was set, and elapsed time is then reported as -1.
     */
    private long startTimeMillis;
    /**
     * Used only in the logged total time, not in the reported milliseconds.
     */
    private float prepareSeconds;
    private boolean mirror;

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setPrepareSeconds(float prepareSeconds) {
        this.prepareSeconds = prepareSeconds;
    }

    public void setStartTime(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    /**
     * complexity is passed unchanged to the linker as the frame mode.
     */
    public SynthesisTask createTask(int complexity, Handler handler, List<String> imagePathList, String path) {
        this.path = path;
        return new SynthesisTask(handler, imagePathList, complexity);
    }

    public class SynthesisTask implements Runnable {
        private Handler handler;
        private List<String> paths;
        private int mode;
        private Canvas canvas;
        private Paint paint;

        private SynthesisTask(Handler handler, List<String> paths, int complexity) {
            this.handler = handler;
            this.paths = paths;
            this.mode = complexity;
            // One Canvas and one Paint are reused for every frame of the task.
            canvas = new Canvas();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(false);
            paint.setDither(true);
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        }

        @Override
        public void run() {
            BLog.d("VideoRequestJni", "开始视频");
            Bitmap lastBitmap = null;
            List<Bitmap> bitmapList = new ArrayList<>();
            BurstLinker linker = new BurstLinker();
            // Obtained before the try so that both the success path and the failure path send the
            // same message.
            Message message = Message.obtain();
            int costMillis = -1;
            try {
                int imageSize = paths.size();
                int videoWidth = 480;
                int videoHeight = 270;
                // The 480x270 frame is 16:9, and every image is fitted into it.
                linker.open(videoWidth, videoHeight, path, 0, BurstLinker.CPU_COUNT - 1);
                for (int i = 0; i < imageSize; i++) {
                    // Checked before each image. On interrupt, the collected frames are recycled
                    // and the linker is closed, and no message reaches the handler.
                    if (Thread.currentThread().isInterrupted()) {
                        BLog.d("VideoRequestJni", "开始视频 isInterrupted");
                        for (Bitmap bitmap : bitmapList) {
                            GifMaker.recycleBitmap(bitmap);
                        }
                        linker.close();
                        return;
                    }

                    String fileName = paths.get(i);
                    // A null entry is skipped and produces no frame.
                    if (fileName == null) {
                        continue;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads the image size without loading its pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fileName, options);
                    int bitmapWidth = options.outWidth;
                    int bitmapHeight = options.outHeight;

                    Bitmap cacheBitmap = GifMaker.createBitmap(videoWidth, videoHeight);
                    canvas.setBitmap(cacheBitmap);
                    canvas.drawARGB(255, 0, 0, 0);
                    lastBitmap = GifMaker.decodeBitmap(fileName, options,
                            lastBitmap != null ? lastBitmap : GifMaker.createBitmap(bitmapWidth, bitmapHeight));
                    // This is the fit-inside factor. A 1920x1080 image gives max(4, 4) = 4 and
                    // fills 480x270, while 1000x1000 gives max(2.08, 3.70) = 3.70 and becomes
                    // 270x270.
                    float scale = Math.max((float) bitmapWidth / videoWidth, (float) bitmapHeight / videoHeight);
                    int scaledWidth;
                    int scaledHeight;
                    scaledWidth = (int) (bitmapWidth / scale);
                    scaledHeight = (int) (bitmapHeight / scale);

                    // ADJUST_SCREEN stretches to the full frame. The 4:3 and 16:9 choices keep the
                    // fitted height and widen the width, so a 270-high image becomes 360 or 480
                    // wide. Any other ratio keeps the fitted size.
                    if (aspectRatio == AspectRatio.RATIO_ADJUST_SCREEN) {
                        scaledHeight = videoHeight;
                        scaledWidth = videoWidth;
                    } else if (aspectRatio == AspectRatio.RATIO_4_3_INSIDE) {
                        scaledWidth = (int) (scaledHeight * 4 / 3f);
                    } else if (aspectRatio == AspectRatio.RATIO_16_9_INSIDE) {
                        scaledWidth = (int) (scaledHeight * 16 / 9f);
                    }
                    lastBitmap = GifMaker.scaleBitmap(lastBitmap, scaledWidth, scaledHeight, paint);
                    float left = 0;
                    float top = 0;
                    // Centres the image, so a 270x270 image gets left = (480 - 270) / 2 = 105 and
                    // top = 0.
                    if (scaledWidth < videoWidth) {
                        left = (videoWidth - scaledWidth) / 2.0f;
                    }
                    if (scaledHeight < videoHeight) {
                        top = (videoHeight - scaledHeight) / 2.0f;
                    }
                    if (mirror) {
                        Matrix matrix = new Matrix();
                        // Flipping across x = 0 puts the image at [-w, 0], and the two
                        // translations move it to [left, left + w]. For example, a point at x = 0
                        // maps to left + w and x = w maps to left.
                        matrix.setScale(-1, 1);
                        matrix.postTranslate(left, top);
                        matrix.postTranslate(lastBitmap.getWidth(), 0f);
                        canvas.drawBitmap(lastBitmap, matrix, paint);
                    } else {
                        canvas.drawBitmap(lastBitmap, left, top, paint);
                    }
                    // Every frame stays in memory until addFrames has consumed the whole list.
                    bitmapList.add(cacheBitmap);
                }

                linker.addFrames(bitmapList, 4, 0, 0, 0, mode, new TaskProgressListener(this));

                for (Bitmap bitmap : bitmapList) {
                    GifMaker.recycleBitmap(bitmap);
                }

                linker.close();
                // Timing is taken after the linker is closed, so it includes finishing the file.
                costMillis = computeElapsedMillis();
                message.what = 100;
                message.obj = path;
                message.arg1 = costMillis;
                handler.sendMessage(message);
            } catch (Exception e) {
                // arg1 stays -1 unless the failure happened after timing was computed.
                message.what = 300;
                message.obj = e.toString();
                message.arg1 = costMillis;
                handler.sendMessage(message);
                linker.close();
            } finally {
                // Runs on every exit, including the interrupt return, to release the last scaled
                // image.
                GifMaker.recycleBitmap(lastBitmap);
            }

        }

        /**
         * Returns the milliseconds since startTimeMillis, or -1 when it is 0. For example, 2500 ms
         * after the start with prepareSeconds 1.5 this returns 2500 and logs a total of 4.0s.
         */
        private int computeElapsedMillis() {
            int costMillis;
            if (startTimeMillis == 0) {
                costMillis = -1;
            } else {
                float videoSynthesisTime = (System.currentTimeMillis() - startTimeMillis) / 1000f;
                float totalTime = prepareSeconds + videoSynthesisTime;
                costMillis = (int) (videoSynthesisTime * 1000);
                BLog.d("VideoRequestJni", "视频合成完成 = " + videoSynthesisTime
                        + "s 出幀 =" + prepareSeconds
                        + "s 总耗时 = " + totalTime
                        + "s");

            }
            return costMillis;
        }
    }
}
