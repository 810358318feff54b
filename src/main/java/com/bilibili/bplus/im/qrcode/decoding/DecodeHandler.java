/*
 * Decodes camera preview frames for the capture screen on the decode thread. Each decode message
 * carries a frame in obj, with its width in arg1 and height in arg2. The frame is rotated a
 * quarter turn, wrapped as a luminance source by CameraManager2, and passed to the reader with the
 * hints. A result goes back to the activity's handler as decode_succeeded. A null frame, or no
 * result, goes back as decode_failed. A quit message stops this thread's looper.
 */
package com.bilibili.bplus.im.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.player.gwt;

import app.player.AppResources9;
import app.player.CameraManager2;

import com.bilibili.bplus.im.qrcode.QRcodeCaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.i;
import com.google.zxing.d;

import java.util.Hashtable;

final class DecodeHandler extends Handler {
    private static final String LOG_TAG = DecodeHandler.class.getSimpleName();
    private final QRcodeCaptureActivity activity;
    private final gwt reader = new gwt();
    private final Hashtable<DecodeHintType, Object> hints;

    DecodeHandler(QRcodeCaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        this.hints = hints;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == AppResources9.Id.decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == AppResources9.Id.quit) {
            // Ends Looper.loop in DecodeThread.run so the thread can finish. Messages sent after
            // this are not handled.
            Looper.myLooper().quit();
        }
    }
    private void decodeFrame(byte[] frame, int width, int height) {
        long start = System.currentTimeMillis();

        Result result = null;

        if(frame == null) {
            Message.obtain(activity.getHandler(), AppResources9.Id.decode_failed)
                    .sendToTarget();
        } else {
            // 这里做了90度的旋转
            byte[] rotatedData = new byte[frame.length];
            // Pixel (x, y) of a width-by-height frame moves to row x, column height-1-y of a
            // height-by-width buffer. With width 4 and height 3, frame index 1 (x 1, y 0) goes to
            // 1*3+3-0-1 = 5.
            for(int y = 0 ; y < height; ++y) {
                for(int x = 0; x < width; ++x) {
                    rotatedData[x * height + height - y - 1] = frame[x + y * width];
                }
            }
            // Width and height are swapped to match the rotated buffer.
            d source = CameraManager2.get().buildLuminanceSource(rotatedData,
                    height, width);
            BinaryBitmap bitmap = new BinaryBitmap(new i(source));

            try {
                // A ReaderException only leaves result null, which turns into decode_failed below.
                result = reader.b(bitmap, hints);
            } catch (ReaderException re) {
            } finally {
                // Sits in finally, so it runs whether or not decoding produced a result.
                reader.b();
            }

            if(result != null) {
                Message.obtain(activity.getHandler(), AppResources9.Id.decode_succeeded, result)
                        .sendToTarget();
            } else {
                Message.obtain(activity.getHandler(), AppResources9.Id.decode_failed)
                        .sendToTarget();
            }
        }
    }

}
