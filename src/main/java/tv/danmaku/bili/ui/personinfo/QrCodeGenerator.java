/*
 * Builds a QR code bitmap by handing the text, an optional size and a color to the global Router's
 * QR generation action, then casting whatever it returns to Bitmap.
 */
package tv.danmaku.bili.ui.personinfo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;

final class QrCodeGenerator {

    public static Bitmap createQrCodeBitmap(String source, int width, int height, int color) {
        // Null or empty text returns null without calling the router.
        if (TextUtils.isEmpty(source)) return null;
        Bundle bundle = new Bundle();
        bundle.putString("source_string", source);
        // A width or height of zero or less leaves that key out of the bundle.
        if (width > 0) bundle.putInt("width", width);
        if (height > 0) bundle.putInt("height", height);
        bundle.putInt("color", color);
        return (Bitmap) Router.getGlobal()
                .withExtras(bundle)
                .call("action://qrcode/generate");
    }
}
