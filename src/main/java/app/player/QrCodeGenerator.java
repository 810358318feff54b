/*
 * Produces a QR code Bitmap by passing the text, optional size and colour in a Bundle to the
 * global Router's qrcode generate action, then casting the result.
 */
package app.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;

public class QrCodeGenerator {

    public static Bitmap generateQrCode(String source, int width, int height, int color) {
        if(TextUtils.isEmpty(source)){
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("source_string", source);
        // Width and height are sent only when positive, so the action applies its own defaults
        // otherwise. Empty source text returns null before routing.
        if (width > 0) {
            bundle.putInt("width", width);
        }
        if (height > 0) {
            bundle.putInt("height", height);
        }
        bundle.putInt("color", color);
        return (Bitmap) Router.getGlobal().withExtras(bundle).open("action://qrcode/generate");
    }
}
