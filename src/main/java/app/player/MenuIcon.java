/*
 * Source of a menu drawable; implementations may return null.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public interface MenuIcon {

    @Nullable
    Drawable getDrawable();
}
