package com.bilibili.comm.charge.charge;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a window's layouts for the soft keyboard: when the visible part of the window shrinks by
 * more than a quarter of its height the keyboard is taken as shown (its height is the part
 * covered), and when it grows back as hidden. Each change is told to the listeners once.
 */
public class KeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View decorView;
    private final List<KeyboardListener> listeners = new ArrayList<>();
    private int keyboardHeight;

    public KeyboardObserver(Window window) {
        decorView = window.getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int covered = decorView.getRootView().getHeight() - visible.bottom;
        boolean shown = covered > decorView.getRootView().getHeight() / 4;
        if (shown && covered != keyboardHeight) {
            keyboardHeight = covered;
            for (KeyboardListener listener : listeners) {
                listener.onKeyboardShow(covered);
            }
        } else if (!shown && keyboardHeight != 0) {
            int height = keyboardHeight;
            keyboardHeight = 0;
            for (KeyboardListener listener : listeners) {
                listener.onKeyboardHide(height);
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(int keyboardHeight);
    }
}
