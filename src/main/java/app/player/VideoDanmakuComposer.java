/*
 * Builds a GIF in which each video frame is fitted onto a black 480x270 canvas and the matching
 * danmaku frame is drawn over it. Settings live on the outer object and ComposeTask reads them
 * when it runs; createTask stores the output path there as well. The task decodes both images for
 * each frame, reusing two bitmaps across frames, and collects the composed frames. It then encodes
 * them all with BurstLinker and posts to the given handler either code 200 with the path and
 * elapsed milliseconds, or code 300 with the error text.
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

public class VideoDanmakuComposer {

    /**
     * Only logged, next to the elapsed time.
     */
    private float delaySeconds;
    /**
     * Wall-clock start in milliseconds; a value of 0 makes the elapsed time -1.
     */
    private long startTime;
    private AspectRatio aspectRatio;
    private String outputPath;
    private boolean mirror;

    class ComposeTask implements Runnable {

        /**
         * The canvas and paint are reused for every frame; the canvas is pointed at each new
         * result bitmap in turn.
         */
        private Canvas canvas;
        private Paint paint;

        private List<String> videoPaths;
        private List<String> danmakuPaths;

        private int frameCount;
        private int fps;
        private Handler handler;

        ComposeTask(Handler handler, List<String> videoPaths, List<String> danmakuPaths, int frameCount, int fps) {
            this.handler = handler;
            this.videoPaths = videoPaths;
            this.danmakuPaths = danmakuPaths;
            this.fps = fps;
            this.frameCount = frameCount;
            canvas = new Canvas();
            paint = new Paint();
            paint.setAntiAlias(true);//是否抗锯齿
            paint.setFilterBitmap(false);//是否进行滤波处理
            paint.setDither(true);//是否使用抖动
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);//优化Bitmap拉伸显示效果
        }

        @Override
        public void run() {
            BLog.d("VideoAndDanmakuJni", "开始视频和弹幕 " + frameCount);
            Bitmap videoBitmap = null;
            Bitmap danmakuBitmap = null;
            Message message = null;

            int result = -1;
            ArrayList<Bitmap> result2 = new ArrayList<>();
            message = Message.obtain();
            BurstLinker burstLinker = new BurstLinker();
            try {
                int width = 480;
                int height = 270;
                burstLinker.open(width, height, outputPath, 0, BurstLinker.CPU_COUNT - 1);
                BLog.d("VideoAndDanmakuJni", "开始视频和弹幕 init");
                // Interruption is checked before each frame. On interrupt the frames so far are
                // recycled, the encoder is closed and the method returns without sending any
                // message.
                for (int i = 0; i < frameCount; i++) {
                    if (Thread.currentThread().isInterrupted()) {
                        BLog.d("VideoAndDanmakuJni", "开始视频和弹幕 isInterrupted");
                        for (Bitmap value : result2) {
                            GifMaker.recycleBitmap(value);
                        }
                        burstLinker.close();
                        return;
                    }
                    String videoPath = videoPaths.get(i);
                    String danmakuPath = danmakuPaths.get(i);
                    // A frame is skipped when either path is null, so the GIF can hold fewer than
                    // frameCount frames.
                    if (videoPath != null && danmakuPath != null) {
                        Bitmap resultBitmap = GifMaker.createBitmap(width, height);
                        canvas.setBitmap(resultBitmap);
                        canvas.drawARGB(255, 0, 0, 0);// 填充整个Canvas
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The bounds-only decode fills outWidth and outHeight, which decodeBitmap
                        // then uses to decide whether videoBitmap can be reused.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(videoPath, options);
                        int videoWidth = options.outWidth;
                        int videoHeight = options.outHeight;
                        // Allocated at the first frame's size, then reused for later frames.
                        if (videoBitmap == null) {
                            videoBitmap = GifMaker.createBitmap(videoWidth, videoHeight);
                        }
                        videoBitmap = GifMaker.decodeBitmap(videoPath, options, videoBitmap);
                        // Fits inside 480x270 by the larger ratio: 1920x1080 gives scale 4 and
                        // 480x270, while portrait 1080x1920 gives about 7.11 and 151x270. The
                        // aspect setting can then recompute the width from the fitted height (360
                        // for 4:3 and 480 for 16:9 at height 270) or stretch the video to the full
                        // frame.
                        float scale = Math.max(videoWidth / (float) width, videoHeight / (float) height);
                        int scaleWith = (int) (videoWidth / scale);
                        int scaleHeight = (int) (videoHeight / scale);
                        if (aspectRatio == AspectRatio.RATIO_ADJUST_SCREEN) {
                            scaleWith = width;
                            scaleHeight = height;
                        } else if (aspectRatio == AspectRatio.RATIO_4_3_INSIDE) {
                            scaleWith = (int) ((scaleHeight * 4) / 3f);
                        } else if (aspectRatio == AspectRatio.RATIO_16_9_INSIDE) {
                            scaleWith = (int) ((scaleHeight * 16) / 9f);
                        }
                        // scaleBitmap recycles the decoded bitmap whenever it returns a new one,
                        // so videoBitmap must be reassigned here.
                        videoBitmap = GifMaker.scaleBitmap(videoBitmap, scaleWith, scaleHeight, paint);
                        float leftMargin = 0;
                        float topMargin = 0;
                        // Centres the scaled video; a 151-wide frame gets a left margin of 164.5.
                        if (scaleWith < width) {
                            leftMargin = (width - scaleWith) / 2f;
                        }
                        if (scaleHeight < height) {
                            topMargin = (height - scaleHeight) / 2f;
                        }
                        if (mirror) {
                            // Scaling by -1 places the image at x from -w to 0, and the two
                            // translations move it back so it starts at leftMargin. For w 360 and
                            // margin 60: -360..0, then -300..60, then 60..420.
                            Matrix matrix = new Matrix();
                            matrix.setScale(-1, 1);// 在这里水平翻转，就是左右颠倒
                            matrix.postTranslate(leftMargin, topMargin);
                            matrix.postTranslate(videoBitmap.getWidth(), 0); // 左右互换后要注意，纵坐标不能变，横坐标变比原先大一个视频宽度
                            canvas.drawBitmap(videoBitmap, matrix, paint);
                        } else {
                            canvas.drawBitmap(videoBitmap, leftMargin, topMargin, paint);
                        }
                        if (danmakuBitmap == null) {
                            danmakuBitmap = GifMaker.createBitmap(width, height);
                        }
                        // Danmaku frames are drawn at the origin without scaling, so they are
                        // expected to be 480x270 already.
                        danmakuBitmap = GifMaker.decodeBitmap(danmakuPath, new BitmapFactory.Options(), danmakuBitmap);
                        canvas.drawBitmap(danmakuBitmap, 0, 0, paint);
                        result2.add(resultBitmap);
                    }
                }
                // All frames are handed over in one call after the loop, so every composed frame
                // stays in memory until then: 518,400 bytes each at 480x270 ARGB_8888.
                burstLinker.addFrames(result2, 4, 0, 0, 0, fps, new ProgressForwarder(this));
                for (Bitmap value : result2) {
                    GifMaker.recycleBitmap(value);
                }
                burstLinker.close();
                // Code 200 carries the elapsed milliseconds in arg1 and the output path in obj.
                result = computeElapsedMillis();
                message.what = 200;
                message.obj = outputPath;
                message.arg1 = result;
                handler.sendMessage(message);
            } catch (Exception e) {
                ErrorLogger2.report(e);
                message.what = 300;
                message.obj = e.toString();
                message.arg1 = result;
                handler.sendMessage(message);
                burstLinker.close();
            } finally {
                GifMaker.recycleBitmap(videoBitmap);
                GifMaker.recycleBitmap(danmakuBitmap);
            }
        }

        /**
         * Truncates the seconds since startTime to whole milliseconds: 2.5 s becomes 2500.
         */
        private int computeElapsedMillis() {
            if (startTime == 0) {
                return -1;
            }
            float elapsed = ((System.currentTimeMillis() - startTime) / 1000f);
            BLog.d("VideoAndDanmakuJni", "视频和弹幕合成 = " + elapsed + "s 出幀 =" + delaySeconds + "s 总耗时 = " + (delaySeconds + elapsed) + "s");
            int result = (int) (elapsed * 1000);
            return result;
        }
    }

    /**
     * outputPath is kept on the composer rather than on the task, and the task reads it when it
     * runs.
     */
    public ComposeTask createTask(int fps, Handler handler, List<String> videoPaths, List<String> danmakuPaths, String outputPath, int frameCount) {
        this.outputPath = outputPath;
        return new ComposeTask(handler, videoPaths, danmakuPaths, frameCount, fps);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setDelay(float delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
