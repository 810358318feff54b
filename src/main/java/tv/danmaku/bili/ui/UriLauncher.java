package tv.danmaku.bili.ui;

import android.content.Context;
import android.net.Uri;

import com.bilibili.lib.router.Router;

/**
 * Opens a uri of the app (a bilibili:// screen, an action, a web page) through the app's router.
 */
public final class UriLauncher {
    private UriLauncher() {
    }

    public static void launch(Context context, Uri uri) {
        Router.getGlobal().with(context).open(uri);
    }
}
