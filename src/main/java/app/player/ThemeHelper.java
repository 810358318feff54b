/*
 * Builds static tables of theme names and four-color sets and maps the stored theme key to a theme
 * id. For themes 3 to 7, a darker and a lighter color are derived in HSV from a base color at
 * class load, and the darker one is also made translucent. The current theme comes from
 * preferences unless currentTheme has been changed from -1. ThemeIdMapper then turns that theme
 * into an id.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bilibili.xpref.XprefManager;

public class ThemeHelper {
    private static final int[] placeholderArray = new int[1];
    // shared HSV buffer for the color computations below
    private static final float[] hsvBuffer = new float[3];

    public static final int darkThemeColor3 = darkenColor(-769226, hsvBuffer);
    public static final int darkThemeColor4 = darkenColor(-16121, hsvBuffer);
    public static final int darkThemeColor6 = darkenColor(-14575885, hsvBuffer);
    public static final int darkThemeColor5 = darkenColor(-7617718, hsvBuffer);
    public static final int darkThemeColor7 = darkenColor(-6543440, hsvBuffer);

    public static final int lightThemeColor3 = lightenColor(-769226, hsvBuffer);
    public static final int lightThemeColor4 = lightenColor(-16121, hsvBuffer);
    public static final int lightThemeColor5 = lightenColor(-7617718, hsvBuffer);
    public static final int lightThemeColor6 = lightenColor(-14575885, hsvBuffer);
    public static final int lightThemeColor7 = lightenColor(-6543440, hsvBuffer);

    static final SparseArray<int[]> themeColorSets = new SparseArray<>(8);
    static final SparseArray<String> themeNames = new SparseArray<>(8);

    static {
        themeNames.put(2, "少女粉");
        themeNames.put(1, "夜间模式");
        themeNames.put(3, "姨妈红");
        themeNames.put(4, "咸蛋黄");
        themeNames.put(5, "早苗绿");
        themeNames.put(6, "胖次蓝");
        themeNames.put(7, "基佬紫");

        // Each set holds four colors in the same order: base, darker, lighter, then darker with
        // its alpha replaced.
        themeColorSets.put(2, new int[]{-298343, -4696463, -4687727, -1712306068});
        themeColorSets.put(1, new int[]{-13816531, -14408668, -12763843, -1725684700});
        themeColorSets.put(3, new int[]{-769226, darkThemeColor3, lightThemeColor3, withTranslucentAlpha(darkThemeColor3)});
        themeColorSets.put(4, new int[]{-16121, darkThemeColor4, lightThemeColor4, withTranslucentAlpha(darkThemeColor4)});
        themeColorSets.put(5, new int[]{-7617718, darkThemeColor5, lightThemeColor5, withTranslucentAlpha(darkThemeColor5)});
        themeColorSets.put(6, new int[]{-14575885, darkThemeColor6, lightThemeColor6, withTranslucentAlpha(darkThemeColor6)});
        themeColorSets.put(7, new int[]{-6543440, darkThemeColor7, lightThemeColor7, withTranslucentAlpha(darkThemeColor7)});
    }

    /**
     * -1 means unset. getCurrentTheme then reads the stored key, which defaults to 2 when absent.
     */
    static int currentTheme = -1;

    public static int getCurrentTheme(Context context) {
        return currentTheme == -1 ? getThemeFromPreferences(context) : currentTheme;
    }

    public static int getThemeFromPreferences(Context context) {
        return getPreferences(context).getInt("theme_entries_current_key", 2);
    }

    public static SharedPreferences getPreferences(Context context) {
        return XprefManager.getSharedPreferences(context, "bili_preference");
    }

    private static int darkenColor(int color, float[] pArr) {
        Color.colorToHSV(color, pArr);
        int value = 2;
        // Index 2 of the HSV array is the value, or brightness, and it is cut by a fifth, so 0.5
        // becomes 0.4.
        pArr[value] -= (pArr[value] * 0.2f);
        return Color.HSVToColor(pArr);
    }

    private static int lightenColor(int color, float[] pArr) {
        Color.colorToHSV(color, pArr);
        int value = 2;
        // The value is raised by a tenth, so 0.5 becomes 0.55.
        pArr[value] += (pArr[value] * 0.1f);
        return Color.HSVToColor(pArr);
    }

    @ColorInt
    private static int withTranslucentAlpha(@ColorInt int color) {
        // Keeps the low 24 RGB bits and sets the alpha byte to 0xB4, so 0xFF112233 becomes
        // 0xB4112233.
        return color & 16777215 | 0xB4000000;
    }

    public static int getThemeId(Context context) {
        return ThemeIdMapper.mapCurrentTheme(context);
    }

    public static int getThemeIdByName(Context context, String themeName) {
        return ThemeIdMapper.mapTheme(context, themeName);
    }

    public static int getDefaultThemeId() {
        return 0;
    }

    private static class ThemeIdMapper {
        private static SparseIntArray idMap;

        static {
            idMap = new SparseIntArray();
            // The keys are not in ascending order, so SparseIntArray.append falls back to put and
            // lookups still work. get returns 0 for a missing key, the same id theme 2 maps to and
            // that getDefaultThemeId returns.
            idMap.append(8, 1);
            idMap.append(1, 2);
            idMap.append(2, 0);
            idMap.append(3, 3);
            idMap.append(4, 4);
            idMap.append(5, 5);
            idMap.append(6, 6);
            idMap.append(7, 7);
        }

        private static int mapCurrentTheme(Context context) {
            return mapTheme(context, null);
        }

        private static int mapTheme(Context context, @Nullable String themeName) {
            // An empty or null name maps the current theme. No stored key gives theme 2 and id 0,
            // while theme 8 gives 1.
            return TextUtils.isEmpty(themeName) ? idMap.get(ThemeHelper.getCurrentTheme(context)) : idMap.get(NotchUtils.getThemeKey(themeName));
        }
    }
}
