/*
 * Hosts a looper for DecodeHandler. run creates the handler on this thread and then releases a
 * one-count latch, and getHandler waits on that latch, so callers block until the handler exists.
 */
package com.mall.domain.qrcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.mall.ui.qrcode.fragment.QRCodeCaptureFragment;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Looper thread that hosts the decode handler, keeping decoding off the UI thread.
 */
public final class DecodeThread extends Thread {

    private final QRCodeCaptureFragment fragment;
    private final HashMap<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerLatch;

    DecodeThread(QRCodeCaptureFragment fragment,
                        String characterSet) {

        this.fragment = fragment;
        handlerLatch = new CountDownLatch(1);

        // Only a character set hint is ever added; with a null characterSet the map stays empty
        // and the reader uses its defaults.
        hints = new HashMap<DecodeHintType, Object>(2);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    public Handler getHandler() {
        try {
            // If the wait is interrupted, the method returns whatever handler is set at that
            // moment, which may still be null.
            handlerLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(fragment, hints);
        // The latch is released after the handler is assigned and before loop(), which blocks
        // until the looper quits.
        handlerLatch.countDown();
        Looper.loop();
    }

}
