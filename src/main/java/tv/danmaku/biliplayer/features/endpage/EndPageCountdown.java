/*
 * Runs a countdown on a Handler and reports it to one CountdownListener. start sets the total,
 * reports progress 0 and queues a tick; each tick, 50 ms later, takes 0.05 s off, reports elapsed
 * progress in per mille, and queues the next tick until zero, where onFinished fires. pause, stop,
 * resume and resumeIf only remove or queue the pending tick, and dismiss ends the countdown until
 * start is called again. Every tick message carries one code, so removeMessages and hasMessages
 * can find the pending one.
 */
package tv.danmaku.biliplayer.features.endpage;

import android.os.Handler;
import android.os.Message;

import app.player.HandlerFactory;

public class EndPageCountdown {

    public interface CountdownListener {
        void onTick(int progress);
        void onWarning();
        void onFinished();
    }

    /**
     * Code set on every tick message so pending ticks can be removed or detected.
     */
    private static final int MSG_TICK = 19030;
    private static final int TICK_INTERVAL_MS = 50;
    /**
     * A step of 0.05 s every 50 ms keeps the count in step with wall time; 6 seconds takes 120
     * ticks.
     */
    private static final float TICK_STEP = 0.05f;
    private static final int WARNING_THRESHOLD = 3;
    private static final int DEFAULT_SECONDS = 6;

    private final Handler handler = HandlerFactory.getHandler(0);

    private CountdownListener listener;
    private boolean paused;
    private boolean dismissed;
    /**
     * -1 in remainingSeconds and totalSeconds means no countdown is set; dismiss puts both back to
     * -1.
     */
    private float remainingSeconds = -1.0f;
    private float totalSeconds = -1.0f;

    /**
     * One-shot flag: cleared the first time onWarning fires, so the warning is sent at most once
     * per start.
     */
    private boolean autoHideArmed;

    // Counts down by one step per tick and reschedules itself until zero is reached.
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds -= TICK_STEP;
            // Repeated float subtraction can pass below zero, so the value is clamped; this lets
            // the equality check below match and the last tick report 1000.
            if (remainingSeconds <= 0) {
                remainingSeconds = 0.0f;
            }

            if (listener != null) {
                // Example: total 6, remaining 5.95 gives (0.05 / 6) * 1000 = 8.33, truncated to 8.
                listener.onTick(toPermille(remainingSeconds));
            }

            if (autoHideArmed && remainingSeconds <= WARNING_THRESHOLD) {
                autoHideArmed = false;
                if (listener != null) {
                    listener.onWarning();
                }
            }

            if (remainingSeconds == 0) {
                if (listener != null) {
                    listener.onFinished();
                }
            } else {
                // Removing first keeps at most one tick queued at a time.
                handler.removeMessages(MSG_TICK);
                handler.sendMessageDelayed(createMessage(), TICK_INTERVAL_MS);
            }
        }
    };

    private Message createMessage() {
        // Obtaining the message with the runnable makes the handler run tickRunnable when it
        // arrives; the code is added so it can be found later.
        Message msg = Message.obtain(handler, tickRunnable);
        msg.what = MSG_TICK;
        return msg;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * A zero or negative seconds value becomes 6. Paused and dismissed are reset and any pending
     * tick is dropped before the new count begins.
     */
    public void start(int seconds, boolean autoHide) {
        if (seconds <= 0) {
            seconds = DEFAULT_SECONDS;
        }

        dismissed = false;
        paused = false;
        handler.removeMessages(MSG_TICK);

        totalSeconds = seconds;
        remainingSeconds = seconds;

        // Example: start(2, true) never warns, because the total is already under the 3 second
        // threshold.
        autoHideArmed = autoHide && totalSeconds >= WARNING_THRESHOLD;

        if (remainingSeconds < 0) {
            remainingSeconds = -1.0f;
            totalSeconds = -1.0f;
        } else {
            if (listener != null) {
                if (remainingSeconds > 0) {
                    listener.onTick(toPermille(remainingSeconds));
                } else {
                    listener.onFinished();
                }
            }
            handler.sendMessageDelayed(createMessage(), TICK_INTERVAL_MS);
        }
    }

    /**
     * Leaves paused unset, so a later resume can queue the tick again.
     */
    public void stop() {
        handler.removeMessages(MSG_TICK);
    }

    /**
     * Does nothing after dismiss, while paused, once the count reached zero, or when a tick is
     * already queued.
     */
    public void resume() {
        if (dismissed || paused) {
            return;
        }
        if (remainingSeconds > 0 && !handler.hasMessages(MSG_TICK)) {
            handler.sendMessageDelayed(createMessage(), TICK_INTERVAL_MS);
        }
    }

    public void pause() {
        paused = true;
        stop();
    }

    /**
     * Always clears the pause, but only queues a tick when asked; a dismissed countdown still
     * stays stopped.
     */
    public void resumeIf(boolean shouldResume) {
        paused = false;
        if (shouldResume) {
            resume();
        }
    }

    /**
     * dismissed is set before the callback, so the listener receives -1 from getProgress.
     */
    public void dismiss() {
        dismissed = true;
        handler.removeMessages(MSG_TICK);
        if (listener != null && remainingSeconds >= 0) {
            listener.onTick(getProgress());
        }
        remainingSeconds = -1.0f;
        totalSeconds = -1.0f;
    }

    /**
     * Returns -1 after dismiss, 0 when no countdown is set, and otherwise elapsed per mille.
     */
    public int getProgress() {
        if (dismissed) {
            return -1;
        }
        if (remainingSeconds < 0) {
            return 0;
        }
        return toPermille(remainingSeconds);
    }

    // Elapsed share of the countdown in per mille.
    public int toPermille(float seconds) {
        // Example: total 6 and 3 seconds left gives (6 - 3) / 6 * 1000 = 500.
        return (int) ((totalSeconds - seconds) / totalSeconds * 1000.0f);
    }
}
