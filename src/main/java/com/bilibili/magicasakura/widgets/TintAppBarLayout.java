package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.support.design.widget.AppBarLayout;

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
        backgroundTintId = TintInfo.backgroundTintId(this, attrs, 0);
        tint();
    }

    @Override
    public void tint() {
        TintInfo.tintBackground(this, backgroundTintId);
    }
}
