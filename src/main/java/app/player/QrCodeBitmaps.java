/*
 * Asks the app router to generate a QR code bitmap for a text. It puts the text, the width and
 * height when positive, and the fill color into a Bundle, opens the QR generate route with those
 * extras, and casts the returned object to Bitmap. Null or empty text returns null without calling
 * the router.
 */
package app.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;

public class QrCodeBitmaps {

    public static Bitmap createQrCodeBitmap(String txt, int width, int height, int fillColor) {
        Bitmap result = null;
        if (TextUtils.isEmpty(txt)) {
            return result;
        }
        Bundle bundle = new Bundle();
        bundle.putString("source_string", txt);
        // A width or height of zero or less is left out of the bundle instead of being sent.
        if (width > 0) {
            bundle.putInt("width", width);
        }
        if (height > 0) {
            bundle.putInt("height", height);
        }
        bundle.putInt("color", fillColor);
        return ((Bitmap) Router.getGlobal().withExtras(bundle).open("action://qrcode/generate"));
    }


}
