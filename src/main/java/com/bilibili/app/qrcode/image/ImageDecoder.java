package com.bilibili.app.qrcode.image;

import android.view.View;

/**
 * Reads a QR code from what a view shows.
 */
public interface ImageDecoder {

    void decodeImage(View view, Callback callback);

    /** Answered on the main thread. */
    interface Callback {
        void onSuccess(String result);

        void onFailure();
    }
}
