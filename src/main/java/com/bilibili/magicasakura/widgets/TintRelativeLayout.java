package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bilibili.magicasakura.R;

/**
 * A RelativeLayout whose background tint (backgroundTint, a colour resource) follows the theme, again on
 * each {@link #tint()}.
 */
public class TintRelativeLayout extends RelativeLayout implements Tintable {
    private int backgroundTintId;

    public TintRelativeLayout(Context context) {
        this(context, null);
    }

    public TintRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
