package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.support.design.widget.AppBarLayout;

import com.bilibili.magicasakura.R;

/**
 * A AppBarLayout whose background tint (backgroundTint, a colour resource) follows the theme, again on
 * each {@link #tint()}.
 */
public class TintAppBarLayout extends AppBarLayout implements Tintable {
    private int backgroundTintId;

    public TintAppBarLayout(Context context) {
        this(context, null);
    }

    public TintAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        TypedArray a = TintInfo.obtain(context, attrs, R.styleable.TintViewBackground, 0);
        backgroundTintId = TintInfo.resId(a, R.styleable.TintViewBackground_backgroundTint);
        a.recycle();
        tint();
    }

    @Override
    public void tint() {
        TintInfo.tintBackground(this, backgroundTintId);
    }
}
