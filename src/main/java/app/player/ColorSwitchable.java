/*
 * Groups hide, drawer, refresh and status-bar color calls; setColor defaults to forwarding to
 * setStatusBarColor.
 */
package app.player;

import android.support.annotation.ColorInt;

/**
 * 支持动态换色的接口
 */
public interface ColorSwitchable {
    void hide();

    void openDrawer();

    void setStatusBarColor(@ColorInt int color);

    default void setColor(@ColorInt int color) {
        setStatusBarColor(color);
    }

    void refresh();
}
