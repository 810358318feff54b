package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatButton;

/**
 * A AppCompatButton whose text colour and background tint (colour resources) follow the theme, again
 * on each {@link #tint()}.
 */
public class TintButton extends AppCompatButton implements Tintable {
    private int textColorId;
    private int backgroundTintId;

    public TintButton(Context context) {
        this(context, null);
    }

    public TintButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.buttonStyle);
    }

    public TintButton(Context context, AttributeSet attrs, int defStyleAttr) {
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

    /** Text colour from a colour resource, kept for later {@link #tint()} calls. */
    public void setTextColorById(int colorId) {
        textColorId = colorId;
        tint();
    }
}
