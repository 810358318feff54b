/*
 * A FrameLayout that, once told of an update, handles the next requestLayout by re-running its own
 * measure and layout with the specs and bounds it last received, instead of passing the request up
 * to its parents. onMeasure and onLayout record those values, onUpdate arms a one-shot flag, and
 * requestLayout uses the flag up.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LocalLayoutFrameLayout extends FrameLayout implements UpdateListener {
    /**
     * Set by onUpdate and cleared by the next requestLayout, so each update saves exactly one
     * upward layout request.
     */
    private boolean relayoutPending = false;
    /**
     * Both are 0 before the first measure, which is an UNSPECIFIED spec of size 0.
     */
    private int lastWidthSpec, lastHeightSpec;
    private int lastLeft, lastTop, lastRight, lastBottom;

    public LocalLayoutFrameLayout(@NonNull Context context) {
        super(context);
    }

    public LocalLayoutFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        lastLeft = left;
        lastTop = top;
        lastRight = right;
        lastBottom = bottom;
    }

    @Override
    public void onUpdate() {
        relayoutPending = true;
    }

    @Override
    public void requestLayout() {
        // 有待处理的更新时，用上次的参数在本地重新测量和布局，不向上请求布局
        if (relayoutPending) {
            // Cleared before re-measuring, so any requestLayout raised during this local pass
            // takes the normal upward path.
            relayoutPending = false;
            onMeasure(lastWidthSpec, lastHeightSpec);
            // Reuses the last bounds, so this view keeps its size and position and only its
            // contents are measured and placed again.
            onLayout(true, lastLeft, lastTop, lastRight, lastBottom);
            // The system schedules no layout pass here, so a redraw is requested directly.
            invalidate();
        } else {
            super.requestLayout();
        }
    }
}
