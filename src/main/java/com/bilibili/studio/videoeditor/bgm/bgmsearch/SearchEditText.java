/*
 * EditText that drops its focus when the back key arrives before the input method handles it.
 */
package com.bilibili.studio.videoeditor.bgm.bgmsearch;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class SearchEditText extends AppCompatEditText {
    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Focus is cleared and touch focus turned off, so the field stays unfocusable by touch
        // until that flag is set again; the event still goes on to super for normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            clearFocus();
            setFocusableInTouchMode(false);
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
