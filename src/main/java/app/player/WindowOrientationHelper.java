package app.player;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Watches a window's visible height: when the soft keyboard takes a quarter of it or more the
 * callback hears that it showed, and when the height comes back that it hid (with the visible
 * height each time).
 */
public class WindowOrientationHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OrientationCallback {
        void onKeyboardShown(int visibleHeight);

        void onKeyboardHidden(int visibleHeight);
    }

    private final View decorView;
    private final Rect visibleFrame = new Rect();
    private OrientationCallback callback;
    private boolean keyboardShown;

    public WindowOrientationHelper(Window window) {
        decorView = window.getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(OrientationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.height();
        int rootHeight = decorView.getRootView().getHeight();
        boolean shown = rootHeight > 0 && rootHeight - visibleHeight >= rootHeight / 4;
        if (shown == keyboardShown || callback == null) {
            keyboardShown = shown;
            return;
        }
        keyboardShown = shown;
        if (shown) {
            callback.onKeyboardShown(visibleHeight);
        } else {
            callback.onKeyboardHidden(visibleHeight);
        }
    }
}
