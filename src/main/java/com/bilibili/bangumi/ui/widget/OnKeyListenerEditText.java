/*
 * A tinted EditText that reports the Back key to one listener before the input method handles it,
 * calling onKeyDown for ACTION_DOWN and onKeyUp for ACTION_UP. The listener cannot consume the
 * key: its methods return void, and the event always continues to the base onKeyPreIme.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.bilibili.magicasakura.widgets.TintEditText;

public class OnKeyListenerEditText extends TintEditText {

    private KeyPreImeListener keyPreImeListener;

    public OnKeyListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取输入键盘的返回键
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK is forwarded. Other keys, and Back events with any other action, go
        // straight to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        return super.onKeyPreIme(keyCode, event);
    }

    public void setKeyPreImeListener(KeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

    public interface KeyPreImeListener {
        void onKeyUp(int keyCode, KeyEvent event);

        void onKeyDown(int keyCode, KeyEvent event);
    }
}
