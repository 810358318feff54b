package app.player;

import android.content.Context;
import android.support.annotation.ColorInt;

public class ColorUtils {

    /** A colour resource (or theme attribute) as the current theme gives it, see ThemeUtils. */
    @ColorInt
    public static int getColor(Context context, int colorId) {
        return ThemeUtils.getThemeColor(context, colorId);
    }

    @ColorInt
    public static int toOpaqueColor(final int color) {
        // The int literal sign-extends to long, but the cast back keeps the low 32 bits. Example:
        // 0x00123456 becomes 0xFF123456.
        final long alphaMask = 0xFF000000;
        return (int) (color | alphaMask);
    }

    @Deprecated
    public static int colorOrDefault(int color, int defaulColor) {
        // Zero means unset, and only then is the default returned. Any other color is forced
        // opaque.
        return color != 0 ? toOpaqueColor(color) : defaulColor;
    }

    /**
     * A colour is dark when its perceived brightness (0.299 R + 0.587 G + 0.114 B, alpha aside)
     * is under a quarter of full white: text in it needs a light outline.
     */
    public static boolean isDarkColor(@ColorInt int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return r * 299 + g * 587 + b * 114 < 64 * 1000;
    }
}
