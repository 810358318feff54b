package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bilibili.magicasakura.widgets.TintLinearLayout;

// 背景绘制时跳过分隔子视图所在的区域
public class FollowingBetterLinearLayout extends TintLinearLayout {

    /**
     * The background is kept here rather than on the View, so the framework draws none and draw
     * paints it instead.
     */
    private Drawable background;

    /**
     * The child at this index is the separator. When a background is set, the layout needs at
     * least three children.
     */
    private int separatorIndex = 2;

    public FollowingBetterLinearLayout(Context context) {
        super(context);
    }

    public FollowingBetterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears willNotDraw so draw runs and paints the stored background.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Painted before super.draw so the children and the separator draw on top.
        drawClippedBackground(canvas);
        super.draw(canvas);
    }

    void drawClippedBackground(Canvas canvas) {
        if (background != null) {
            background.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
            View separatorView = getChildAt(separatorIndex);
            boolean needSeparator = separatorView.getVisibility() == View.VISIBLE
                    && separatorView.getBackground() != null;
            // Clipped only when the separator spans the full width with its own background. A
            // separator from y 200 to 202 leaves that 2 px band unpainted here.
            if (needSeparator && separatorView.getWidth() == getWidth()) {
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), separatorView.getTop());
                background.draw(canvas);
                canvas.restore();

                canvas.save();
                canvas.clipRect(0, separatorView.getBottom(), getWidth(), getHeight());
                background.draw(canvas);
                canvas.restore();
            } else {
                background.draw(canvas);
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        background = d;
        // super receives null so the background is not drawn twice.
        super.setBackgroundDrawable(null);
    }

    @Override
    protected void drawableStateChanged() {
        Drawable d = background;
        // The View no longer holds this drawable, so its state is forwarded here to keep pressed
        // and other states working.
        if (d != null && d.isStateful() && d.setState(getDrawableState())) {
            invalidate();
        }
        super.drawableStateChanged();
    }
}
