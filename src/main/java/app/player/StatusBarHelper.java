/*
 * Tints the status bar and switches its icon color across Android versions and vendor ROMs.
 * Instances read translucent flags from the theme and window, measure the system bars into a
 * SystemBarConfig and add hidden transparent placeholder views to the decor view. The static apply
 * methods make the status bar transparent on Lollipop and later or translucent on KitKat, add or
 * reuse a colored view of status-bar height in the decor view, set fitsSystemWindows on the
 * content, then pick dark or light icons through a chain of Meizu, MIUI, Flyme and Android M
 * checks. When icon color can't be changed, night theme darkens the tint instead, and below KitKat
 * each apply method does nothing.
 */
package app.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import android.support.annotation.ColorInt;
import android.support.v4.widget.DrawerLayout;
import java.lang.reflect.Field;
import java.util.regex.Pattern;
import tv.danmaku.videoplayer.core.android.utils.PhoneBrand;

public class StatusBarHelper {

    /**
     * Value of the qemu.hw.mainkeys property, read once when the class loads; stays null below
     * KitKat, and null is the default passed when the property is absent.
     */
    private static String sMainKeysMode;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sMainKeysMode = SystemProperties.getPropertyOrDefault("qemu.hw.mainkeys", null);
        }
    }

    /**
     * Read by SystemBarConfig.shouldShowNavigationBar, where "1" forces no navigation bar and "0"
     * forces one.
     */
    static String getMainKeysMode() {
        return sMainKeysMode;
    }

    /**
     * Created or found only when mTranslucentStatus is true, so setStatusBarVisible and
     * setStatusBarBackground check that flag before touching it.
     */
    private View mStatusBarView;
    /**
     * Set only when mTranslucentNavigation survives the constructor's navigation-bar check.
     */
    private View mNavigationBarView;
    private boolean mTranslucentStatus;
    private boolean mTranslucentNavigation;
    private boolean mStatusBarVisible;
    private Window mWindow;

    private final SystemBarConfig mConfig;

    public StatusBarHelper(Activity activity) {
        this(activity, activity.getWindow());
    }

    /**
     * Builds state in a fixed order: translucent flags, then mConfig, then the placeholder views,
     * which read mConfig's sizes and the final translucent-navigation flag.
     */
    public StatusBarHelper(Context context, Window window) {
        mWindow = window;
        final ViewGroup decorView = (ViewGroup) mWindow.getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray typedArray = context.obtainStyledAttributes(new int[] {
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation});
            // Indices 0 and 1 follow the order of the attribute array above; recycle runs in
            // finally so the array is released even if a read fails.
            try {
                mTranslucentStatus = typedArray.getBoolean(0, false);
                mTranslucentNavigation = typedArray.getBoolean(1, false);
            } finally {
                typedArray.recycle();
            }

            // A window flag set in code also counts, so either the theme or the flags can turn
            // translucency on; neither can turn it off here.
            final WindowManager.LayoutParams winParams = mWindow.getAttributes();
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                mTranslucentStatus = true;
            }
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                mTranslucentNavigation = true;
            }
        }
        // mConfig receives the flags before the navigation check below, so its
        // translucentNavigation can stay true while this helper's field becomes false.
        mConfig = new SystemBarConfig(context, mTranslucentStatus, mTranslucentNavigation);

        // No measurable navigation bar height means nothing to cover, so no navigation placeholder
        // is added.
        if (!mConfig.hasNavigationBarSpace()) {
            mTranslucentNavigation = false;
        }

        // The status view is added first, and its right margin depends on the already settled
        // mTranslucentNavigation.
        if (mTranslucentStatus) {
            addStatusBarView(context, decorView);
        }
        if (mTranslucentNavigation) {
            addNavigationBarView(context, decorView);
        }
    }

    public void setStatusBarVisible(boolean visible) {
        // Recorded even when there is no status view; only the view's visibility acts on it.
        mStatusBarVisible = visible;
        if (mTranslucentStatus) {
            mStatusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarBackground(int resId) {
        if (mTranslucentStatus) {
            mStatusBarView.setBackgroundResource(resId);
        }
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    /**
     * A view already carrying this id in the container is reused as is, so a second helper on the
     * same window doesn't stack another view, and the reused view keeps its old layout and color.
     */
    private void addStatusBarView(Context context, ViewGroup container) {
        mStatusBarView = container.findViewById(R.id.bili_status_bar_view);
        if (mStatusBarView == null) {
            mStatusBarView = new View(context);
            mStatusBarView.setId(R.id.bili_status_bar_view);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
            layoutParams.gravity = Gravity.TOP;
            // When the navigation bar sits at the side, as on a phone in landscape, the right
            // margin keeps the status view from running under it.
            if (mTranslucentNavigation && !mConfig.isLargeScreen()) {
                layoutParams.rightMargin = mConfig.getNavigationBarWidth();
            }
            mStatusBarView.setLayoutParams(layoutParams);
            mStatusBarView.setBackgroundColor(Color.TRANSPARENT);
            // Starts hidden and transparent; setStatusBarVisible and setStatusBarBackground make
            // it visible and colored.
            mStatusBarView.setVisibility(View.GONE);

            container.addView(mStatusBarView);
        }
    }

    private void addNavigationBarView(Context context, ViewGroup container) {
        mNavigationBarView = container.findViewById(R.id.bili_status_navigation_view);
        if (mNavigationBarView == null) {
            mNavigationBarView = new View(context);
            mNavigationBarView.setId(R.id.bili_status_navigation_view);

            FrameLayout.LayoutParams layoutParams;
            // isLargeScreen decides placement: a full-width strip at the bottom with the bar's
            // height, or a full-height strip on the right with the bar's width.
            if (mConfig.isLargeScreen()) {
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getNavigationBarHeight());
                layoutParams.gravity = Gravity.BOTTOM;
            } else {
                layoutParams = new FrameLayout.LayoutParams(
                        mConfig.getNavigationBarWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.RIGHT;
            }
            mNavigationBarView.setLayoutParams(layoutParams);
            mNavigationBarView.setBackgroundColor(Color.TRANSPARENT);
            mNavigationBarView.setVisibility(View.GONE);

            container.addView(mNavigationBarView);
        }
    }

    /**
     * Snapshot of bar sizes and orientation taken at construction; nothing updates it afterwards,
     * so after a rotation its values describe the old orientation.
     */
    public static final class SystemBarConfig {

        private final boolean hasNavigationBarSpace;
        private final int actionBarHeight;
        private final boolean portrait;
        private final float smallestWidthDp;
        private final int statusBarHeight;
        private final int navigationBarHeight;
        private final int navigationBarWidth;
        private final boolean translucentStatus;
        private final boolean translucentNavigation;

        private SystemBarConfig(Context context, boolean translucentStatus,
                                boolean translucentNavigation) {
            final Resources resources = context.getResources();
            portrait = (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            smallestWidthDp = getSmallestWidthDp(resources);
            // Resolved by name from the context's resources; 0 if the dimen isn't found.
            statusBarHeight = getDimensionByName(resources, "status_bar_height");
            actionBarHeight = getActionBarHeight(context);
            navigationBarHeight = getNavigationBarHeight(context);
            navigationBarWidth = getNavigationBarWidth(context);

            // Follows the height alone, which is 0 below KitKat or whenever the real display isn't
            // larger than the usable area.
            hasNavigationBarSpace = navigationBarHeight > 0;
            this.translucentStatus = translucentStatus;
            this.translucentNavigation = translucentNavigation;
        }

        /**
         * Resolves the theme's actionBarSize and converts it to pixels with the context's display
         * metrics; 0 below Ice Cream Sandwich.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getActionBarHeight(Context context) {
            int result = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TypedValue tv = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                result = TypedValue.complexToDimensionPixelSize(tv.data,
                        context.getResources().getDisplayMetrics());
            }
            return result;
        }

        /**
         * Reads navigation_bar_height from the system resources rather than the context's, and
         * only after hasNavigationBar has seen a size difference; otherwise 0.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private int getNavigationBarHeight(Context context) {
            int result = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (hasNavigationBar(context)) {
                    int id = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
                    if (id > 0) {
                        result = Resources.getSystem().getDimensionPixelSize(id);
                    }
                }
            }
            return result;
        }

        /**
         * Uses shouldShowNavigationBar rather than a size comparison, so the width can be nonzero
         * while the height is 0.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getNavigationBarWidth(Context context) {
            int result = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (shouldShowNavigationBar(context)) {
                    final Resources resources = context.getResources();
                    result = getDimensionByName(resources, "navigation_bar_width");
                }
            }
            return result;
        }

        /**
         * Compares the longer side of the real display with the longer side of the usable area, so
         * orientation doesn't matter: real 1080x1920 against usable 1080x1794 gives 1920 > 1794,
         * true.
         */
        public boolean hasNavigationBar(Context context) {
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            final Point size = new Point();
            display.getSize(size);
            final Point realSize = getRealDisplaySize(context);

            return Math.max(realSize.y, realSize.x) > Math.max(size.y, size.x);
        }

        /**
         * Returns the full physical size: getRealSize from Jelly Bean MR1, reflective getRawWidth
         * and getRawHeight on Ice Cream Sandwich to Jelly Bean, and getSize otherwise. The getSize
         * fallback equals the usable area, so hasNavigationBar then reports false.
         */
        public Point getRealDisplaySize(Context context) {
            final Point realSize = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(realSize);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    Method getRawH = Display.class.getMethod("getRawHeight");
                    Method getRawW = Display.class.getMethod("getRawWidth");
                    realSize.x = (Integer) getRawW.invoke(display);
                    realSize.y = (Integer) getRawH.invoke(display);
                } catch (Exception e) {
                    display.getSize(realSize);
                }
            } else {
                display.getSize(realSize);
            }

            return realSize;
        }

        /**
         * With the framework's config_showNavigationBar present, the mainkeys property overrides
         * it: "1" hides, "0" shows, and anything else, null included, defers to the resource.
         * Without the resource, a bar is assumed exactly when there is no permanent menu key.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean shouldShowNavigationBar(Context context) {
            boolean show;
            final Resources res = context.getResources();
            int resId = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (resId != 0) {
                boolean hasNavigationBar = res.getBoolean(resId);
                if ("1".equals(getMainKeysMode())) {
                    show = false;
                } else if ("0".equals(getMainKeysMode())) {
                    show = true;
                } else {
                    show = hasNavigationBar;
                }
            } else {
                show = !ViewConfiguration.get(context).hasPermanentMenuKey();
            }
            return show;
        }

        /**
         * Looks up the name in the android package; an id of 0 means not found and gives 0 pixels.
         */
        private int getDimensionByName(Resources resources, String dimenKey) {
            final int id = resources.getIdentifier(dimenKey, "dimen", "android");
            return id > 0 ? resources.getDimensionPixelSize(id) : 0;
        }

        /**
         * Converts pixels to dp on both axes and keeps the smaller, e.g. 1080x1920 at density 3
         * gives 360 by 640, so 360.
         */
        private float getSmallestWidthDp(Resources resources) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float widthDp = metrics.widthPixels / metrics.density;
            float heightDp = metrics.heightPixels / metrics.density;
            return Math.min(widthDp, heightDp);
        }

        /**
         * True for every portrait configuration and for any screen at least 600dp on its short
         * side, so a phone counts as large except in landscape, where the navigation views go to
         * the right.
         */
        public boolean isLargeScreen() {
            return smallestWidthDp >= 600 || portrait;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public boolean hasNavigationBarSpace() {
            return hasNavigationBarSpace;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }

        public int getNavigationBarWidth() {
            return navigationBarWidth;
        }

        /**
         * Adds the status bar height only when translucent status was on, plus the action bar
         * height on request, e.g. 72 + 168 = 240 pixels.
         */
        public int getTopPadding(boolean withActionBar) {
            int top = 0;
            if (translucentStatus) {
                top += statusBarHeight;
            }

            if (withActionBar) {
                top += actionBarHeight;
            }

            return top;
        }

    }


    /**
     * Shared scratch array for darkenColor, overwritten on each call.
     */
    static float[] hsvBuffer = new float[3];

    /**
     * 设置状态栏颜色
     */
    public static void applyStatusBarTint(Activity activity, @ColorInt int statusBarTintColor) {
        // Steps run in order: decide icon handling, set window flags, add the tint view, then let
        // the content fit below it and set icon color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            ViewGroup realDecorView = (ViewGroup) ((ViewGroup) window
                    .getDecorView()).findViewById(android.R.id.content);
            // When the platform or ROM can't change icon color, the icon calls below are skipped
            // and, in night theme, the tint itself is darkened; a color of 0 is left as is.
            boolean darkenIcons = true;
            if (!isStatusBarColorSupported()) {
                // direct set the color
                darkenIcons = false;
                if (ToolbarThemeHelper.isNightTheme(activity) && statusBarTintColor != 0) {
                    statusBarTintColor = darkenColor(statusBarTintColor);
                }
            }

            // On Lollipop and later the window draws the bar, makes it transparent and lets the
            // layout extend beneath it, so the tint view added below shows through; on KitKat the
            // translucent flag does that job.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 清除透明状态栏
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                int systemUiFlags = window.getDecorView().getSystemUiVisibility();
                systemUiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.getDecorView().setSystemUiVisibility(systemUiFlags);

                window.setStatusBarColor(Color.TRANSPARENT);

            } else {
                // 设置透明状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // The tint view goes at the end of the decor view's children; if one already exists it
            // is only recolored and shown.
            addStatusBarViewDefault(decorView, statusBarTintColor, true);

            // The content's first child fits system windows so it is padded below the bar; a
            // DrawerLayout is skipped here.
            View drawView = realDecorView.getChildAt(0);
            if (drawView != null && !(drawView instanceof DrawerLayout)) {
                drawView.setFitsSystemWindows(true);
            }
            // Night theme calls setStatusBarDarkMode and day theme clears it, each through the
            // vendor chain further down.
            if (darkenIcons) {
                boolean night = ToolbarThemeHelper.isNightTheme(activity);
                if (night) {
                    setStatusBarDarkMode(activity);
                } else {
                    clearStatusBarDarkMode(activity);
                }
            }
        }
    }

    /**
     * Same sequence as applyStatusBarTint, but for a bare Window: the theme is checked on the
     * window's context and icons are switched through the Window variants.
     */
    public static void applyWindowStatusBarTint(Window mWindowDim, @ColorInt int statusBarTintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = mWindowDim;
            Context context = window.getContext();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            ViewGroup realDecorView = (ViewGroup) ((ViewGroup) window
                    .getDecorView()).findViewById(android.R.id.content);
            boolean darkenIcons = true;
            if (!isStatusBarColorSupported()) {
                // direct set the color
                darkenIcons = false;
                if (ToolbarThemeHelper.isNightTheme(context) && statusBarTintColor != 0) {
                    statusBarTintColor = darkenColor(statusBarTintColor);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 清除透明状态栏
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                int systemUiFlags = window.getDecorView().getSystemUiVisibility();
                systemUiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.getDecorView().setSystemUiVisibility(systemUiFlags);

                window.setStatusBarColor(Color.TRANSPARENT);

            } else {
                // 设置透明状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            addStatusBarViewDefault(decorView, statusBarTintColor, true);

            View drawView = realDecorView.getChildAt(0);
            if (drawView != null && !(drawView instanceof DrawerLayout)) {
                drawView.setFitsSystemWindows(true);
            }
            if (darkenIcons) {
                boolean night = ToolbarThemeHelper.isNightTheme(context);
                if (night) {
                    setWindowStatusBarDarkMode(window);
                } else {
                    clearWindowStatusBarDarkMode(window);
                }
            }
        }
    }

    /**
     * Expects a DrawerLayout whose first two children are ViewGroups, content then menu; another
     * child type throws ClassCastException.
     */
    public static void applyStatusBarTintWithDrawer(Activity activity, DrawerLayout drawerLayout, @ColorInt int statusBarTintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            ViewGroup content = (ViewGroup) drawerLayout.getChildAt(0);
            ViewGroup menu = (ViewGroup) drawerLayout.getChildAt(1);
            boolean darkenIcons = true;
            if (!isStatusBarColorSupported()) {
                // direct set the color
                darkenIcons = false;
                if (ToolbarThemeHelper.isNightTheme(activity) && statusBarTintColor != 0) {
                    statusBarTintColor = darkenColor(statusBarTintColor);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 清除透明状态栏
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                int systemUiFlags = window.getDecorView().getSystemUiVisibility();
                systemUiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.getDecorView().setSystemUiVisibility(systemUiFlags);

                window.setStatusBarColor(Color.TRANSPARENT);

            } else {
                // 设置透明状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // Here the tint view is inserted at index 0 of the decor view rather than appended,
            // when it is first created.
            addStatusBarView(decorView, statusBarTintColor, true, true);

            // Only the content child fits under the bar; the drawer and its menu don't, so the
            // open menu draws behind the status bar.
            drawerLayout.setFitsSystemWindows(false);
            content.setFitsSystemWindows(true);
            menu.setFitsSystemWindows(false);

            if (darkenIcons) {
                boolean night = ToolbarThemeHelper.isNightTheme(activity);
                if (night) {
                    setStatusBarDarkMode(activity);
                } else {
                    clearStatusBarDarkMode(activity);
                }
            }
        }
    }

    /**
     * Like applyStatusBarTint but leaves fitsSystemWindows untouched, so content stays where its
     * own layout puts it, which on Lollipop and later may be under the bar.
     */
    public static void applyStatusBarTintOnly(Activity activity, @ColorInt int statusBarTintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            boolean darkenIcons = true;
            if (!isStatusBarColorSupported()) {
                // direct set the color
                darkenIcons = false;
                if (ToolbarThemeHelper.isNightTheme(activity) && statusBarTintColor != 0) {
                    statusBarTintColor = darkenColor(statusBarTintColor);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 清除透明状态栏
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                int systemUiFlags = window.getDecorView().getSystemUiVisibility();
                systemUiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.getDecorView().setSystemUiVisibility(systemUiFlags);

                window.setStatusBarColor(Color.TRANSPARENT);

            } else {
                // 设置透明状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            addStatusBarViewDefault(decorView, statusBarTintColor, true);

            if (darkenIcons) {
                boolean night = ToolbarThemeHelper.isNightTheme(activity);
                if (night) {
                    setStatusBarDarkMode(activity);
                } else {
                    clearStatusBarDarkMode(activity);
                }
            }
        }
    }

    /**
     * Window counterpart of applyStatusBarTintOnly, reading the theme from the window's context.
     */
    public static void applyWindowTintOnly(Window mWindowDim, @ColorInt int statusBarTintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = mWindowDim;
            Context context = window.getContext();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            boolean darkenIcons = true;
            if (!isStatusBarColorSupported()) {
                // direct set the color
                darkenIcons = false;
                if (ToolbarThemeHelper.isNightTheme(context) && statusBarTintColor != 0) {
                    statusBarTintColor = darkenColor(statusBarTintColor);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 清除透明状态栏
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                int systemUiFlags = window.getDecorView().getSystemUiVisibility();
                systemUiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.getDecorView().setSystemUiVisibility(systemUiFlags);

                window.setStatusBarColor(Color.TRANSPARENT);

            } else {
                // 设置透明状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            addStatusBarViewDefault(decorView, statusBarTintColor, true);

            if (darkenIcons) {
                boolean night = ToolbarThemeHelper.isNightTheme(context);
                if (night) {
                    setWindowStatusBarDarkMode(window);
                } else {
                    clearWindowStatusBarDarkMode(window);
                }
            }
        }
    }

    public static void setTranslucentStatusBar(Activity activity) {
        setTranslucentWindow(activity.getWindow());
    }

    /**
     * Makes the status bar translucent and pulls the content's first child up by the status bar
     * height, e.g. a 72px bar gives a topMargin of -72, replacing any margin it had. That child
     * needs FrameLayout.LayoutParams or the cast throws ClassCastException.
     */
    public static void setTranslucentWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int systemUiFlag = window.getDecorView().getSystemUiVisibility();
                systemUiFlag |=
                        (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.getDecorView().setSystemUiVisibility(systemUiFlag);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            View parent = ((ViewGroup) window.getDecorView().findViewById(
                    android.R.id.content)).getChildAt(0);
            int statusBarHeight = getStatusBarHeight(window.getContext());

            if (parent != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parent
                        .getLayoutParams();
                // fitsSystemWindows adds top padding for the inset, while the negative margin
                // moves the child up by the status bar height.
                android.support.v4.view.ViewCompat.setFitsSystemWindows(parent, true);
                layoutParams.topMargin = -statusBarHeight;
                parent.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 更改状态栏图标、字体的颜色
     */
    public static void setStatusBarDarkMode(Activity activity) {
        Window window = activity.getWindow();
        // The first matching branch wins, so isFlymeOrMiuiTheme must stay ahead of isMiui and
        // FlymeUtils.isFlyme(). On other devices below M nothing changes.
        if (isFlymeOrMiuiTheme()) {
            //Flyme 4.0
            FlymeStatusBarHelper.setLightStatusBar(activity, true);
        } else if (isMiui()) {
            // MIUI 6.0
            setMiuiStatusBarDarkMode(window, true);
        } else if (FlymeUtils.isFlyme()) {
            setStatusBarDarkModeCompat(window, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarIconDarkM23(window, true);
        }
    }

    /**
     * Mirrors setStatusBarDarkMode with false in each branch; both chains must keep the same order
     * so a set and a clear reach the same mechanism.
     */
    public static void clearStatusBarDarkMode(Activity activity) {
        Window window = activity.getWindow();
        if (isFlymeOrMiuiTheme()) {
            //Flyme 4.0
            FlymeStatusBarHelper.setLightStatusBar(activity, false);
        } else if (isMiui()) {
            // MIUI 6.0
            setMiuiStatusBarDarkMode(window, false);
        } else if (FlymeUtils.isFlyme()) {
            setStatusBarDarkModeCompat(window, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarIconDarkM23(window, false);
        }
    }

    /**
     * Window version of the same chain; only the first branch differs, calling
     * FlymeStatusBarHelper's Window method.
     */
    public static void setWindowStatusBarDarkMode(Window window) {
        if (isFlymeOrMiuiTheme()) {
            FlymeStatusBarHelper.setWindowLightStatusBar(window, true);
        } else if (isMiui()) {
            setMiuiStatusBarDarkMode(window, true);
        } else if (FlymeUtils.isFlyme()) {
            setStatusBarDarkModeCompat(window, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarIconDarkM23(window, true);
        }
    }

    /**
     * Window version of clearStatusBarDarkMode, in the same branch order as
     * setWindowStatusBarDarkMode.
     */
    public static void clearWindowStatusBarDarkMode(Window window) {
        if (isFlymeOrMiuiTheme()) {
            FlymeStatusBarHelper.setWindowLightStatusBar(window, false);
        } else if (isMiui()) {
            setMiuiStatusBarDarkMode(window, false);
        } else if (FlymeUtils.isFlyme()) {
            setStatusBarDarkModeCompat(window, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarIconDarkM23(window, false);
        }
    }

    /**
     * Besides toggling SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, it clears the translucent flag and makes
     * the bar color transparent, undoing a KitKat-style translucent setup. Other visibility flags
     * are kept, and nothing happens below M.
     */
    private static void setStatusBarIconDarkM23(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int vis = window.getDecorView().getSystemUiVisibility();
            if (dark) {
                vis |= (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                vis &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.getDecorView().setSystemUiVisibility(vis);
        }
    }

    /**
     * 设置小米状态栏
     */
    private static void setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        // Sets MIUI's dark-mode extra flag through reflection, then always runs the M path in
        // finally, so on M and later both mechanisms agree and a reflection failure still changes
        // the icons.
        Class clazz = window.getClass();
        try {
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask: with the flag as mask, passing the flag sets
            // that bit and passing 0 clears it, leaving other extra flags alone.
            extraFlagField.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        } finally {
            setStatusBarIconDarkM23(window, darkmode);
        }
    }

    /**
     * 使状态栏变色
     */
    private static void addStatusBarView(ViewGroup container, @ColorInt int statusBarTintColor,
                                         boolean force, boolean insertTop) {
        // Found by id in the container, so repeated calls recolor one view; insertTop only matters
        // when the view is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = container.findViewById(R.id.bili_status_bar_view);
            if (statusBarView == null) {
                statusBarView = new View(container.getContext());
                statusBarView.setId(R.id.bili_status_bar_view);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(container.getContext()));
                if (insertTop) {
                    container.addView(statusBarView, 0, layoutParams);
                } else {
                    container.addView(statusBarView, layoutParams);
                }
            }
            statusBarView.setBackgroundColor(statusBarTintColor);
            // force false hides the view but still applies the color.
            statusBarView.setVisibility(force ? View.VISIBLE : View.GONE);
        }
    }

    private static void addStatusBarViewDefault(ViewGroup container, @ColorInt
    int statusBarTintColor, boolean force) {
        // Appends rather than inserting at the top.
        addStatusBarView(container, statusBarTintColor, force, false);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // 0 is never a valid resource id, so a missing dimen leaves the height at 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Its last three tests are the same as FlymeUtils.isFlyme(), so this returns true whenever
     * that does.
     */
    public static boolean isFlymeOrMiuiTheme() {
        // True when PhoneBrand.isMeizu() holds at KITKAT and above, or when the fingerprint,
        // incremental version or display string matches below. Only the display match ignores
        // case.
        return (PhoneBrand.isMeizu() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ||
                Build.FINGERPRINT.contains("Flyme_OS_4") ||
                Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") ||
                Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE)
                        .matcher(Build.DISPLAY).find();
    }

    /**
     * Reads ro.miui.ui.version.name through reflection on android.os.SystemProperties.get, strips
     * v and V and requires at least 6, e.g. "V12" gives 12, true. Any failure, including a missing
     * class or a null or non-numeric value, returns false.
     */
    public static boolean isMiui() {
        String miuiVersion = "ro.miui.ui.version.name";
        final String methodName = "get";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod(methodName, new Class[]{String.class});
            return Integer.parseInt(((String) method.invoke(null, miuiVersion))
                    .replaceAll("[vV]", "")) >= 6;
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Needs both the Flyme Build strings and Lollipop or later.
     */
    public static boolean isFlymeLollipop() {
        return FlymeUtils.isFlyme() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Grows the view's height and top padding by the status bar height together, e.g. height 144
     * with a 72px bar becomes 216 with 72 more top padding, so the content area keeps its size.
     * The layout params must exist and hold a pixel height: MATCH_PARENT (-1) or WRAP_CONTENT (-2)
     * would become 71 or 70. Each call adds again.
     */
    public static void addStatusBarHeightToView(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.getLayoutParams().height += StatusBarHelper.getStatusBarHeight(context);
            view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop() + StatusBarHelper.getStatusBarHeight(context),
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }

    /**
     * Only top padding grows; calling twice adds the height twice.
     */
    public static void padViewForStatusBar(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop() + getStatusBarHeight(context),
                    view.getPaddingRight(),
                    view.getPaddingBottom()
            );
        }
    }

    /**
     * Static twin of SystemBarConfig.getNavigationBarHeight: the system navigation_bar_height when
     * a size difference is detected, else 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasNavigationBar(context)) {
                int resourceId = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = Resources.getSystem().getDimensionPixelSize(resourceId);
                }
            }
        }
        return result;
    }

    /**
     * Same longer-side comparison as SystemBarConfig.hasNavigationBar, e.g. 1920 real against 1794
     * usable gives true.
     */
    public static boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        Point displaySize = new Point();

        d.getSize(displaySize);
        Point realSize = getRealScreenSize(context);

        int displayHeight = Math.max(displaySize.y, displaySize.x);
        int realHeight = Math.max(realSize.y, realSize.x);

        return realHeight > displayHeight;
    }

    /**
     * Same version fallbacks as SystemBarConfig.getRealDisplaySize; the getSize fallback makes
     * hasNavigationBar report false.
     */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                size.x = (Integer) mGetRawW.invoke(d);
                size.y = (Integer) mGetRawH.invoke(d);
            } catch (Exception e) {
                d.getSize(size);
            }
        } else {
            d.getSize(size);
        }
        return size;
    }

    /**
     * True when the theme sets windowTranslucentStatus or the window carries
     * FLAG_TRANSLUCENT_STATUS; always false below KitKat.
     */
    public static boolean isTranslucentStatusBar(Activity activity) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = activity.obtainStyledAttributes(new int[] {
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation
            });
            try {
                result = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
            Window w = activity.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Status bar height when translucent status is on, else 0.
     */
    public static int getTranslucentStatusBarHeight(Activity activity) {
        int result = 0;
        if (isTranslucentStatusBar(activity)) {
            result = getStatusBarHeight(activity);
        }
        return result;
    }

    /**
     * 设置状态栏白底黑字
     *
     * @param dark 是否把状态栏字符颜色设置为深色
     */
    private static void setStatusBarDarkModeCompat(Window window, boolean dark) {

        // Nothing happens below Lollipop; unlike setStatusBarIconDarkM23 it doesn't set the status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上的版本
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int vis = window.getDecorView().getSystemUiVisibility();
            // M and later toggle SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; API 21 and 22 toggle bit 0x10
            // instead, keeping the other bits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //6.0以上代码
                if (dark) {
                    vis |= (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    vis &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //v21,v22
                if (dark) {
                    vis |= 0x10;
                } else {
                    vis &= ~0x10;
                }

            }
            window.getDecorView().setSystemUiVisibility(vis);

        }
    }

    /**
     * Gate for the apply methods: when false they skip icon changes and darken the tint in night
     * theme instead.
     */
    public static boolean isStatusBarColorSupported() {
        return isFlymeOrMiuiTheme() || isMiui() || isFlymeLollipop() || Build.VERSION
                .SDK_INT >= Build.VERSION_CODES.M;
    }

    // Lowers the color's brightness by 20%
    private static int darkenColor(int color) {
        // Only the value channel changes, e.g. V 0.5 becomes 0.4; HSVToColor returns an opaque
        // color, so any alpha in the input is lost.
        Color.colorToHSV(color, hsvBuffer);
        hsvBuffer[2] -= hsvBuffer[2] * 0.2f;
        return Color.HSVToColor(hsvBuffer);
    }
}
