/*
 * From KitKat on, makes the status bar translucent and adds a view of status-bar height at the top
 * of the decor view, painted the wanted color. setStatusBarTheme and setStatusBarForActivity pick
 * the color and icon shade from night mode, the OS version and the FlymeUtils and MiuiUtils
 * checks. Where those checks match, dark text is turned on through the ROM's own window flags.
 */
package com.bilibili.norraria.videoliveplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import app.player.ErrorLogger;
import app.player.FlymeUtils;
import app.player.MiuiUtils;
import app.player.ResourceIds;
import app.player.StatusBarActivity;
import app.player.ThemeManager;

public class StatusBarUtils {
    /**
     * 0.2 from Lollipop on and 0 before, fixed when the class loads.
     */
    private static float statusBarAlpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0.2f : 0.0f;

    @Deprecated
    public static void setStatusBarColor(Window window, @ColorInt int statusColor, boolean fitSystemWindow) {
        setTranslucentStatusBar(window, statusColor, fitSystemWindow, false);
    }

    /**
     * Does nothing below KitKat. When fitSystemWindow is true, the content's first child stops
     * fitting system windows and the colored view is hidden. When it is false, that child fits
     * system windows and the view shows statusColor.
     */
    @Deprecated
    public static void setTranslucentStatusBar(Window window, @ColorInt int statusColor, boolean fitSystemWindow, boolean darkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setTransparentFlags(window,darkFont);
            int statusBarH = getStatusBarHeight(window.getContext());
            ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
            View rootView = contentView.getChildAt(0);
            if (rootView != null) {
                if (fitSystemWindow) {
                    ViewCompat.setFitsSystemWindows(rootView, false);
                } else {
                    ViewCompat.setFitsSystemWindows(rootView, true);
                }
            }

            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View fakeStatusView = decorView.findViewById(ResourceIds.Id.bili_status_bar_view);
            // Found by id, so repeated calls reuse one view. Its height is set only when it is
            // first created.
            if (fakeStatusView == null) {
                fakeStatusView = new View(window.getContext());
                fakeStatusView.setId(ResourceIds.Id.bili_status_bar_view);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarH);
                decorView.addView(fakeStatusView, params);
            }
            fakeStatusView.setBackgroundColor(statusColor);
            fakeStatusView.setVisibility(fitSystemWindow ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * On Marshmallow and later with darkFont, switches to dark status-bar icons and clears the
     * translucent flag, which must be off for setStatusBarColor to apply. It then makes the system
     * bar transparent.
     */
    private static void setTransparentFlags(Window window,boolean darkFont){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && darkFont){
                // This replaces every other system UI visibility flag on the decor view with this
                // single one.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 全局设置status bar
     *
     * @param window 当前使用的window
     */
    public static void setStatusBarTheme(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        Resources res = window.getContext().getResources();
        // When either ROM check matches, the bar always uses the window background color. In day
        // mode, the ROM's dark-text mode is turned on first.
        if (FlymeUtils.isFlyme() || MiuiUtils.isMiuiV6Plus()) {
            final int statusColor = res.getColor(
                    ResourceIds.Color.theme_color_window_background);
            if (ThemeManager.isNightMode()) {
                setStatusBarColor(window, statusColor, false);
            } else {
                if (MiuiUtils.isMiuiV6Plus()) {
                    setMiuiDarkMode(window);
                } else if (FlymeUtils.isFlyme()) {
                    setFlymeDarkMode(window);
                }
                setStatusBarColor(window, statusColor, false);
            }
        } else {
            // Other ROMs get night_dark at night. In day mode, Marshmallow and later get the
            // window background color with dark icons, and older versions get gray.
            if (ThemeManager.isNightMode()) {
                setStatusBarColor(window, res.getColor(ResourceIds.Color.night_dark), false);
            }else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    setTranslucentStatusBar(window, res.getColor(ResourceIds.Color.theme_color_window_background), false,true);
                }else {
                    setStatusBarColor(window, res.getColor(ResourceIds.Color.gray), false);
                }
            }
        }
    }

    public static void setStatusBarForActivity(Activity activity, Window window) {
        // Only StatusBarActivity instances get themed colors. Any other activity gets a
        // transparent bar, which still does nothing below KitKat because setTranslucentStatusBar
        // checks the version itself.
        if (activity instanceof StatusBarActivity) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }
            Resources res = window.getContext().getResources();
            if (FlymeUtils.isFlyme() || MiuiUtils.isMiuiV6Plus()) {
                final int statusColor = res.getColor(
                        ResourceIds.Color.theme_color_window_background);
                if (ThemeManager.isNightMode()) {
                    setStatusBarColor(window, statusColor, false);
                } else {
                    if (MiuiUtils.isMiuiV6Plus()) {
                        setMiuiDarkMode(window);
                    } else if (FlymeUtils.isFlyme()) {
                        setFlymeDarkMode(window);
                    }
                    setStatusBarColor(window, statusColor, false);
                }
            } else {
                // Transparent whatever the night mode. Marshmallow and later also get dark icons.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    setTranslucentStatusBar(window, Color.TRANSPARENT, false,true);
                }else {
                    setStatusBarColor(window,Color.TRANSPARENT,false);
                }
            }
        } else {
            setStatusBarColor(window,Color.TRANSPARENT,false);
        }
    }

    private static void setFlymeDarkMode(Window window) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        Class<? extends WindowManager.LayoutParams> instance = winParams.getClass();
        int darkFlag = FlymeUtils.getDarkStatusBarFlag(instance);
        int meizuFlags = FlymeUtils.getMeizuFlags(winParams);
        // FlymeUtils returns -1 for a value it could not read, and the flags are then left as they
        // were. The attributes are set back on the window either way.
        if (darkFlag != -1 && meizuFlags != -1) {
            FlymeUtils.setMeizuFlags(winParams, meizuFlags | darkFlag);
        }
        window.setAttributes(winParams);
    }

    private static void setMiuiDarkMode(Window window) {
        Class clazz = window.getClass();
        try {
            // Reads the dark-mode bit by reflection and passes it to setExtraFlags as both value
            // and mask, so only that bit is turned on. Where these members are missing, the
            // reflection throws and the error is only logged.
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            //只需要状态栏的文字能够改变，所以设置Flag可以达到目的
            extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
        } catch (Throwable throwable) {
            ErrorLogger.logError(throwable);
        }

    }

    public static int getStatusBarHeight(Context context) {
        int statusBarH = 0;

        // 获得通知栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is absent. The height is then 0, and the
        // colored view is created with zero height.
        if (resourceId > 0) {
            statusBarH = context.getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarH;
    }

}
