package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bilibili.magicasakura.R;

/**
 * A LinearLayout whose background tint (backgroundTint, a colour resource) follows the theme, again on
 * each {@link #tint()}.
 */
public class TintLinearLayout extends LinearLayout implements Tintable {
    private int backgroundTintId;

    public TintLinearLayout(Context context) {
        this(context, null);
    }

    public TintLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }
        TypedArray a = TintInfo.obtain(context, attrs, R.styleable.TintViewBackground, defStyleAttr);
        backgroundTintId = TintInfo.resId(a, R.styleable.TintViewBackground_backgroundTint);
        a.recycle();
        tint();
    }

    @Override
    public void tint() {
        TintInfo.tintBackground(this, backgroundTintId);
    }
}
