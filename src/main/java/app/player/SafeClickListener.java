/*
 * Throttles clicks through ListUtils.allowCallWithinInterval. Accepted clicks go to the wrapped
 * listener or, if there is none, to the overridable onThrottledClick. Exceptions are passed to
 * ErrorLogger, which rethrows them in debug builds and logs them otherwise.
 */
package app.player;

import android.support.annotation.IntRange;
import android.view.View;

public class SafeClickListener implements View.OnClickListener {

    private final int delayMs;
    private final View.OnClickListener listener;

    public SafeClickListener() {
        this(null);
    }

    public SafeClickListener(View.OnClickListener listener) {
        // Default interval of 300 ms between accepted clicks.
        this(listener, 300);
    }

    public SafeClickListener(View.OnClickListener listener, @IntRange(from = 0) int delayMs) {
        this.delayMs = delayMs;
        this.listener = listener;
    }

    /**
     * Final, so subclasses customize behaviour through onThrottledClick rather than bypassing the
     * throttle.
     */
    @Override
    public final void onClick(View v) {
        try {
            if (ListUtils.allowCallWithinInterval(this.delayMs)) {
                if (this.listener != null) {
                    this.listener.onClick(v);
                } else {
                    onThrottledClick(v);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError(this, "", e);
        }
    }

    /**
     * Empty by default; a subclass built without a listener overrides this to receive throttled
     * clicks.
     */
    public void onThrottledClick(View v) {

    }
}
