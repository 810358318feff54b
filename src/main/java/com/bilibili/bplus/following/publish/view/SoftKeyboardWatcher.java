/*
 * Detects the soft keyboard being shown or hidden by watching the visible height of a root view's
 * window. The constructor adds a global layout listener that runs checkKeyboardVisibility after
 * every layout. That method compares the height from computeVisibleHeight with the last one seen
 * and notifies the listener only when it has changed. Instances are made through attach.
 */
package com.bilibili.bplus.following.publish.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.player.StatusBarUtils;

public class SoftKeyboardWatcher {

    private View rootView;
    private OnKeyboardStateListener listener;
    private int lastVisibleHeight;
    private Activity activity;
    private ViewGroup.LayoutParams rootLayoutParams;
    private int statusBarHeight = 0;

    public static SoftKeyboardWatcher attach(Activity activity, View rootView, OnKeyboardStateListener listener) {
        return new SoftKeyboardWatcher(activity, rootView, listener);
    }

    private SoftKeyboardWatcher(Activity activity, View rootView, OnKeyboardStateListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.rootView = rootView;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardVisibility();
            }
        });
        this.rootLayoutParams = this.rootView.getLayoutParams();
        this.statusBarHeight = StatusBarUtils.getNavigationBarHeight(activity.getApplicationContext());
    }

    /**
     * Keyboard height is the root view's height minus the visible height, and more than a quarter
     * of the root counts as shown. E.g. a 2000 px root with 1200 visible gives 800 > 500, shown;
     * 1900 visible gives 100, hidden. Because lastVisibleHeight starts at 0, the first layout with
     * a non-zero height always reports.
     */
    private void checkKeyboardVisibility() {
        int currentVisibleHeight = computeVisibleHeight();
        if (currentVisibleHeight != lastVisibleHeight) {
            int screenHeight = rootView.getHeight();
            int keyboardHeight = screenHeight - currentVisibleHeight;
            if (keyboardHeight > screenHeight / 4) {
                if (listener != null) {
                    listener.onKeyboardVisibilityChanged(true, keyboardHeight);
                }
            } else {
                if (listener != null) {
                    listener.onKeyboardVisibilityChanged(false, keyboardHeight);
                }
            }
            // requestLayout causes another global layout, which finds the stored height unchanged
            // and stops there.
            rootView.requestLayout();
            lastVisibleHeight = currentVisibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        // Compute all visible areas inside your application's Window.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int top = r.top;
        // Visible display frame as seen from the root view.
        Rect rootFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(rootFrame);
        // From KitKat on, the decor frame's top is added to the root frame's height, e.g. top 72
        // with a frame from 72 to 1272 gives 1272 instead of 1200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return top + (rootFrame.bottom - rootFrame.top);
        } else {
            return rootFrame.bottom - rootFrame.top;
        }
    }

    /**
     * Zero differs from any real height, so the next layout notifies the listener again even if
     * the keyboard state has not changed.
     */
    public void resetLastHeight() {
        this.lastVisibleHeight = 0;
    }

    /**
     * Monitor the height of the virtual keyboard
     */
    public interface OnKeyboardStateListener {

        /**
         * The soft keyboard state changed
         */
        void onKeyboardVisibilityChanged(boolean shown, int keyboardHeight);
    }
}
