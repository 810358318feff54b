package app.player;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells when the soft keyboard comes up or goes down over an activity (a change only, never the same state twice). */
public class KeyboardUtils3 {

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean isShow);
    }

    public static void addKeyboardListener(Activity activity, KeyboardVisibilityListener listener) {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                int covered = decor.getRootView().getHeight() - frame.bottom;
                // a keyboard covers more than a quarter of the screen; the navigation bar far less
                boolean nowShown = covered > decor.getRootView().getHeight() / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    listener.onVisibilityChanged(nowShown);
                }
            }
        });
    }
}
