/*
 * Maps an integer theme mode to a palette, and resolves color resources and tinted drawables
 * against it. The static block derives darker and lighter shades of five base colors in HSV. It
 * then fills themeColorTable with one four-color array per mode, 1 to 8, and fills themeNames with
 * display names. The mode comes from currentThemeMode, or from the "theme_entries_current_key"
 * preference while that field is -1, and it drives both color resolution and the choice of
 * animation JSON file.
 */
package com.bilibili.column.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.SparseArray;

import app.player.ColumnResources;
import com.bilibili.xpref.XprefManager;

public class ColumnThemeHelper {

    /**
     * Each array holds, by index, the base color, the dark shade, the light shade and a
     * translucent color. For a mode without an entry, get returns null and the getTheme*Color
     * methods throw NullPointerException.
     */
    private static final SparseArray<int[]> themeColorTable;

    public static final int pinkLightColor;
    public static final int pinkDarkColor;
    public static final int amberLightColor;
    public static final int amberDarkColor;
    public static final int greenLightColor;
    public static final int greenDarkColor;
    public static final int blueLightColor;
    public static final int blueDarkColor;
    public static final int purpleLightColor;
    public static final int purpleDarkColor;
    private static final int[] themeCache = new int[1];

    static final SparseArray<String> themeNames;

    /**
     * -1 means no mode is held in memory, so getThemeMode reads the preference on every call.
     */
    static int currentThemeMode = -1;

    static {
        // One scratch array is shared by every shade computation; colorToHSV overwrites all three
        // slots first, so no value carries over from one color to the next.
        final float[] sHsVArray = new float[3];
        {
            pinkDarkColor = darkenColor(0xfff44336, sHsVArray);
            amberDarkColor = darkenColor(0xffffc107, sHsVArray);
            blueDarkColor = darkenColor(0xff2196f3, sHsVArray);
            greenDarkColor = darkenColor(0xff8bc34a, sHsVArray);
            purpleDarkColor = darkenColor(0xff9c27b0, sHsVArray);
        }
        {
            pinkLightColor = lightenColor(0xfff44336, sHsVArray);
            amberLightColor = lightenColor(0xffffc107, sHsVArray);
            greenLightColor = lightenColor(0xff8bc34a, sHsVArray);
            blueLightColor = lightenColor(0xff2196f3, sHsVArray);
            purpleLightColor = lightenColor(0xff9c27b0, sHsVArray);

        }

        // Modes 2 and 8 get identical arrays, while modes 3 to 7 use the derived shades plus
        // withTranslucentAlpha.
        themeColorTable = new SparseArray<int[]>(9);
        themeNames = new SparseArray<String>(9);
        themeNames.put(2, "少女粉");
        themeNames.put(1, "夜间模式");
        themeNames.put(3, "姨妈红");
        themeNames.put(4, "咸蛋黄");
        themeNames.put(5, "早苗绿");
        themeNames.put(6, "胖次蓝");
        themeNames.put(7, "基佬紫");
        themeColorTable.put(2, new int[]{0xfffb7299, 0xffb85671, 0xffb87891, 0x99f0486c});
        themeColorTable.put(1, new int[]{0xff2d2d2d, 0xff242424, 0xff3d3d3d, 0x99242424});
        themeColorTable.put(3, new int[]{0xfff44336, pinkDarkColor, pinkLightColor, withTranslucentAlpha(pinkDarkColor)});
        themeColorTable.put(4, new int[]{0xffffc107, amberDarkColor, amberLightColor, withTranslucentAlpha(amberDarkColor)});
        themeColorTable.put(5, new int[]{0xff8bc34a, greenDarkColor, greenLightColor, withTranslucentAlpha(greenDarkColor)});
        themeColorTable.put(6, new int[]{0xff2196f3, blueDarkColor, blueLightColor, withTranslucentAlpha(blueDarkColor)});
        themeColorTable.put(7, new int[]{0xff9c27b0, purpleDarkColor, purpleLightColor, withTranslucentAlpha(purpleDarkColor)});
        themeColorTable.put(8, new int[]{0xfffb7299, 0xffb85671, 0xffb87891, 0x99f0486c});
    }

    private static int lightenColor(int color, float[] hsvArray) {
        Color.colorToHSV(color, hsvArray);
        // Raises the HSV value (brightness) by 10% and leaves hue and saturation alone; a value of
        // 0.8 becomes 0.88.
        hsvArray[2] += 0.1f * hsvArray[2];
        return Color.HSVToColor(hsvArray);
    }

    @ColorInt
    public static int getThemeLightColor(int themeMode) {
        return themeColorTable.get(themeMode)[2];
    }

    private static int darkenColor(int color, float[] hsvArray) {
        Color.colorToHSV(color, hsvArray);
        // Lowers the value by 20%, so 0.8 becomes 0.64.
        hsvArray[2] -= 0.2f * hsvArray[2];
        return Color.HSVToColor(hsvArray);
    }

    private static int withTranslucentAlpha(int color) {
        // Keeps the RGB bits and replaces the alpha with 0xB4, which is 180 of 255.
        return 0xB4000000 | (0xffffff & color);
    }

    @ColorInt
    public static int getThemeDarkColor(int themeMode) {
        return themeColorTable.get(themeMode)[1];
    }

    @ColorInt
    public static int getThemeColor(int themeMode) {
        return themeColorTable.get(themeMode)[0];
    }

    public static int getThemeMode(Context context) {
        return currentThemeMode == -1 ? readThemeMode(context) : currentThemeMode;
    }

    public static int readThemeMode(Context context) {
        // Defaults to mode 8 when nothing is stored.
        return XprefManager.getSharedPreferences(context, "bili_preference").getInt("theme_entries_current_key", 8);
    }

    /**
     * 根据传进来的 colorRes 的id，返回resource中对应的颜色
     */
    @ColorInt
    public static int resolveColorRes(Context context, @ColorRes int colorRes) {
        return resolveThemeColor(context, colorRes);
    }

    /**
     * tint a drawable
     */
    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color, PorterDuff.Mode tintMode) {
        if (drawable == null) return null;
        // mutate gives this drawable its own state, so the tint doesn't spread to other drawables
        // loaded from the same resource; wrap lets DrawableCompat apply the tint on platforms
        // without native tinting.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrappedDrawable, color);
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
        return wrappedDrawable;
    }

    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        // SRC_IN keeps the drawable's alpha shape and replaces its color with the tint.
        return tintDrawable(drawable, color, PorterDuff.Mode.SRC_IN);
    }

    public static Drawable tintDrawableByColorRes(Context context, Drawable drawable, @ColorRes int colorRes) {
        if (drawable == null) return null;
        return tintDrawable(drawable, resolveThemeColor(context, colorRes));
    }

    @ColorInt
    private static int resolveThemeColor(Context context, @ColorRes int colorId) {
        // -1 resolves to 0, a fully transparent color, without reading the theme.
        if (colorId == -1) return 0;
        int themeMode = getThemeMode(context);
        // Modes 2 and 1 use the resource colors as defined. Mode 8 and all other modes fall
        // through to the table, where mode 8 holds the same values as mode 2.
        if (themeMode == 2 || themeMode == 1) {
            return ColumnUtils.getColorCompat(colorId);
        }
        // Primary and secondary share the base color, and their dark variants share the dark
        // shade; only primary has a light variant, and every other id is read from resources.
        if (colorId == ColumnResources.color.theme_color_primary || colorId == ColumnResources.color.theme_color_secondary) {
            return getThemeColor(themeMode);
        } else if (colorId == ColumnResources.color.theme_color_primary_dark || colorId == ColumnResources.color.theme_color_secondary_dark) {
            return getThemeDarkColor(themeMode);
        } else if (colorId == ColumnResources.color.theme_color_primary_light) {
            return getThemeLightColor(themeMode);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    public static boolean isNightTheme(Context ctx) {
        // Reads the same key as readThemeMode but with default 2, so an unset preference does not
        // count as night here.
        return XprefManager.getSharedPreferences(ctx, "bili_preference").getInt("theme_entries_current_key", 2) == 1;
    }

    public static String getThemeJsonFile(Context context) {
        switch (getThemeMode(context)) {
            case 1:
                return "column_three_combo_night.json";
            case 2:
                return "column_three_combo_pink.json";
            case 3:
                return "column_three_combo_red.json";
            case 4:
                return "column_three_combo_yellow.json";
            case 5:
                return "column_three_combo_green.json";
            case 6:
                return "column_three_combo_blue.json";
            case 7:
                return "column_three_combo_purple.json";
            // Mode 8 and any unknown mode use the pink file.
            default:
                return "column_three_combo_pink.json";
        }
    }
}
