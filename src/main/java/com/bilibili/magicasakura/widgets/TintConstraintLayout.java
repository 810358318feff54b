package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.support.constraint.ConstraintLayout;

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
        backgroundTintId = TintInfo.backgroundTintId(this, attrs, defStyleAttr);
        tint();
    }

    @Override
    public void tint() {
        TintInfo.tintBackground(this, backgroundTintId);
    }
}
