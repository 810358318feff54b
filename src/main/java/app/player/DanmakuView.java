/*
 * Stand-in for the danmaku engine's view (the engine, master.flame.danmaku, is not rebuilt here:
 * see stubs/danmaku): the view that the player's danmaku layer and the feed's overlay hold. It
 * reads its danmaku through a parser and plays them on its clock, telling its callback when it is
 * ready and when it has played to the end. It draws nothing, so no danmaku stands under a tap: a
 * tap is a tap on the view. Made with a frame size, it draws its frames off screen for a time
 * range instead (the GIF's danmaku frames): each frame is empty.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuView extends View implements DanmakuViewBase {

    private final DanmakuLine clock = new DanmakuLine();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onReset();
            }
        }
    };
    private DanmakuHandler.DanmakuCallback callback;
    private DanmakuContainer danmakus;
    private long endTime;
    private DanmakuViewBase.ClickListener clickListener;
    private float clickOffsetX;
    private float clickOffsetY;

    private int frameWidth;
    private int frameHeight;
    private FrameListener frameListener;
    private long rangeStart;
    private long rangeEnd;
    private int frameInterval = 1;
    private volatile boolean framesStopped;
    private boolean drawingCache;

    public DanmakuView(Context context) {
        super(context);
    }

    /** An off-screen view that draws frames of the size, at the scale. */
    public DanmakuView(Context context, int width, int height, float scale) {
        super(context);
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public void setOnFrameAvailableListener(FrameListener listener) {
        this.frameListener = listener;
    }

    /** The time range, in ms, that the off-screen frames cover. */
    public void setTimeRange(long start, long end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    /** The time, in ms, between two off-screen frames. */
    public void setFrameInterval(int interval) {
        this.frameInterval = Math.max(1, interval);
    }

    /** Hears the off-screen frames: the context first, each frame at its time, then how many were drawn. */
    public interface FrameListener {
        void onConfig(DanmakuContext danmakuContext);

        void onFrame(long time, Bitmap bitmap);

        void onFramesFinished(long count);

        void onFailed(int errorCode, String msg);
    }

    public void setOnDanmakuClickListener(DanmakuViewBase.ClickListener listener, float offsetX, float offsetY) {
        this.clickListener = listener;
        this.clickOffsetX = offsetX;
        this.clickOffsetY = offsetY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            clickListener.onViewClick(this, event.getX() + clickOffsetX, event.getY() + clickOffsetY);
        }
        return true;
    }

    @Override
    public void setCallback(DanmakuHandler.DanmakuCallback callback) {
        this.callback = callback;
    }

    /** Reads the parser's danmaku on this view's clock; the callback hears onStart once they are read. */
    @Override
    public void prepare(DanmakuParser2 parser, DanmakuContext context) {
        parser.danmakuContext = context;
        parser.displayContext = clock;
        parser.listener = new DanmakuParser2.Listener() {
            @Override
            public void onDanmakuAdded(DanmakuItem item) {
                endTime = Math.max(endTime, item.getTime() + (item.duration != null ? item.duration.millis : 0));
            }
        };
        danmakus = parser.parse();
        if (frameListener != null) {
            // started after the caller's setFrameInterval that follows prepare
            handler.post(() -> drawFrames(context));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && danmakus != null) {
                    callback.onStart();
                }
            }
        });
    }

    public void start() {
        resume();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isPrepared() {
        return danmakus != null;
    }

    @Override
    public void startPlayback() {
        start();
    }

    @Override
    public void play() {
        resume();
    }

    @Override
    public long getCurrentPosition() {
        return clock.getCurrentTime();
    }

    @Override
    public void showDanmaku() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hideDanmaku() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void setDrawing(boolean drawingCache) {
        this.drawingCache = drawingCache;
    }

    @Override
    public void stop() {
        handler.removeCallbacks(finish);
        clock.reset();
    }

    @Override
    public void restart() {
        stop();
        start();
    }

    public void resume() {
        clock.start();
        scheduleFinish();
    }

    public void pause() {
        clock.pause();
        handler.removeCallbacks(finish);
    }

    @Override
    public void seekTo(Long time) {
        clock.seekTo(time);
        scheduleFinish();
    }

    /**
     * Lays the danmaku out in the video's viewport (px) instead of the whole player: the layer
     * takes the viewport's size, its container having moved to the viewport's corner.
     */
    public void setViewportSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && width > 0 && height > 0 && (lp.width != width || lp.height != height)) {
            lp.width = width;
            lp.height = height;
            requestLayout();
        }
    }

    /** Readies the current frame before the view is drawn into a screenshot: this view draws nothing. */
    public void prepareDraw() {
    }

    public boolean isRunning() {
        return clock.isRunning();
    }

    private void drawFrames(final DanmakuContext context) {
        final FrameListener listener = frameListener;
        if (danmakus == null) {
            listener.onFailed(-1, "no danmaku");
            return;
        }
        new Thread(() -> {
            listener.onConfig(context);
            Bitmap frame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
            long count = 0;
            for (long time = rangeStart; time < rangeEnd && !framesStopped; time += frameInterval) {
                frame.eraseColor(Color.TRANSPARENT);
                listener.onFrame(time, frame);
                count++;
            }
            if (!framesStopped) {
                listener.onFramesFinished(count);
            }
        }, "danmaku-frames").start();
    }

    public void release() {
        framesStopped = true;
        handler.removeCallbacksAndMessages(null);
        clock.reset();
        danmakus = null;
        endTime = 0;
    }

    private void scheduleFinish() {
        handler.removeCallbacks(finish);
        if (clock.isRunning() && danmakus != null) {
            handler.postDelayed(finish, Math.max(0, endTime - clock.getCurrentTime()));
        }
    }
}
