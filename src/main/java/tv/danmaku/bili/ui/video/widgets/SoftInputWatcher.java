package tv.danmaku.bili.ui.video.widgets;

import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Tells a listener when the soft keyboard opens over a window and when it closes: the keyboard
 * height is what the window's visible frame loses at its bottom, counted open past a quarter of
 * the window.
 */
public class SoftInputWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftInputListener {
        void onSoftInputShow(int height);

        void onSoftInputHide(int height);
    }

    @Nullable
    private final Window window;
    @Nullable
    private SoftInputListener listener;
    private final Rect visibleFrame = new Rect();
    private int softInputHeight;

    public SoftInputWatcher(@Nullable Window window) {
        this.window = window;
    }

    /** A listener starts the watch, null ends it. */
    public void setListener(@Nullable SoftInputListener listener) {
        this.listener = listener;
        if (window == null) {
            return;
        }
        ViewTreeObserver observer = window.getDecorView().getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);
        if (listener != null) {
            observer.addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        if (window == null || listener == null) {
            return;
        }
        View root = window.getDecorView();
        root.getWindowVisibleDisplayFrame(visibleFrame);
        int lost = root.getHeight() - visibleFrame.bottom;
        boolean open = lost > root.getHeight() / 4;
        if (open && softInputHeight == 0) {
            softInputHeight = lost;
            listener.onSoftInputShow(lost);
        } else if (!open && softInputHeight != 0) {
            int height = softInputHeight;
            softInputHeight = 0;
            listener.onSoftInputHide(height);
        }
    }
}
