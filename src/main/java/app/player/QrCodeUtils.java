/*
 * Builds and reads IM share links and renders text as a QR bitmap. An id and a type are wrapped in
 * a QrCodeEntity, turned into JSON with fastjson, Base64-encoded and URL-encoded into the params
 * value; parseQrCode undoes these steps in reverse order. The bitmap comes from a ZXing module
 * matrix copied pixel by pixel.
 */
package app.player;

import android.graphics.Bitmap;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.im.entity.QrCodeEntity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {
    public static String buildLinkUrl(long id, int type, int bilifrom) {
        return "http://link.example/h5/im/app?bilifrom=" + bilifrom + "&params=" + encodeParams(id, type);
    }

    private static String encodeParams(long id, int type) {
        QrCodeEntity qrCodeEntity = new QrCodeEntity();
        qrCodeEntity.type = type;
        qrCodeEntity.id = id;
        // Base64 flag 2 must match the flag used in parseQrCode, or decoding will not reverse this
        // encoding.
        return URLEncoder.encode(Base64.encodeToString(JSONObject.toJSON(qrCodeEntity).toString().getBytes(), 2));

    }

    public static QrCodeEntity parseQrCode(String str) {
        QrCodeEntity qrCodeEntity;
        try {
            // A failure in URL decoding, Base64 decoding or JSON parsing is reported and gives
            // null.
            qrCodeEntity = JSONObject.parseObject(new String(Base64.decode(URLDecoder.decode(str), 2)), QrCodeEntity.class);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            qrCodeEntity = null;
        }
        return qrCodeEntity;
    }

    public static Bitmap createQrBitmap(String url, int width) {
        Bitmap bmp = null;
        try {
            // A null or empty url skips encoding and returns null, as does any exception from
            // ZXing or from creating the bitmap.
            if (url != null && !"".equals(url)) {
                Map<EncodeHintType, Object> hst = new HashMap<>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置编码
                hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//容错级别
                hst.put(EncodeHintType.MARGIN, 1);//设置空白边距的宽度
                QRCodeWriter writer = new QRCodeWriter();
                BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, width, hst);
                // The matrix is requested at width by width, so each pixel maps to one cell. Set
                // cells become opaque black and the rest opaque white, stored row-major at y *
                // width + x.
                int[] pixels = new int[width * width];
                for (int y = 0; y < width; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
                bmp = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565);
                bmp.setPixels(pixels, 0, width, 0, 0, width, width);
                return bmp;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            bmp = null;
        }
        return bmp;
    }

}
