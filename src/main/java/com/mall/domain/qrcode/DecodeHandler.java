/*
 * Decodes camera frames with ZXing on the decode looper thread and reports each outcome to the
 * fragment's scan handler. Message 514 carries a YUV byte frame and 528 an RGB int frame, each
 * with width in arg1 and height in arg2. Message 520 quits the looper. A YUV frame is turned a
 * quarter turn before decoding. Success posts 516 with the Result; a YUV failure posts 515 and an
 * RGB failure posts 529. The same MultiFormatReader and hint map serve every frame and are reset
 * after each attempt.
 */
package com.mall.domain.qrcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.player.CameraManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mall.ui.qrcode.fragment.QRCodeCaptureFragment;

import java.util.HashMap;

public final class DecodeHandler extends Handler {

    private final QRCodeCaptureFragment fragment;
    private final MultiFormatReader reader;
    private final HashMap<DecodeHintType, Object> hints;

    DecodeHandler(QRCodeCaptureFragment fragment, HashMap<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        this.fragment = fragment;
        this.hints = hints;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 514:
                decodeYuv((byte[]) message.obj, message.arg1, message.arg2);
                break;
            // myLooper is the looper of the thread running this handler, so the decode thread's
            // loop ends.
            case 520:
                Looper.myLooper().quit();
                break;
            case 528:
                decodeRgb((int[]) message.obj, message.arg1, message.arg2);
                break;
        }
    }


    private void decodeYuv(byte[] data, int width, int height) {
        // A null frame still sends 515, so the capture side asks for another frame; it then skips
        // all decoding below.
        if (data == null) {
            Message message = Message.obtain(fragment.getScanHandler(), 515);
            message.sendToTarget();
        }
        if (data != null) {
            // Rotate the frame by 90 degrees
            byte[] rotatedData = new byte[data.length];
            // Only the first width*height bytes (the luma plane) are moved, so any remaining bytes
            // of rotatedData stay zero. With width 4 and height 2, source index 1 (x=1, y=0) goes
            // to 1*2+2-0-1 = 3, which is a clockwise turn.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
            // After rotation the rows are the old columns, so the luminance source must be built
            // with the swapped sizes.
            int tmp = width; // Swap width and height to match the rotated frame
            width = height;
            height = tmp;
            data = rotatedData;

            LuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);

            Result rawResult = null;
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // A ReaderException means no code was found in this frame; it is swallowed so
                // rawResult stays null and the failure message is sent.
                rawResult = reader.decode(bitmap, hints);
            } catch (ReaderException re) {
                // continue
            } finally {
                // reset runs in finally so that per-decode state never carries into the next
                // frame.
                reader.reset();
            }

            // If the fragment has no scan handler, the result is dropped silently.
            Handler handler = fragment.getScanHandler();
            if (rawResult != null) {
                if (handler != null) {
                    Message message = Message.obtain(handler, 516, rawResult);
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, 515);
                    message.sendToTarget();
                }
            }
        }
    }

    /**
     * Decodes an RGB pixel frame, reusing the same reader from one decode to the next.
     *
     * @param data   The RGB pixels of the frame.
     * @param width  The width of the frame.
     * @param height The height of the frame.
     */
    private void decodeRgb(int[] data, int width, int height) {
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, data);

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result rawResult = null;
        try {
            rawResult = reader.decode(bitmap, hints);
        } catch (ReaderException re) {
            // continue
        } finally {
            reader.reset();
        }

        // RGB failures use 529 instead of 515, and the message still carries the null rawResult as
        // obj.
        int message;
        if (rawResult == null) {
            message = 529;
        } else {
            message = 516;
        }
        Handler handler = fragment.getScanHandler();
        // Result or failure is dropped when the fragment no longer has a scan handler.
        if (handler != null) {
            Message msg = Message.obtain(handler, message, rawResult);
            msg.sendToTarget();
        }
    }


}
