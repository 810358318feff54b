/*
 * Adapts a view's ViewOverlay, available from API 18, to DrawableCallback, so added drawables are
 * drawn over the view without taking part in its layout.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewOverlay;

@RequiresApi(18)
class ViewOverlayImpl implements DrawableCallback{
    private final ViewOverlay overlay;

    ViewOverlayImpl(@NonNull View view) {
        overlay = view.getOverlay();
    }

    @Override
    public void add(@NonNull Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(@NonNull Drawable drawable) {
        overlay.remove(drawable);
    }
}
