package app.player;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * Drawables are handed over to attach and later detach; both arguments are non-null.
 */
interface DrawableCallback {
    void attachDrawable(@NonNull Drawable drawable);

    void detachDrawable(@NonNull Drawable drawable);
}
