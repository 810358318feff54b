package app.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its callback once every interval, on the main thread, from start until stop (the IM
 * connection's heartbeat).
 */
public class IdleMonitor {
    private final IdleCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            callBack.onIdle();
            handler.postDelayed(this, interval);
        }
    };

    public IdleMonitor(IdleCallBack callBack) {
        this.callBack = callBack;
    }

    public void start(long intervalMs) {
        stop();
        interval = intervalMs;
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
