/*
 * Runs a looper thread that owns the DecodeHandler, so frame decoding happens off the caller's
 * thread. The constructor builds the decode hints. run creates the handler inside the new looper.
 * getHandler blocks on a one-shot latch until that handler exists, so start must be called first
 * or the caller waits forever.
 */
package com.bilibili.bplus.im.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;

import com.bilibili.bplus.im.qrcode.QRcodeCaptureActivity;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {
    private final QRcodeCaptureActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerLatch;

    DecodeThread(QRcodeCaptureActivity activity, String characterSet) {
        this.activity = activity;
        handlerLatch = new CountDownLatch(1);
        // Holds only the character-set hint, added when characterSet is non-null. With null,
        // decoding gets an empty hint table.
        hints = new Hashtable<>(2);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    Handler getHandler() {
        try {
            handlerLatch.await();
        } catch (InterruptedException ie) {
        }
        // An interrupt ends the wait early. In that case null is returned if the handler has not
        // been created yet.
        return handler;
    }

    @Override
    public void run() {
        // The handler is created after Looper.prepare so it binds to this thread's looper. The
        // latch is released only once the field is assigned.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerLatch.countDown();
        Looper.loop();
    }
}
