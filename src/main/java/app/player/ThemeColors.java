package app.player;

import android.content.Context;

import tv.danmaku.bili.R;

/**
 * The theme colour that tags and tab indicators default to, and colour resources read through the
 * theme's palette.
 */
public final class ThemeColors {

    public static final int theme_color_secondary = R.color.theme_color_secondary;

    private ThemeColors() {
    }

    public static int getColor(Context context, int colorId) {
        return ThemeUtils.getColorById(context, colorId);
    }
}
