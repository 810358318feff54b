/*
 * Parses a URI string and launches it through UriLauncher, doing nothing for null or empty input.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import tv.danmaku.bili.ui.UriLauncher;

public final class UriOpener {
    public static void openUri(Context context, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            UriLauncher.launch(context, Uri.parse(uri));
        }
    }
}
