package app.player;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bilibili.lib.router.Router;

/** Opens a link through the app's router from a fragment that waits for the page's result. */
public final class RouteUtils {
    private RouteUtils() {
    }

    public static void startForResult(Fragment fragment, Uri uri, int requestCode) {
        Router.getGlobal().withFragment(fragment).withRequestCode(requestCode).open(uri);
    }
}
