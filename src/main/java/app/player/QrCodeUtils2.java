/*
 * Renders text as a QR code bitmap with ZXing: UTF-8 content at error-correction level H is
 * encoded, the white margin is cropped away, the modules are painted as opaque black and white
 * pixels, and the result is stretched back to the requested width and height so the code fills it.
 * The logo variant builds on that bitmap and draws a logo scaled about its centre. Empty text,
 * encoding failures and drawing failures give null; encoding errors are also passed to
 * ErrorReporter2.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils2 {

    /**
     * 根据指定的文本,生成带宽带高的Bitmap对象
     *
     * @param width 宽度，单位为像素
     * @param height 高度，单位为像素
     */
    public static Bitmap createQrCode(String qrContent, int width, int height) {
        // Null or empty content returns null without encoding.
        if (TextUtils.isEmpty(qrContent)) {
            return null;
        }

        try {
            // 设置编码字符集
            Map<EncodeHintType, Object> encodeHints = new HashMap<>();
            encodeHints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 设置错误修正容量，容量越大，越容易扫描成功
            encodeHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // QRCodeWriter pads the code with a white border to reach the requested size; trimming
            // removes it so the later scaling enlarges only the code itself.
            BitMatrix byteMatrix = trimMatrix(qrCodeWriter.encode(qrContent, BarcodeFormat.QR_CODE, width, height, encodeHints));
            int[] pixels;
            int imgWidth = byteMatrix.getWidth();
            int imgHeight = byteMatrix.getHeight();
            pixels = new int[imgWidth * imgHeight];

            for (int y = 0; y < imgHeight; y++) {
                for (int x = 0; x < imgWidth; x++) {
                    if (byteMatrix.get(x, y)) {
                        // Row-major indexing: pixel (x, y) sits at y * imgWidth + x, matching the
                        // stride passed to setPixels.
                        pixels[y * imgWidth + x] = 0xff000000;
                    } else {
                        pixels[y * imgWidth + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

            // The trimmed bitmap is smaller than requested, so it is stretched back; a non-square
            // request stretches the x and y axes by different factors.
            return scaleBitmap(bitmap, width, height);

        } catch (WriterException e) {
            ErrorReporter2.report(e);
        }
        return null;
    }


    private static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // X and y factors are independent, e.g. a 290-pixel-wide trimmed image scaled to 400 uses
        // about 1.379; filtering is on, so module edges are smoothed.
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }

    private static BitMatrix trimMatrix(BitMatrix matrix) {
        // rec holds left, top, width and height of the set modules; the +1 makes the copy one row
        // and one column larger, reading one step past the box's right and bottom edges.
        int[] rec = matrix.getEnclosingRectangle();
        int width = rec[2] + 1;
        int height = rec[3] + 1;
        BitMatrix newMatrix = new BitMatrix(width, height);
        newMatrix.clear();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (matrix.get(i + rec[0], j + rec[1])) {
                    newMatrix.set(i, j);
                }
            }
        }
        return newMatrix;
    }


    /**
     * 根据指定的文本,生成带宽带高内嵌logo的Bitmap对象
     *
     * @param width 宽度，单位为像素
     * @param height 高度，单位为像素
     */
    public static Bitmap createQrCodeWithLogo(String qrContent, int width, int height, Bitmap logo, int logoOriginWidth, int logoSize) {
        // Null is returned when the plain code fails or has zero size, while a null or zero-sized
        // logo returns the plain code.
        Bitmap codeBitmap = createQrCode(qrContent, width, height);
        if (null == codeBitmap) {
            return null;
        }

        if (null == logo) {
            return codeBitmap;
        }

        int qrWidth = codeBitmap.getWidth();
        int qrHeight = codeBitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if ((qrWidth == 0) || (qrHeight == 0)) {
            return null;
        }

        if ((logoWidth == 0) || (logoHeight == 0)) {
            return codeBitmap;
        }

        float scaleFactor = 0.0f;
        // A positive logoOriginWidth equal to logoSize scales the logo to logoSize pixels wide;
        // otherwise it is sized to a fifth of the code width, e.g. a 500-pixel code and a
        // 200-pixel logo give 500 / 5 / 200 = 0.5, so the logo shows 100 pixels wide.
        if (logoOriginWidth > 0 && (logoSize == logoOriginWidth)) {
            scaleFactor = logoSize * 1.0f / logoWidth;
        } else {
            scaleFactor = qrWidth * 1.0f / 5 / logoWidth;
        }
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            // The code is drawn before the canvas is scaled, so only the logo is affected by the
            // scale.
            canvas.drawBitmap(codeBitmap, 0, 0, null);
            // Scaling pivots on the code's centre and the logo is positioned centred at its own
            // size, so after scaling it stays centred.
            canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(logo, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure discards the bitmap and returns null.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

}
