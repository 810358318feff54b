/*
 * Helpers for an activity's system UI visibility flags and for measuring the usable screen size.
 * hideSystemUi and showSystemUi build a flag set for the API level and write it to the decor view
 * through setSystemUiFlags. getUsableScreenSize starts from the full screen size, then either
 * subtracts a display cutout from the longer side or swaps width and height to match a fixed
 * requested orientation. Each helper that takes an activity returns early on null, and
 * getSystemUiFlags returns 0 in that case.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class SystemUiHelper {

    public static void setSystemUiFlags(Activity activity, int flags) {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static void hideSystemUi(Activity activity) {
        if (activity == null) {
            return;
        }
        int uiFlags;
        // SYSTEM_UI_FLAG_IMMERSIVE exists only from KitKat, so older versions get the same set
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        setSystemUiFlags(activity, uiFlags);
    }

    public static void showSystemUi(Activity activity) {
        if (activity == null) {
            return;
        }
        // Exact equality: only flags made of LOW_PROFILE alone skip the change. LOW_PROFILE
        // combined with any other bit does not.
        if (getSystemUiFlags(activity) == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
            return;
        }
        int uiFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The layout flags stay set while the bars are shown, so content keeps the same
            // full-screen layout as in the hidden state.
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        setSystemUiFlags(activity, uiFlags);
    }


    public static void setUiVisibilityListener(Activity activity, View.OnSystemUiVisibilityChangeListener listener) {
        if (activity == null) {
            return;
        }
        // The listener is set on the content view, not on the decor view that the flags are
        // written to.
        activity.getWindow().getDecorView().findViewById(android.R.id.content).setOnSystemUiVisibilityChangeListener(listener);
    }

    public static int getSystemUiFlags(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    public static void clearTranslucentFlag(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }


    /**
     * Cutout path: taken only when the window reports a notch and the device is a tablet, fold,
     * wide-screen or small-screen device, or runs API 28 or newer. Only the first cutout rectangle
     * is used. Example: a 1080x2340 portrait screen with an 80-pixel cutout and a 90-pixel status
     * bar loses max(90, 80), giving 1080x2250. Without a cutout, width and height are swapped when
     * a fixed landscape or portrait request disagrees with them, so 1080x2340 with landscape
     * requested becomes 2340x1080.
     */
    @NonNull
    public static Point getUsableScreenSize(@NonNull Activity activity) {
        Point screenSize = ScreenUtils2.getScreenSize(activity.getApplicationContext());
        Window window = activity.getWindow();
        if ((DeviceCompat2.isTablet() || DeviceCompat2.isFoldDevice() || DeviceCompat2.isWideScreen()
                || DeviceCompat2.isSmallScreen() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && BarUtils.hasNotch(window)) {
            // subtract the cutout from the longer side of the screen
            List<Rect> notchRects = BarUtils.getNotchRects(window);
            if (!notchRects.isEmpty()) {
                Rect rect = notchRects.get(0);
                if (screenSize.y > screenSize.x) {
                    screenSize.y -= getNavigationBarHeight(rect, activity);
                } else {
                    screenSize.x -= getStatusOrNavBarSize(rect);
                }
            }
        } else {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenSize.y > screenSize.x) {
                screenSize = new Point(screenSize.y, screenSize.x);
            } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenSize.x > screenSize.y) {
                screenSize = new Point(screenSize.y, screenSize.x);
            }
        }
        return screenSize;
    }


    /**
     * @param rect 刘海
     * @return the larger of the status bar height and the cutout size
     */
    public static int getNavigationBarHeight(@NonNull Rect rect, @NonNull Activity activity) {
        int navigationBarHeight = StatusBarUtils.getStatusBarHeight((Context) activity);
        // The cutout's thickness is its smaller side when both sides are positive, otherwise the
        // absolute height. The larger of that and the status bar height is returned. Example: a
        // 300x80 cutout with a 90-pixel status bar gives 90.
        int height = Math.abs(rect.height());
        if (rect.height() > 0 && rect.width() > 0) {
            height = Math.abs(Math.min(rect.height(), rect.width()));
        }
        return navigationBarHeight <= height ? height : navigationBarHeight;
    }

    /**
     * @param rect 刘海
     * @return the cutout size
     */
    public static int getStatusOrNavBarSize(@NonNull Rect rect) {
        // Same thickness rule without the status bar. Example: a 300-wide, 80-tall cutout gives
        // 80, and a rect with zero width gives its absolute height.
        if (rect.height() > 0 && rect.width() > 0) {
            return Math.min(rect.height(), rect.width());
        }
        return Math.abs(rect.height());
    }
}
