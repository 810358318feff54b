package app.player;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The window's system bars and display cutout (notch): where the cutout is, laying content into
 * it, hiding the bars (immersive), transparent and light status bars.
 */
public final class BarUtils {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private static final int TRANSPARENT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    private BarUtils() {
    }

    // ---- cutout

    /** The cutout's rectangles on the window's display; empty without one. */
    public static List<Rect> getDisplayCutoutRects(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return Collections.emptyList();
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? Collections.<Rect>emptyList() : new ArrayList<>(cutout.getBoundingRects());
    }

    public static List<Rect> getCutoutRects(Window window) {
        return getDisplayCutoutRects(window);
    }

    public static List<Rect> getNotchRects(Window window) {
        return getDisplayCutoutRects(window);
    }

    public static boolean hasDisplayCutout(Window window) {
        return !getDisplayCutoutRects(window).isEmpty();
    }

    public static boolean hasCutout(Window window) {
        return hasDisplayCutout(window);
    }

    public static boolean hasNotch(Window window) {
        return hasDisplayCutout(window);
    }

    public static boolean isNotchWindow(Window window) {
        return hasDisplayCutout(window);
    }

    /** Whether the window has a cutout to lay its content around. */
    public static boolean shouldAdjustWindow(Window window) {
        return hasDisplayCutout(window);
    }

    /** Lets the window's content reach into the cutout along the short edges. */
    public static void adjustWindow(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    public static void adaptCutout(Window window) {
        adjustWindow(window);
    }

    public static void adjustNotch(Window window) {
        adjustWindow(window);
    }

    public static void applyNotchMode(Window window) {
        adjustWindow(window);
    }

    // ---- immersive

    /** Hides the status and navigation bars; a swipe shows them for a while. */
    public static void setImmersive(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | IMMERSIVE_FLAGS);
    }

    public static void hideBars(Window window) {
        setImmersive(window);
    }

    public static boolean isImmersive(Window window) {
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    /** Shows the bars again. */
    public static void clearImmersive(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~IMMERSIVE_FLAGS);
    }

    public static void resetImmersive(Window window) {
        clearImmersive(window);
    }

    // ---- status bar

    /** Lays the content under a transparent status bar. */
    public static void makeWindowTransparent(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | TRANSPARENT_FLAGS);
    }

    /** Undoes {@link #makeWindowTransparent} and {@link #setImmersive}: the bars as the theme has them. */
    public static void restoreWindowFlags(Window window) {
        TypedArray a = window.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.windowDrawsSystemBarBackgrounds});
        if (a.getBoolean(0, false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        a.recycle();
        a = window.getContext().obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
        window.setStatusBarColor(a.getColor(0, Color.BLACK));
        a.recycle();
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~(IMMERSIVE_FLAGS | TRANSPARENT_FLAGS));
    }

    public static void resetWindowTint(Window window) {
        restoreWindowFlags(window);
    }

    public static boolean isLightStatusBar(Window window) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    /** Dark status bar icons, for a light status bar. */
    public static void setLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void clearLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // ---- orientations

    /** Full screen landscape: bars hidden, content into the cutout. */
    public static void setupLandscapeWindow(Window window) {
        adjustWindow(window);
        setImmersive(window);
    }

    /** Portrait: bars shown, content under a transparent status bar. */
    public static void setupPortraitWindow(Window window) {
        clearImmersive(window);
        makeWindowTransparent(window);
    }

    /** Applies the bars again after the window's configuration changed. */
    public static void refresh(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility());
        decor.requestApplyInsets();
    }
}
