/*
 * Draws one drawable over the layout and its children. The drawable comes from the foreground
 * attribute, from the background itself, or from setForeground. Installing a drawable makes this
 * view its callback, marks the bounds dirty and turns drawing on. State, hotspot and jump events
 * are passed to the drawable, and draw sets its bounds lazily after super.draw so it paints on
 * top.
 */
package com.bilibili.bilibililive.uibase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;

import common.R;

import com.bilibili.magicasakura.widgets.TintRelativeLayout;

/**
 * A {@link com.bilibili.magicasakura.widgets.TintRelativeLayout} that supports
 * a foreground drawable.
 */
public class ForegroundRelativeLayout extends TintRelativeLayout {
    private Drawable foreground;

    /**
     * Insets applied to the foreground when ignorePadding is true. The constructor fills them only
     * from a nine-patch background's padding; otherwise all four stay zero.
     */
    private final Rect contentPadding = new Rect();

    private boolean ignorePadding = false;
    /**
     * Set whenever the drawable or the size changes, so draw works out the bounds once rather than
     * on every frame.
     */
    private boolean boundsDirty = false;

    private boolean backgroundAsForeground = false;

    public ForegroundRelativeLayout(Context context) {
        super(context);
    }

    public ForegroundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLayout,
                defStyle, 0);
        Drawable d = a.getDrawable(R.styleable.ForegroundLayout_foreground);
        ignorePadding = a.getBoolean(R.styleable.ForegroundLayout_foregroundIgnorePadding, false);
        backgroundAsForeground = a.getBoolean(R.styleable.ForegroundLayout_backgroundAsForeground, false);

        // A nine-patch background that reports padding turns the inset on, so the foreground
        // covers only that nine-patch's content area.
        if (!ignorePadding && getBackground() instanceof NinePatchDrawable) {
            NinePatchDrawable background = ((NinePatchDrawable) getBackground());
            if (background != null && background.getPadding(contentPadding)) {
                ignorePadding = true;
            }
        }

        Drawable bg = getBackground();
        // The background attribute takes priority over the foreground attribute, and the same
        // drawable instance then serves as both.
        if (backgroundAsForeground && bg != null) {
            setForeground(bg);
        } else if (d != null) {
            setForeground(d);
        }
        a.recycle();
    }

    @Override
    public void setForeground(Drawable d) {
        if (foreground != d) {

            // Detach the old drawable so its invalidations and scheduled frames no longer reach
            // this view.
            if (foreground != null) {
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = d;
            boundsDirty = true;

            if (d != null) {
                // A layout normally skips draw, so it must be enabled for the foreground to show;
                // it is turned off again when the foreground is cleared.
                setWillNotDraw(false);
                d.setCallback(this);
                if (d.isStateful()) {
                    d.setState(getDrawableState());
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // If the foreground were not accepted here, its invalidate and scheduling callbacks would
        // be ignored and animated drawables would not refresh.
        return super.verifyDrawable(who) || (who == foreground);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) foreground.jumpToCurrentState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsDirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (foreground != null) {
            final Drawable foreground = this.foreground;
            // Example: a 200 by 100 view with 10 px of nine-patch padding on each side gets bounds
            // 10,10,190,90; without the inset it gets 0,0,200,100.
            if (boundsDirty) {
                boundsDirty = false;
                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                if (ignorePadding) {
                    foreground.setBounds(contentPadding.left, contentPadding.top,
                            w - contentPadding.right, h - contentPadding.bottom);
                } else {
                    foreground.setBounds(0, 0, w, h);
                }
            }
            foreground.draw(canvas);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // setHotspot exists only from API 21, where ripple foregrounds use it to centre the touch
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && foreground != null) {
            foreground.setHotspot(x, y);
        }
    }
}
