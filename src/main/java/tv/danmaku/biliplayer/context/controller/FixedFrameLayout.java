/*
 * A FrameLayout that skips laying out its children when its bounds did not change, unless a child
 * was added since the last pass that ran. addView sets pendingLayout, and onLayout clears it only
 * after the parent layout has run, so a newly added child is placed on the next pass.
 */
package tv.danmaku.biliplayer.context.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.android.log.BLog;

/**
 * Ignores layout passes when the size did not change and no child was added
 * since the last layout.
 */
public class FixedFrameLayout extends FrameLayout {
    private boolean pendingLayout = false;

    public FixedFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FixedFrameLayout(@NonNull Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A skipped pass leaves children where they were, even if one of them asked for a new
        // layout without the parent changing size.
        if (!changed && !pendingLayout) {
            BLog.i("FixedFrameLayout", "layout requested when size not changed, ignore it.");
            return;
        }

        super.onLayout(changed, l, t, r, b);
        // Cleared only after the parent layout runs, so the flag stays set until a child addition
        // has been handled.
        pendingLayout = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Set before super.addView, which requests the layout that this flag lets through.
        pendingLayout = true;
        super.addView(child, index, params);
    }
}
