package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatEditText;

/**
 * A AppCompatEditText whose text colour and background tint (colour resources) follow the theme, again
 * on each {@link #tint()}.
 */
public class TintEditText extends AppCompatEditText implements Tintable {
    private int textColorId;
    private int backgroundTintId;

    public TintEditText(Context context) {
        this(context, null);
    }

    public TintEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public TintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] ids = TintInfo.textIds(this, attrs, defStyleAttr);
        textColorId = ids[0];
        backgroundTintId = ids[1];
        tint();
    }

    @Override
    public void tint() {
        TintInfo.tintText(this, textColorId, backgroundTintId);
    }
}
