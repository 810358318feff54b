package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status and navigation bars: their sizes, their colour, translucency, the light (dark-icon)
 * mode, and views laid out below a translucent status bar.
 */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    // ---- sizes ----

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Whether the screen shows a navigation bar: the real screen is larger than the app's area. */
    public static boolean hasNavigationBar(Context context) {
        Point real = getRealScreenSize(context);
        Point app = getScreenSize(context);
        return real.y > app.y || real.x > app.x;
    }

    /** The whole screen's size, bars included. */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        display(context).getRealSize(size);
        return size;
    }

    /** The size that apps get, the bars left out. */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        display(context).getSize(size);
        return size;
    }

    private static Display display(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    // ---- colour ----

    public static boolean isStatusBarColorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** MIUI (Xiaomi's system), whose status bar icons are switched with the vendor's own flags. */
    public static boolean isCustomRomStatusBar() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Flyme, whose status bar icons are switched with the vendor's own flags. */
    public static boolean isAlternateRomStatusBar() {
        return FlymeUtils.isFlyme();
    }

    /** Colours the status bar. */
    public static void setStatusBarColor(Window window, @ColorInt int color) {
        if (!isStatusBarColorSupported()) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        setStatusBarColor(activity.getWindow(), color);
    }

    public static void applyWindowTintOnly(Window window, @ColorInt int color) {
        setStatusBarColor(window, color);
    }

    public static void applyStatusBarTintOnly(Activity activity, @ColorInt int color) {
        setStatusBarColor(activity.getWindow(), color);
    }

    /** Colours the status bar, with dark icons over a light colour and light ones over a dark colour. */
    public static void applyStatusBarTint(Activity activity, @ColorInt int color) {
        setStatusBarColor(activity.getWindow(), color);
        if (isLightColor(color)) {
            setWindowStatusBarDarkMode(activity.getWindow());
        } else {
            clearWindowStatusBarDarkMode(activity.getWindow());
        }
    }

    /** Tints the status bar with the toolbar's background colour, when it has one. */
    public static void applyStatusBarTint(Activity activity, View toolbar) {
        if (toolbar != null && toolbar.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            applyStatusBarTint(activity, ((android.graphics.drawable.ColorDrawable) toolbar.getBackground()).getColor());
        }
    }

    /** The drawer draws the status bar's colour behind a translucent bar. */
    public static void setColor(Activity activity, DrawerLayout drawerLayout, @ColorInt int color) {
        setTranslucentStatusBar(activity);
        drawerLayout.setStatusBarBackgroundColor(color);
        drawerLayout.setFitsSystemWindows(true);
    }

    /** Colours the status bar with the theme's colorPrimary. */
    public static void apply(Activity activity) {
        applyStatusBarTint(activity, ThemeUtils.getThemeAttrColor(activity, android.support.v7.appcompat.R.attr.colorPrimary));
    }

    /** Fits the toolbar below a translucent status bar, in the theme's colorPrimary. */
    public static void applyTo(Activity activity, View toolbar) {
        setTranslucentStatusBar(activity);
        fitToolbarToStatusBar(activity, toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ThemeUtils.getThemeAttrColor(activity, android.support.v7.appcompat.R.attr.colorPrimary));
        }
    }

    static boolean isLightColor(@ColorInt int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return Color.alpha(color) > 0 && luminance > 0.5;
    }

    // ---- translucency ----

    /** Lets the content draw behind a transparent status bar. */
    public static void setTranslucentStatusBar(Activity activity) {
        setTranslucentWindow(activity.getWindow());
    }

    public static void setStatusBarTransparent(Activity activity) {
        setTranslucentWindow(activity.getWindow());
    }

    public static void setTranslucentWindow(Window window) {
        if (!isStatusBarColorSupported()) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** A transparent status bar with icons for the theme: dark ones by day, light ones by night. */
    public static void setStatusBarForActivity(Activity activity, Window window) {
        setTranslucentWindow(window);
        if (ThemeUtils.isLightTheme(activity)) {
            clearWindowStatusBarDarkMode(window);
        } else {
            setWindowStatusBarDarkMode(window);
        }
    }

    // ---- icons ----

    /** Dark status bar icons, for a light status bar. */
    public static void setWindowStatusBarDarkMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Light status bar icons again. */
    public static void clearWindowStatusBarDarkMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setStatusBarDarkMode(Activity activity) {
        setWindowStatusBarDarkMode(activity.getWindow());
    }

    public static void clearStatusBarDarkMode(Activity activity) {
        clearWindowStatusBarDarkMode(activity.getWindow());
    }

    public static void setDarkStatusBarFont(Window window) {
        setWindowStatusBarDarkMode(window);
    }

    public static void setLightStatusBarFont(Window window) {
        clearWindowStatusBarDarkMode(window);
    }

    // ---- views below a translucent status bar ----

    /** Makes the view taller by the status bar's height and pads its content down by as much. */
    public static void addStatusBarHeightToView(Context context, View view) {
        if (view == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void fitToolbarToStatusBar(Activity activity, View toolbar) {
        addStatusBarHeightToView(activity, toolbar);
    }

    public static void applyStatusBarPadding(Activity activity, View toolbar) {
        addStatusBarHeightToView(activity, toolbar);
    }
}
