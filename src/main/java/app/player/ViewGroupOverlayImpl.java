/*
 * Adapts a ViewGroup's overlay to ViewAttachListener, forwarding drawables and views straight to
 * it. The overlay is fetched once in the constructor. ViewGroup.getOverlay needs API 18, hence the
 * annotation. The platform documents that a view added to a ViewGroupOverlay is removed from any
 * parent it had.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

@RequiresApi(18)
class ViewGroupOverlayImpl implements ViewAttachListener {
    private final ViewGroupOverlay overlay;

    ViewGroupOverlayImpl(@NonNull ViewGroup hostView) {
        this.overlay = hostView.getOverlay();
    }

    @Override
    public void add(@NonNull Drawable drawable) {
        this.overlay.add(drawable);
    }

    @Override
    public void remove(@NonNull Drawable drawable) {
        this.overlay.remove(drawable);
    }

    @Override
    public void attachView(@NonNull View view) {
        this.overlay.add(view);
    }

    @Override
    public void detachView(@NonNull View view) {
        this.overlay.remove(view);
    }
}
