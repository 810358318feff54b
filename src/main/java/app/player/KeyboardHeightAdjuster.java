/*
 * Keeps an activity's content view sized to the window area left visible, so a soft keyboard does
 * not cover it. On each global layout the visible bottom edge is compared with the last one, and
 * the content's layout height is set from it.
 */
package app.player;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightAdjuster {
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int lastVisibleHeight;

    public static void attach(Activity activity) {
        // No reference is returned or kept; the instance stays reachable only through the layout
        // listener registered in the constructor.
        new KeyboardHeightAdjuster(activity);
    }

    private KeyboardHeightAdjuster(Activity activity) {
        View rootView = activity.findViewById(android.R.id.content);
        // Assumes the activity's content container is a FrameLayout and adjusts its first child.
        // Without a child nothing is registered.
        contentView = ((FrameLayout) rootView).getChildAt(0);
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustContentHeight();
                }
            });
            contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        }
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        // requestLayout below triggers another global layout pass, and this early return stops
        // that pass from looping.
        if (visibleHeight == lastVisibleHeight) return;
        //键盘弹出
        int rootHeight = contentView.getRootView().getHeight();
        int visibleDiff = rootHeight - visibleHeight;
        // More than a quarter of the root hidden counts as a keyboard. For example, root 2000 and
        // visible bottom 1200 give a difference of 800, which is over 500, so the height becomes
        // 1200.
        if (visibleDiff > rootHeight / 4) {
            contentParams.height = rootHeight - visibleDiff;
        } else {
            contentParams.height = visibleHeight;
        }
        contentView.requestLayout();
        lastVisibleHeight = visibleHeight;
    }

    /**
     * 获取当前可见的高度
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The frame's bottom edge is used rather than its height, so the value counts from the top
        // of the screen, status bar included.
        return r.bottom;
    }
}
