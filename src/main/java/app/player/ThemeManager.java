/*
 * Static facade over one registered ThemeProvider; every getter returns 0, null or false until
 * setThemeProvider supplies one.
 */
package app.player;

import android.graphics.drawable.Drawable;

public class ThemeManager {
    /**
     * Shared by all getters and replaceable at any time; setting null brings back the defaults.
     */
    private static ThemeProvider themeProvider;
    public static void setThemeProvider(ThemeProvider themeProvider) {
        ThemeManager.themeProvider = themeProvider;
    }

    public static int getPrimaryColor() {
        // The fallback 0 is a fully transparent color int, so callers get no visible color without
        // a provider.
        return null != themeProvider ? themeProvider.getPrimaryColor() : 0;
    }

    public static int getStyleId() {
        return null != themeProvider ? themeProvider.getStyleId() : 0;
    }

    public static int getAccentColor() {
        return null != themeProvider ? themeProvider.getAccentColor() : 0;
    }

    public static int getTextColor() {
        return null != themeProvider ? themeProvider.getTextColor() : 0;
    }

    public static Drawable getBackgroundDrawable() {
        return null != themeProvider ? themeProvider.getBackgroundDrawable() : null;
    }

    public static boolean isNightMode() {
        return null != themeProvider ? themeProvider.isNightMode() : false;
    }

    public static boolean isTintEnabled() {
        return null != themeProvider ? themeProvider.isTintEnabled() : false;
    }

}
