package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.support.constraint.ConstraintLayout;

import com.bilibili.magicasakura.R;

/**
 * A ConstraintLayout whose background tint (backgroundTint, a colour resource) follows the theme, again on
 * each {@link #tint()}.
 */
public class TintConstraintLayout extends ConstraintLayout implements Tintable {
    private int backgroundTintId;

    public TintConstraintLayout(Context context) {
        this(context, null);
    }

    public TintConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
