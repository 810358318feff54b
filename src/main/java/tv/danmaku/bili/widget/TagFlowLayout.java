/*
 * Places tag views in rows: the FlowLayout base decides the rows, and onLayout puts each child at
 * the x/y coordinates stored in its FlowLayoutParams, offset by the view's margins. addTag appends
 * a view and triggers a new layout pass. removeAllTags drops every child without requesting
 * layout.
 */
package tv.danmaku.bili.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {


    private boolean hasDelete = false;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b bounds are ignored. Only views held by a row in ColumnRuntime are
        // positioned, using coordinates set while rows were built.
        for (int row = 0; row < ColumnRuntime.size(); row++) {
            FlowRow record = ColumnRuntime.get(row);
            for (int i = 0; i < record.childCount; i++) {
                View child = record.children[i];
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                child.layout(lp.x + lp.leftMargin,
                        lp.y + lp.topMargin,
                        lp.x + lp.leftMargin + child.getMeasuredWidth(),
                        lp.y + lp.topMargin + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Counts the children that were placed into rows, summing childCount over every row in
     * ColumnRuntime rather than using getChildCount.
     */
    public int getLinesViewCount() {
        int size = 0;
        for (int row = 0; row < ColumnRuntime.size(); row++) {
            size += ColumnRuntime.get(row).childCount;
        }
        return size;
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void removeAllTags() {
        removeAllViewsInLayout();
    }

    public void addTag(View tag) {
        // addViewInLayout does not request layout by itself, so the explicit requestLayout and
        // invalidate make the new tag get measured and drawn.
        addViewInLayout(tag, -1, newLayoutParams(), true);
        requestLayout();
        invalidate();
    }

}
