package app.player;

import android.support.annotation.ColorInt;

/**
 * 支持动态换色的接口
 */
public interface ColorSwitchable {
    void updateMenuVisibility();

    void setColor(@ColorInt int color);

    void refresh();
}
