/*
 * Reads the app's version code once and keeps it in a static cache. It also measures how far
 * display cutouts reach down from the top edge of a window.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Window;

import java.util.List;

public class AppInfoHelper {

    /**
     * Holds the last version code read. An empty value means it is not known yet, so the lookup
     * runs again on the next call.
     */
    private static String cachedVersionCode = "";
    private static String cachedVersionName = "";

    public static String getVersionCode(Context context) {
        if (context == null) {
            return "";
        }

        if (!TextUtils.isEmpty(cachedVersionCode)) {
            return cachedVersionCode;
        }

        String versionCode = "";

        try {
            // Concatenating onto an empty String turns the int into decimal text, so 6020 becomes
            // "6020". After a lookup failure the cache stays empty and the next call retries.
            versionCode += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter2.report(e);
        }

        cachedVersionCode = versionCode;

        return versionCode;
    }

    public static int getStatusBarHeight(Window window) {
        int statusBarSize = 0;
        if (BarUtils.hasDisplayCutout(window)) {
            List<Rect> rects = BarUtils.getDisplayCutoutRects(window);
            if (rects != null && !rects.isEmpty()) {
                for (Rect rect : rects) {
                    // Only cutouts touching the top edge count, and the deepest one wins. Rects
                    // with bottoms 80 and 100 give 100, a rect starting at 50 is ignored, and no
                    // cutout gives 0.
                    if (rect.top == 0) {
                        statusBarSize = Math.max(statusBarSize, rect.bottom);
                    }
                }
            }
        }
        return statusBarSize;
    }
}
