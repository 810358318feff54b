/*
 * Detects the soft keyboard on each global layout pass of the activity's decor view by comparing
 * the window's visible frame with the screen height. The result goes to an optional
 * KeyboardListener. The constructor registers the layout listener at once, and stopWatching and
 * startWatching remove and re-add it.
 */
package app.player;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示监听类
 */
public class SoftKeyboardWatcher {
    private View decorView;
    private KeyboardListener listener;
    private boolean keyboardVisible;
    private View anchorView;

    /**
     * Runs after every layout pass, so the listener may get repeated shown or hidden calls while
     * nothing has changed.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            // A 1920 px screen with a visible bottom of 1200 gives 720 px. That counts as a
            // keyboard only when it exceeds the content view's top offset, so a gap no larger than
            // that offset is reported as hidden.
            int keyboardHeight = screenHeight - rect.bottom;
            if(keyboardHeight > decorView.findViewById(android.R.id.content).getTop()) {
                keyboardVisible = true;
                if(listener != null) {
                    listener.onKeyboardShown(keyboardHeight);
                }
            } else {
                keyboardVisible = false;
                if(listener != null) {
                    listener.onKeyboardHidden();
                }
            }
        }
    };

    /**
     * 初始化、并注册键盘显示监听
     * @param mActivity 上下文
     * @param anchorView 输入框等View
     */
    public SoftKeyboardWatcher(Activity mActivity, View anchorView) {
        decorView = mActivity.getWindow().getDecorView();
        this.anchorView = anchorView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void startWatching() {
        // Removing first keeps a repeated start, or a start after the constructor, from
        // registering the listener twice.
        stopWatching();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void stopWatching() {
        // API 16 and later use the renamed removal method; older versions fall back to the
        // deprecated one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    // 设置软键盘显示状态变化回调
    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden();
    }
}
