package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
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
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Set StatusBar Color
 * <p>
 * 设置沉浸状态栏
 */
public class StatusBarHelper {

    /**
     * Scratch HSV buffer reused by darkenColor; it is shared by all callers.
     */
    static float[] hsvBuffer = new float[3];

    /**
     * 设置状态栏颜色
     */
    public static void applyStatusBarTint(Activity activity, @ColorInt int statusBarTintColor) {
        // Each apply method follows the same order: decide whether icons may be darkened, make the
        // system bar transparent, add or recolor a status bar view, then set the icon mode. Below
        // KITKAT they do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            ViewGroup realDecorView = (ViewGroup) ((ViewGroup) window
                    .getDecorView()).findViewById(android.R.id.content);
            boolean darkenIcons = true;
            // Without icon control the icon mode is left alone, and in night theme a nonzero tint
            // is darkened instead. Zero is skipped because darkenColor returns an opaque color,
            // which would turn a transparent bar black.
            if (!isStatusBarColorSupported()) {
                // direct set the color
                darkenIcons = false;
                if (ToolbarThemeHelper.isNightTheme(activity) && statusBarTintColor != 0) {
                    statusBarTintColor = darkenColor(statusBarTintColor);
                }
            }

            // Translucent status must be cleared for the transparent status bar color to apply.
            // The layout flags let content draw under the bar, and the tinted view supplies the
            // visible color.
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

            // Appended at the end of the decor view with the status bar height; repeated calls
            // reuse the same view by id.
            addStatusBarViewDefault(decorView, statusBarTintColor, true);

            // Pads the root content view below the status bar. A DrawerLayout root is left as is;
            // applyStatusBarTintWithDrawer sets its children instead.
            View drawView = realDecorView.getChildAt(0);
            if (drawView != null && !(drawView instanceof DrawerLayout)) {
                drawView.setFitsSystemWindows(true);
            }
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
     * Same steps as applyStatusBarTint for a bare Window; the theme is read from the window's
     * context.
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
     * Expects the drawer's child 0 to be the content and child 1 the menu, both ViewGroups; any
     * other layout throws ClassCastException or NullPointerException.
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

            // Inserted at index 0 of the decor view rather than appended, unlike the other apply
            // methods.
            addStatusBarView(decorView, statusBarTintColor, true, true);

            // Only the content is padded below the status bar; the drawer and its menu draw under
            // it.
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
     * Like applyStatusBarTint, but leaves the content's fitsSystemWindows untouched, so the
     * caller's layout must leave room for the bar.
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
     * Window version of applyStatusBarTintOnly.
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
     * Lets the first content child draw under the status bar by pulling it up with a negative top
     * margin. A 24 px bar gives a topMargin of -24. That child's layout params must be
     * FrameLayout.LayoutParams. Repeated calls set the same margin rather than adding to it.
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
                android.support.v4.view.u_2.b(parent, true);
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
        // DeviceCompat2.isFlyme(). On other devices below M nothing changes.
        if (isFlymeOrMiuiTheme()) {
            //Flyme 4.0
            FlymeStatusBarHelper.setLightStatusBar(activity, true);
        } else if (isMiui()) {
            // MIUI 6.0
            setMiuiStatusBarDarkMode(window, true);
        } else if (DeviceCompat2.isFlyme()) {
            setStatusBarDarkModeCompat(window, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarIconDarkM23(window, true);
        }
    }

    public static void clearStatusBarDarkMode(Activity activity) {
        Window window = activity.getWindow();
        if (isFlymeOrMiuiTheme()) {
            //Flyme 4.0
            FlymeStatusBarHelper.setLightStatusBar(activity, false);
        } else if (isMiui()) {
            // MIUI 6.0
            setMiuiStatusBarDarkMode(window, false);
        } else if (DeviceCompat2.isFlyme()) {
            setStatusBarDarkModeCompat(window, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarIconDarkM23(window, false);
        }
    }

    /**
     * The window versions mirror the two activity methods above; keep all four branch orders in
     * step.
     */
    public static void setWindowStatusBarDarkMode(Window window) {
        if (isFlymeOrMiuiTheme()) {
            FlymeStatusBarHelper.setWindowLightStatusBar(window, true);
        } else if (isMiui()) {
            setMiuiStatusBarDarkMode(window, true);
        } else if (DeviceCompat2.isFlyme()) {
            setStatusBarDarkModeCompat(window, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarIconDarkM23(window, true);
        }
    }

    public static void clearWindowStatusBarDarkMode(Window window) {
        if (isFlymeOrMiuiTheme()) {
            FlymeStatusBarHelper.setWindowLightStatusBar(window, false);
        } else if (isMiui()) {
            setMiuiStatusBarDarkMode(window, false);
        } else if (DeviceCompat2.isFlyme()) {
            setStatusBarDarkModeCompat(window, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarIconDarkM23(window, false);
        }
    }

    /**
     * dark=true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which requests dark icons; false clears it.
     * Other visibility bits are kept. This is a no-op below M.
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
        Class clazz = window.getClass();
        try {
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            // setExtraFlags(value, mask): the mask limits the change to the dark mode bit, so a
            // value of 0 clears only that bit.
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // A missing class, field or method is only logged; the finally block still applies the
            // platform flag, which does nothing below M.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Looked up by id first, so repeated calls recolor one view instead of stacking new
            // ones. insertTop only matters when the view is first created.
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
            // force=false keeps the view but hides it with GONE.
            statusBarView.setVisibility(force ? View.VISIBLE : View.GONE);
        }
    }

    private static void addStatusBarViewDefault(ViewGroup container, @ColorInt
    int statusBarTintColor, boolean force) {
        addStatusBarView(container, statusBarTintColor, force, false);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Returns 0 when the platform has no status_bar_height resource, which turns the callers'
        // offsets into no-ops.
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isFlymeOrMiuiTheme() {
        // True when DeviceCompat2.isMeizu() holds at KITKAT and above, or when the fingerprint,
        // incremental version or display string matches below. Only the display match ignores
        // case.
        return (DeviceCompat2.isMeizu() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ||
                Build.FINGERPRINT.contains("Flyme_OS_4") ||
                Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") ||
                Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE)
                        .matcher(Build.DISPLAY).find();
    }

    public static boolean isMiui() {
        String miuiVersion = "ro.miui.ui.version.name";
        final String methodName = "get";
        try {
            // Reads the property through the hidden SystemProperties.get. "V10" becomes 10 and
            // passes, while "V5" fails. A value that is not a plain number once v or V is removed
            // throws, and the method returns false.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod(methodName, new Class[]{String.class});
            return Integer.parseInt(((String) method.invoke(null, miuiVersion))
                    .replaceAll("[vV]", "")) >= 6;
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean isFlymeLollipop() {
        return DeviceCompat2.isFlyme() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void addStatusBarHeightToView(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Grows both the height and the top padding by the bar height, so the area below the
            // padding keeps its size. A 48 px view with a 24 px bar becomes 72 px with 24 px more
            // padding. Needs non-null layout params with a fixed pixel height. It is not
            // idempotent: each call adds again.
            view.getLayoutParams().height += StatusBarHelper.getStatusBarHeight(context);
            view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop() + StatusBarHelper.getStatusBarHeight(context),
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }

    /**
     * Adds top padding only; calling twice pads twice.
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

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasNavigationBar(context)) {
                // Read from the system resources, not the app's, and only when hasNavigationBar
                // reports a bar; otherwise the result is 0.
                int resourceId = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = Resources.getSystem().getDimensionPixelSize(resourceId);
                }
            }
        }
        return result;
    }

    public static boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        Point displaySize = new Point();

        d.getSize(displaySize);
        Point realSize = getRealScreenSize(context);

        // The longer sides are compared so orientation does not matter. A real size of 1920
        // against a usable 1794 means a bar is present.
        int displayHeight = Math.max(displaySize.y, displaySize.x);
        int realHeight = Math.max(realSize.y, realSize.x);

        return realHeight > displayHeight;
    }

    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();

        // JELLY_BEAN_MR1 and above report the full screen; on ICE_CREAM_SANDWICH up to JELLY_BEAN
        // the hidden raw size getters are tried. The getSize fallback excludes system decorations,
        // so hasNavigationBar then reports false.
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

    public static boolean isTranslucentStatusBar(Activity activity) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = activity.obtainStyledAttributes(new int[] {
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation
            });
            try {
                // Only index 0, windowTranslucentStatus, is read. The recycle in finally releases
                // the array even if reading throws.
                result = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
            Window w = activity.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // A translucent flag set in code also counts, even when the theme does not declare it.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                result = true;
            }
        }
        return result;
    }

    public static int getTranslucentStatusBarHeight(Activity activity) {
        int result = 0;
        // Returns 0 when the content does not extend under the status bar.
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

        // Does nothing below LOLLIPOP. On M and above it toggles SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // on API 21 and 22 it toggles bit 0x10 instead. Other visibility bits are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上的版本
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int vis = window.getDecorView().getSystemUiVisibility();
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

    public static boolean isStatusBarColorSupported() {
        // Always true from M on. Below M, only the vendor checks allow icon darkening.
        return isFlymeOrMiuiTheme() || isMiui() || isFlymeLollipop() || Build.VERSION
                .SDK_INT >= Build.VERSION_CODES.M;
    }

    // Lowers the color's brightness by 20%
    private static int darkenColor(int color) {
        // Scales only the value channel: V 0.5 becomes 0.4. Hue and saturation stay, and the
        // result is opaque whatever the input alpha was.
        Color.colorToHSV(color, hsvBuffer);
        hsvBuffer[2] -= hsvBuffer[2] * 0.2f;
        return Color.HSVToColor(hsvBuffer);
    }

}
