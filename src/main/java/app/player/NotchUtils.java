package app.player;

import android.content.Context;

/**
 * Theme lookups by a theme's shown name, and the notch height that web pages are told.
 */
public final class NotchUtils {
    private NotchUtils() {
    }

    /** The key of the theme of that name, -1 for a name no theme has. */
    public static int getThemeKey(String themeName) {
        for (int i = 0; i < ThemeHelper.themeNames.size(); i++) {
            if (ThemeHelper.themeNames.valueAt(i).equals(themeName)) {
                return ThemeHelper.themeNames.keyAt(i);
            }
        }
        return -1;
    }

    /** The shown name of the theme of that key, null for a key no theme has. */
    public static String getThemeName(int themeKey) {
        return ThemeHelper.themeNames.get(themeKey);
    }

    /**
     * A stored notch height in pixels as the page's pixels (dp, rounded); a negative value (none
     * stored) is passed on as it is.
     */
    public static long getNotchHeight(Context context, long height) {
        return height < 0 ? height : Math.round(height / context.getResources().getDisplayMetrics().density);
    }
}
