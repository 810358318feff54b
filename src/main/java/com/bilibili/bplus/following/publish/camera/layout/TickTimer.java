package com.bilibili.bplus.following.publish.camera.layout;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown driven by a Handler. The Handler binds to the looper of the thread that creates the
 * timer, so the callbacks run on that thread.
 */
public abstract class TickTimer {

    private static final String TAG = TickTimer.class.getCanonicalName();

    /**
     * 总时间，单位毫秒。
     */
    private final long millisInFuture;

    /**
     *计数时间间隔.
     */
    private final long countDownInterval;

    private long initialValue;

    /**
     * 是否停止
     */
    private boolean cancelled = false;

    /**
     * Whether the timer is paused
     */
    private boolean paused = false;

    /**
     * Whether the timer has finished.
     */
    private boolean finished = false;

    /**
     * End time (absolute time elapsed from system boot).
     */
    private long endTime;

    /**
     * Time elapsed as of the last tick.
     */
    private long elapsed = 0;

    TickTimer(long millisInFuture, long countDownInterval, long initialValue) {
        this.millisInFuture = millisInFuture;
        this.initialValue = initialValue;
        this.countDownInterval = countDownInterval;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getElapsed() {
        return elapsed;
    }

    /**
     * Callback fired on ticks.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * Starts the timer.
     *
     * @return The started timer.
     */
    public final synchronized TickTimer start() {
        cancelled = false;
        paused = false;
        finished = false;
        // A non-positive duration calls onFinish synchronously inside start and posts no message.
        if (millisInFuture <= 0) {
            onFinish();
            finished = true;
        } else {
            // elapsedRealtime counts from boot and does not follow wall-clock changes.
            endTime = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG));
        }
        return this;
    }

    private static final int MSG = 1;

    // handles counting down
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (TickTimer.this) {
                // A pending message is dropped, so no further callbacks fire until start posts a
                // new one.
                if (cancelled || paused) {
                    return;
                }
                final long millisLeft = endTime - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                    // Set only after onFinish returns.
                    finished = true;
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    final long lastTickStart = SystemClock.elapsedRealtime();

                    onTick(millisLeft);

                    // Example: 10000 ms total with 7000 ms left gives 3000 ms elapsed.
                    elapsed = millisInFuture - millisLeft;

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) {
                        // Example: with a 1000 ms interval, an onTick that took 2300 ms gives
                        // -1300, which becomes 700. The missed tick is skipped rather than fired
                        // late.
                        delay += countDownInterval;
                    }

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

}
