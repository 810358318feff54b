package tv.danmaku.bili.router;

import android.app.Activity;
import android.net.Uri;

import com.bilibili.lib.router.Router;

/**
 * Opens the search page from a toolbar's search action.
 */
public final class RouterHelper2 {

    private RouterHelper2() {
    }

    /**
     * The search action of a main-screen toolbar.
     */
    public static void startPage(Activity activity) {
        openSearch(activity);
    }

    public static void openSearch(Activity activity) {
        Router.getGlobal().withContext(activity).open(Uri.parse("bilibili://search"));
    }
}
