package com.bilibili.app.qrcode.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Draws the view into a bitmap on the calling (main) thread, decodes it on a worker thread with
 * ZXing and hands the text, or the failure, back on the main thread.
 */
public class DecoderDispatcher implements ImageDecoder {

    @Override
    public void decodeImage(View view, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            main.post(callback::onFailure);
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new Thread(() -> {
            String text = decode(bitmap);
            bitmap.recycle();
            main.post(() -> {
                if (text != null) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure();
                }
            });
        }, "qrcode-decoder").start();
    }

    /** The QR code's text, or null when the bitmap holds none. */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
