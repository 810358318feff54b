/*
 * A Handler that passes each message to a Callback held only weakly, so queued messages do not
 * keep the callback alive. Once the callback is collected or release runs, messages are silently
 * dropped.
 */
package tv.danmaku.android.util;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class WeakCallbackHandler extends Handler {
    private WeakReference<Callback> callbackRef;

    public WeakCallbackHandler(@NonNull Callback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        if (null != callbackRef) {
            Callback cb = callbackRef.get();
            if (null != cb) {
                cb.handleMessage(msg);
            }
        }
    }

    /**
     * Clears the queue and drops the reference. After this, handleMessage ignores everything.
     */
    public void release() {
        removeCallbacksAndMessages(null);
        callbackRef.clear();
        callbackRef = null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Skips release if it already ran, since release nulls the field.
        if (null != callbackRef) {
            release();
        }
        super.finalize();
    }
}
