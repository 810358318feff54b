package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of a guard notice in the room's chat: a rounded card whose fill and outline colours the
 * holder sets by the guard's style, with the style's anchor drawn at its top left corner.
 */
public class LiveGuardMsgView extends LinearLayout {
    private final GradientDrawable card = new GradientDrawable();
    private final int strokeWidth;
    private Drawable anchor;

    public LiveGuardMsgView(Context context) {
        this(context, null);
    }

    public LiveGuardMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = Math.max(1, (int) density);
        card.setCornerRadius(4 * density);
        setBackground(card);
        setWillNotDraw(false);
    }

    @Override
    public void setBackgroundColor(int color) {
        card.setColor(color);
    }

    public void setBackgroundStrokeColor(int color) {
        card.setStroke(strokeWidth, color);
    }

    public void setAnchorDrawable(Drawable drawable) {
        anchor = drawable;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (anchor != null) {
            int size = Math.min(getHeight(), anchor.getIntrinsicWidth() > 0 ? anchor.getIntrinsicWidth() : getHeight());
            anchor.setBounds(0, 0, size, size);
            anchor.draw(canvas);
        }
    }
}
