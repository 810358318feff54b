/*
 * Reads the default display's size in pixels, using the WindowManager of the given context.
 */
package com.mall.base;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {

        final Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17, getRealMetrics gives the full physical size including the system bars.
        // Older releases fall back to getMetrics, which can leave those bars out.
        if (isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            defaultDisplay.getRealMetrics(dm);
        } else {
            defaultDisplay.getMetrics(dm);
        }
        return dm;
    }

    /**
     * Returns true when the running SDK level is at least versionCode. For example, it returns
     * true for 17 on an API 21 device.
     */
    public static boolean isSdkAtLeast(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }

}
