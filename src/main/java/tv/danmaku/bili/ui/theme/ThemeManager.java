/*
 * Holds the theme palettes and the selected theme mode, persisting the choice as two integer
 * preferences, current and last, through BiliPreferences. Modes 1 to 8 each map to a four-slot
 * palette built in the static initializer. getThemeMode combines the stored mode with the static
 * forcedMode, which the setters assign so a change applies within the running process. switchTheme
 * and cycleTheme write the preferences and then notify CallbackRegistry listeners; the remaining
 * methods apply theme colors to an activity's window, task description and action mode bar.
 */
package tv.danmaku.bili.ui.theme;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.FitWindowsFrameLayout;
import android.util.SparseArray;
import android.view.View;

import common.LibResources;
import app.player.CallbackRegistry;
import app.player.EventReporter2;
import app.player.ThemeUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.base.BiliPreferences;

import java.util.Calendar;
import java.util.Date;

public class ThemeManager {
    /**
     * Both names are read from the application's resources when the class initializes, so
     * BiliContext.getApplication() must already return the application before ThemeManager is
     * first touched.
     */
    public static final String pinkThemeName = BiliContext.getApplication().getResources().getString(LibResources.Strings.theme_mode_pink);
    public static final String nightThemeName = BiliContext.getApplication().getResources().getString(LibResources.Strings.theme_mode_night);

    /**
     * Lowers the HSV value by 20 percent, keeping hue and saturation; colorTmp is scratch space
     * and is overwritten.
     */
    private static int darkenColor(@ColorInt int color, float[] colorTmp) {
        Color.colorToHSV(color, colorTmp);
        colorTmp[2] -= colorTmp[2] * 0.2F;
        return Color.HSVToColor(colorTmp);
    }

    /**
     * Raises the HSV value by 10 percent of itself, the counterpart of darkenColor.
     */
    private static int lightenColor(@ColorInt int color, float[] colorTmp) {
        Color.colorToHSV(color, colorTmp);
        colorTmp[2] += colorTmp[2] * 0.1F;
        return Color.HSVToColor(colorTmp);
    }

    /**
     * Keeps the RGB bits and replaces the alpha byte with 0xB4, so 0xFF009687 becomes 0xB4009687.
     */
    private static int toTranslucent(@ColorInt int color) {
        int rgb = color & 0x00FFFFFF;
        return 0xB4000000 | rgb;
    }

    /**
     * Static initializers run in textual order, so these fields are computed before the static
     * block below builds the palettes from them.
     */
    public static final int darkTheme1Color = darkenColor(0xFF009687,new float[3]);
    public static final int darkTheme2Color = darkenColor(0xFFB8B8B8,new float[3]);
    public static final int darkTheme3Color = darkenColor(0xFFCCCCFF,new float[3]);
    public static final int darkTheme4Color = darkenColor(0xFF39C5BC,new float[3]);
    public static final int darkTheme5Color = darkenColor(0xFF66CCFF,new float[3]);

    public static final int lightTheme1Color = lightenColor(0xFF009687,new float[3]);
    public static final int lightTheme2Color = lightenColor(0xFFB8B8B8,new float[3]);
    public static final int lightTheme4Color = lightenColor(0xFF39C5BC,new float[3]);
    public static final int lightTheme3Color = lightenColor(0xFFCCCCFF,new float[3]);
    public static final int lightTheme5Color = lightenColor(0xFF66CCFF,new float[3]);


    static final SparseArray<int[]> themePalettes = new SparseArray<>(9);
    static final SparseArray<String> themeNames = new SparseArray<>(9);

    /**
     * True only for modes 1 to 8; callers must check it before the color getters, which index the
     * palette array directly.
     */
    public static boolean hasTheme(int mode) {
        return themePalettes.indexOfKey(mode) >= 0;
    }

    static {
        themeNames.put(2, pinkThemeName);
        themeNames.put(1, nightThemeName);
        themeNames.put(3, BiliContext.getApplication().getResources().getString(LibResources.Strings.theme_mode_red));
        themeNames.put(4, BiliContext.getApplication().getResources().getString(LibResources.Strings.theme_mode_yellow));
        themeNames.put(5, BiliContext.getApplication().getResources().getString(LibResources.Strings.theme_mode_green));
        themeNames.put(6, BiliContext.getApplication().getResources().getString(LibResources.Strings.theme_mode_blue));
        themeNames.put(7, BiliContext.getApplication().getResources().getString(LibResources.Strings.theme_mode_purple));

        // each palette: primary, secondary, tertiary, translucent
        themePalettes.put(2, new int[]{0xFFFB7299, 0xFFB85671, 0xFFB87891, 0x99F0486C});
        themePalettes.put(1, new int[]{0xFF2D2D2D, 0xFF242424, 0xFF3D3D3D, 0x99242424});
        // Modes 3 to 7 derive slots 1 to 3 from their primary: darkened, lightened, and the
        // darkened color with alpha 0xB4. Mode 5 uses the fields computed from 0xFF39C5BC and mode
        // 6 those from 0xFFCCCCFF.
        themePalettes.put(3, new int[]{0xFF009687, darkTheme1Color, lightTheme1Color, toTranslucent(darkTheme1Color)});
        themePalettes.put(4, new int[]{0xFFB8B8B8, darkTheme2Color, lightTheme2Color, toTranslucent(darkTheme2Color)});
        themePalettes.put(5, new int[]{0xFF39C5BC, darkTheme4Color, lightTheme4Color, toTranslucent(darkTheme4Color)});
        themePalettes.put(6, new int[]{0xFFCCCCFF, darkTheme3Color, lightTheme3Color, toTranslucent(darkTheme3Color)});
        themePalettes.put(7, new int[]{0xFF66CCFF, darkTheme5Color, lightTheme5Color, toTranslucent(darkTheme5Color)});
        // Mode 8 has a palette but no entry in themeNames.
        themePalettes.put(8, new int[]{0xFFFB7299, 0xFFB85671, 0xFFB87891, 0x99F0486C});
    }

    @ColorInt
    public static int getPrimaryColor(int mode) {
        return themePalettes.get(mode)[0];
    }

    @ColorInt
    public static int getSecondaryColor(int mode) {
        return themePalettes.get(mode)[1];
    }

    @ColorInt
    public static int getTertiaryColor(int mode) {
        return themePalettes.get(mode)[2];
    }

    @ColorInt
    public static int getTranslucentColor(int mode) {
        return themePalettes.get(mode)[3];
    }

    /**
     * Afterwards getCurrentTheme and getLastTheme both fall back to their default of 2.
     */
    public static void clearThemeKeys(Context context) {
        BiliPreferences pref = BiliPreferences.getInstance(context);
        pref.getSharedPreferences().edit()
                .remove("theme_entries_current_key")
                .remove("theme_entries_last_key")
                .apply();
    }

    /**
     * forcedMode is set first, but last is read by getCurrentTheme from the stored preference,
     * which ignores forcedMode, so the previously stored mode becomes the last theme.
     */
    public static void setCurrentTheme(Context context, int mode) {
        forcedMode = mode;
        int last = getCurrentTheme(context);
        BiliPreferences pref = BiliPreferences.getInstance(context);
        pref.putInt("theme_entries_last_key", last);
        pref.putInt("theme_entries_current_key", mode);
    }

    public static boolean isNightTheme(Context context) {
        int mode = getCurrentTheme(context);
        return mode == 1;
    }

    public static boolean isAlternateTheme(Context context) {
        int mode = getCurrentTheme(context);
        return mode == 8;
    }

    /**
     * Reads only the stored preference, defaulting to 2; getThemeMode is the reader that lets a
     * forced mode win.
     */
    public static int getCurrentTheme(Context context) {
        BiliPreferences pref = BiliPreferences.getInstance(context);
        return pref.getInt("theme_entries_current_key", 2);
    }

    public static int getLastTheme(Context context) {
        BiliPreferences pref = BiliPreferences.getInstance(context);
        return pref.getInt("theme_entries_last_key", 2);
    }

    /**
     * -1 means no override; once setCurrentTheme or switchTheme assigns it, getThemeMode stops
     * reading preferences for the rest of the process.
     */
    public static int forcedMode = -1;


    public static int getThemeMode(Context context) {
        return forcedMode == -1 ? getCurrentTheme(context) : forcedMode;
    }

    /**
     * Toggles between night mode 1 and the remembered theme: from 5 it stores last=5 and
     * current=1, and a second call restores 5 with last=1. With no stored last theme, leaving
     * night mode goes to 2.
     */
    public static void switchTheme(Context context) {
        BiliPreferences pref = BiliPreferences.getInstance(context);
        int mode = getCurrentTheme(context);
        int target;
        if (mode == 1) {
            target = pref.getInt("theme_entries_last_key", 2);
        } else {
            target = 1;
        }
        pref.putInt("theme_entries_last_key", mode);
        pref.putInt("theme_entries_current_key", target);
        ThemeManager.forcedMode = target;

        CallbackRegistry.getInstance().notifyListeners();
    }


    /**
     * Compares calendar days in the default time zone and returns false when source falls on the
     * same day-of-year as target or earlier in the same year. Across a year boundary both dates
     * move forward one month: source on the first day of a year against target on the last day of
     * the previous year becomes day 32 against day 31, a difference of 1, so true. If the years
     * still differ, the result stays true.
     */
    public static boolean isNewDay(long source, long target) {
        boolean result = true;
        Calendar s = Calendar.getInstance();
        s.setTime(new Date(source));
        Calendar t = Calendar.getInstance();
        t.setTime(new Date(target));
        if (s.get(Calendar.YEAR) == t.get(Calendar.YEAR)) {
            int days = s.get(Calendar.DAY_OF_YEAR) - t.get(Calendar.DAY_OF_YEAR);
            if (days < 1) {
                result = false;
            }
        } else {
            t.add(Calendar.MONTH, 1);
            s.add(Calendar.MONTH, 1);
            if (s.get(Calendar.YEAR) == t.get(Calendar.YEAR)) {
                int days = s.get(Calendar.DAY_OF_YEAR) - t.get(Calendar.DAY_OF_YEAR);
                if (days < 1) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Keeps modes 1, 8 and 2 and moves any other mode to 8; clearing the keys first makes
     * setCurrentTheme record the default 2 as last, so from mode 5 the result is current=8,
     * last=2. Any exception, including one from a listener, is swallowed.
     */
    public static void cycleTheme(Activity activity) {
        try {
            int mode = getCurrentTheme(activity);
            if (mode == 1) {
                clearThemeKeys(activity);
                setCurrentTheme(activity, 1);
            } else if (mode == 8) {
                clearThemeKeys(activity);
                setCurrentTheme(activity, 8);
            } else if (mode == 2) {
                clearThemeKeys(activity);
                setCurrentTheme(activity, 2);
            } else {
                clearThemeKeys(activity);
                setCurrentTheme(activity, 8);
            }

            CallbackRegistry.getInstance().notifyListeners();

        } catch (Exception ignore) {
        }
    }

    public static void setWindowBackground(@NonNull Activity activity) {
        activity.getWindow().setBackgroundDrawableResource(LibResources.Colors.daynight_color_window_background);
    }

    public static void applyTaskDescription(@NonNull Activity activity) {
        // TaskDescription exists only from API 21; label and icon are null, and only the
        // colorPrimary attribute of the activity's theme sets its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(null, null,
                    ThemeUtils.resolveAttr(activity, LibResources.Attrs.colorPrimary));
            activity.setTaskDescription(td);
        }
    }

    public static void tintActionModeBar(Activity activity) {
        if (activity == null) {
            return;
        }
        // Scans only the direct children of action_bar_root and paints the first one whose id is
        // action_mode_bar with the resolved primary theme color.
        FitWindowsFrameLayout rootView = (FitWindowsFrameLayout) activity.getWindow().getDecorView().findViewById(LibResources.Ids.action_bar_root);
        for (int i = 0, j = rootView.getChildCount(); i < j; i++) {
            View iChild = rootView.getChildAt(i);
            if (iChild != null && iChild.getId() == LibResources.Ids.action_mode_bar) {
                iChild.setBackgroundColor(ThemeUtils.resolveColor(activity, LibResources.Colors.theme_color_primary));
                break;
            }
        }
    }

    public static void setSwitchAnimatorEnabled(Activity context, boolean enabled) {
        // isSwitchAnimatorEnabled reads this key back and yields false when it was never written.
        BiliPreferences.getDefaultSharedPreferences(context).edit().putBoolean("theme_pref_switch_animator", enabled).apply();
    }

    public static boolean isSwitchAnimatorEnabled(Activity context) {
        return BiliPreferences.getDefaultSharedPreferences(context).getBoolean("theme_pref_switch_animator", false);
    }

    public static void showWhiteThemeGuide() {
        EventReporter2.report(false, "main.homepage.white-theme-guide.0.show");
    }
}
