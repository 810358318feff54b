package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose background tint (backgroundTint, a colour resource) follows the theme, again on
 * each {@link #tint()}.
 */
public class TintFrameLayout extends FrameLayout implements Tintable {
    private int backgroundTintId;

    public TintFrameLayout(Context context) {
        this(context, null);
    }

    public TintFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundTintId = TintInfo.backgroundTintId(this, attrs, defStyleAttr);
        // not tint(): a subclass's override would run before its own fields are set
        TintInfo.tintBackground(this, backgroundTintId);
    }

    /** Sets the foreground from a drawable resource (0 clears it). */
    public void setForegroundResource(int drawableId) {
        setForeground(drawableId == 0 ? null : ContextCompat.getDrawable(getContext(), drawableId));
    }

    /** Tints the background with the colour resource (kept for {@link #tint()}) in the given mode. */
    public void setBackgroundTintList(int colorId, PorterDuff.Mode mode) {
        backgroundTintId = colorId;
        TintInfo.tintBackground(this, colorId);
        ViewCompat.setBackgroundTintMode(this, mode);
    }

    @Override
    public void tint() {
        TintInfo.tintBackground(this, backgroundTintId);
    }
}
