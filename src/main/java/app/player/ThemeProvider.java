/*
 * Supplies theme values: three colors, a background drawable, a style id, and night-mode and tint
 * flags, read through ThemeManager.
 */
package app.player;

import android.graphics.drawable.Drawable;

@SuppressWarnings("unused")
public interface ThemeProvider {
    int getPrimaryColor();
    int getAccentColor();
    int getTextColor();

    Drawable getBackgroundDrawable();

    int getStyleId();
    boolean isNightMode();
    boolean isTintEnabled();
}
