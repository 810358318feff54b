/*
 * Keeps a view's height equal to the window's visible height so content stays above the soft
 * keyboard. The constructor hooks a global layout listener and caches the view's layout params.
 * Each layout pass rewrites the cached height when the visible height has changed, and release
 * detaches the listener.
 */
package com.bilibili.bililive.videoliveplayer.ui.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.player.LiveLog;

public class KeyboardResizeWorkaround {

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    private View rootView;
    /**
     * Last visible height applied; it starts at 0, so the first layout pass with a non-zero
     * visible height always writes a height.
     */
    private int lastVisibleHeight;
    private ViewGroup.LayoutParams layoutParams;

    public KeyboardResizeWorkaround(View view) {
        if (view != null) {
            rootView = view;
            layoutListener = () -> {
                adjustHeight();
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutParams = rootView.getLayoutParams();
        }
    }

    public void release() {
        // Does nothing if the constructor got a null view or the observer is no longer alive,
        // since calls on a dead ViewTreeObserver throw.
        if (rootView != null && layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    private void adjustHeight() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int nowRootViewHeight = rootView.getRootView().getHeight();
            int keyboardHeight = nowRootViewHeight - visibleHeight;
            // A hidden area larger than a quarter of the root height is taken as the soft keyboard
            if (keyboardHeight > (nowRootViewHeight / 4)) {
                // Example: root 1920 and visible 1100 give an 820 hidden area, above 480, so
                // height becomes 1920 - 820 = 1100; visible 1800 leaves 120, falls to the else
                // branch and gives 1800.
                layoutParams.height = nowRootViewHeight - keyboardHeight;
            } else {
                layoutParams.height = visibleHeight;
            }
            LiveLog.logDebug("AndroidBug5497Workaround", null, () -> {
                return "frameLayoutParams = " + layoutParams.height;
            });
            rootView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
