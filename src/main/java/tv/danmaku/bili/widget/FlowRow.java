package tv.danmaku.bili.widget;

import android.view.Gravity;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * One row of a FlowLayout: the children it holds, in order, and where the next one goes. cursorX is
 * where the next child's margin box starts, childX where the last child starts, lineHeight the
 * tallest child and lineExtent the tallest with its bottom margin.
 */
public class FlowRow {

    View[] children = new View[8];
    int childCount;
    int maxWidth;
    int childX;
    int cursorX;
    int lineHeight;
    int lineExtent;
    /** Set by the layout before the row takes children. */
    FlowLayout layout;

    void addChild(int position, View child) {
        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
        addChildView(position, child);
        childX = cursorX + lp.marginStart();
        cursorX = childX + lp.measuredWidth() + lp.rightMargin + layout.getSpacing();
        lineExtent = Math.max(lineExtent, lp.measuredHeight() + lp.topMargin + lp.marginBottom());
        lineHeight = Math.max(lineHeight, lp.measuredHeight());
    }

    /** Adds the child (the layout's child at position) after the row's others. */
    void addChildView(int position, View child) {
        if (childCount == children.length) {
            View[] grown = new View[childCount * 2];
            System.arraycopy(children, 0, grown, 0, childCount);
            children = grown;
        }
        children[childCount++] = child;
    }

    /** The row's children, in order. */
    public List<View> getViews() {
        return Arrays.asList(children).subList(0, childCount);
    }

    /** Whether the view fits after the row's children; the first child always fits. */
    boolean canFit(View view) {
        FlowLayoutParams lp = (FlowLayoutParams) view.getLayoutParams();
        return childCount == 0 || cursorX + lp.leftMargin + lp.measuredWidth() + lp.rightMargin <= maxWidth;
    }

    void clearChildren() {
        for (int i = 0; i < childCount; i++) {
            children[i] = null;
        }
        childCount = 0;
        childX = 0;
        cursorX = 0;
        lineHeight = 0;
        lineExtent = 0;
    }

    /**
     * Gives each child its x: with Gravity.FILL the row's spare width goes to the children by their
     * weight (they are measured again at their new width); else the row starts at the left, centre
     * or right, by the layout's gravity.
     */
    protected void layoutRow() {
        int spare = maxWidth == Integer.MAX_VALUE ? 0 : maxWidth - (cursorX - layout.getSpacing());
        int weights = 0;
        for (int i = 0; i < childCount; i++) {
            weights += ((FlowLayoutParams) children[i].getLayoutParams()).weight;
        }
        int gravity = layout.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        boolean fill = (layout.getGravity() & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL;
        int x = 0;
        if (!fill || weights == 0) {
            if (gravity == Gravity.CENTER_HORIZONTAL) {
                x = spare / 2;
            } else if (gravity == Gravity.RIGHT) {
                x = spare;
            }
        }
        int weightsBefore = 0;
        for (int i = 0; i < childCount; i++) {
            View child = children[i];
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            if (fill && weights > 0 && lp.weight > 0 && spare > 0) {
                // each child's share ends where the shares so far end, so the row ends at maxWidth
                int share = spare * (weightsBefore + lp.weight) / weights - spare * weightsBefore / weights;
                weightsBefore += lp.weight;
                int width = lp.measuredWidth() + share;
                child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(lp.measuredHeight(), View.MeasureSpec.EXACTLY));
                lp.setMeasured(width, lp.measuredHeight());
            }
            lp.setX(x);
            x += lp.marginStart() + lp.measuredWidth() + lp.rightMargin + layout.getSpacing();
        }
    }
}
