package app.player;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * Drawables are handed over to add and later remove; both arguments are non-null.
 */
interface DrawableCallback {
    void add(@NonNull Drawable drawable);

    void remove(@NonNull Drawable drawable);
}
