package com.bilibili.app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/** Draws QR codes. */
public final class QrcodeGenerator {

    /**
     * action://qrcode/generate: the QR code of the extras' "source_string", "width" by "height"
     * pixels (a side left out is 512), its dark modules in "color" on white; null without a source.
     */
    public static class CreateQrcodeAction implements Action<Bitmap> {
        @Override
        public Bitmap act(RouteRequest2 request) {
            Bundle extras = request.extras;
            String source = extras.getString("source_string");
            return TextUtils.isEmpty(source) ? null : create(source, extras.getInt("width", 512),
                    extras.getInt("height", 512), extras.getInt("color", Color.BLACK));
        }
    }

    static Bitmap create(String source, int width, int height, int color) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(source, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? color : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
