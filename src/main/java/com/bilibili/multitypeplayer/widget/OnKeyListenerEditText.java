/*
 * An edit text that reports back-key presses to an optional listener before the input method sees
 * them, with ACTION_DOWN going to onKeyDown and ACTION_UP to onKeyUp.
 */
package com.bilibili.multitypeplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.bilibili.magicasakura.widgets.TintEditText;

public class OnKeyListenerEditText extends TintEditText {

    public OnKeyListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyPreImeListener != null) {
                    keyPreImeListener.onKeyDown(keyCode, event);
                }
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyPreImeListener != null) {
                    keyPreImeListener.onKeyUp(keyCode, event);
                }
            }
        }
        // The listener cannot consume the event: the result always comes from the superclass.
        return super.onKeyPreIme(keyCode, event);
    }

    private OnKeyPreImeListener keyPreImeListener;

    public void setKeyPreImeListener(OnKeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

    public interface OnKeyPreImeListener {
        public void onKeyUp(int keyCode, KeyEvent event);

        public void onKeyDown(int keyCode, KeyEvent event);
    }
}
