/*
 * Passes an auto-focus result to a registered Handler as a message sent 1.5 seconds later, then
 * forgets the handler, so each setCallback yields at most one message.
 */
package app.player;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {
    private static final String TAG = AutoFocusCallbackHandler.class.getSimpleName();
    private Handler handler;
    private int message;

    void setCallback(Handler autoFocusHandler, int autoFocusMessage) {
        handler = autoFocusHandler;
        message = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            // The success flag travels boxed as the message's obj, alongside the stored what code.
            Message message1 = handler.obtainMessage(message, success);
            handler.sendMessageDelayed(message1, 1500L);
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }
}
