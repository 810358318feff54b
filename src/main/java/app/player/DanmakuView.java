/*
 * Stand-in for the danmaku engine's view (the engine, master.flame.danmaku, is not rebuilt here:
 * see stubs/danmaku): the view that the player's danmaku layer and the feed's overlay hold. It
 * reads its danmaku through a parser and plays them on its clock, telling its callback when it is
 * ready and when it has played to the end. It draws nothing, so no danmaku stands under a tap: a
 * tap is a tap on the view.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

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

    public DanmakuView(Context context) {
        super(context);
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

    public void setCallback(DanmakuHandler.DanmakuCallback callback) {
        this.callback = callback;
    }

    /** Reads the parser's danmaku on this view's clock; the callback hears onStart once they are read. */
    public void prepare(DanmakuParser2 parser, DanmakuContext context) {
        parser.danmakuContext = context;
        parser.displayContext = clock;
        parser.listener = new DanmakuParser2.Listener() {
            @Override
            public void onDanmakuAdded(DanmakuItem item) {
                endTime = Math.max(endTime, item.getTime() + (item.duration != null ? item.duration.a : 0));
            }
        };
        danmakus = parser.parse();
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

    public void resume() {
        clock.start();
        scheduleFinish();
    }

    public void pause() {
        clock.pause();
        handler.removeCallbacks(finish);
    }

    public void seekTo(Long time) {
        clock.seekTo(time);
        scheduleFinish();
    }

    /** Readies the current frame before the view is drawn into a screenshot: this view draws nothing. */
    public void prepareDraw() {
    }

    public boolean isRunning() {
        return clock.isRunning();
    }

    public void release() {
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
