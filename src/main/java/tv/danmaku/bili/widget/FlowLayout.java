package tv.danmaku.bili.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in rows, left to right, starting a new row where a child does not fit.
 * Rows are FlowRows (a subclass's createRow may give its own), kept in ColumnRuntime between
 * passes; spacing separates children and rows. Each child's place is in its FlowLayoutParams.
 */
public class FlowLayout extends ViewGroup {

    public static final int HORIZONTAL = 0;

    /** The rows of the last measure pass, top to bottom. */
    protected final List<FlowRow> ColumnRuntime = new ArrayList<>();
    private int spacing;
    private int gravity = Gravity.START | Gravity.TOP;
    private int weightDefault;
    private final int orientation = HORIZONTAL;
    private int widest;
    private int maxLines = Integer.MAX_VALUE;
    /** The first child that the last measure pass left out (past maxLines). */
    private int shownEnd;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public int getSpacing() {
        return spacing;
    }

    /** The gap between children and between rows, in pixels. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    /** Children that would start a row past the first maxLines are not shown. */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    /** The weight of children added with newLayoutParams. */
    public void setWeightDefault(int weight) {
        weightDefault = weight;
    }

    public int getOrientation() {
        return orientation;
    }

    protected LayoutParams newLayoutParams() {
        FlowLayoutParams lp = new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.weight = weightDefault;
        return lp;
    }

    /** The row at index row, emptied, for children up to maxWidth wide. */
    protected FlowRow createRow(int row, int maxWidth) {
        FlowRow record;
        if (row < ColumnRuntime.size()) {
            record = ColumnRuntime.get(row);
            record.clearChildren();
        } else {
            record = new FlowRow();
            ColumnRuntime.add(record);
        }
        record.maxWidth = maxWidth;
        return record;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rows = 0;
        FlowRow row = null;
        int top = getPaddingTop();
        widest = 0;
        shownEnd = getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            lp.setMeasured(child.getMeasuredWidth(), child.getMeasuredHeight());
            if (row != null && !row.canFit(child)) {
                top = finishRow(row, top);
                row = null;
            }
            if (row == null) {
                if (rows == maxLines) {
                    shownEnd = i;
                    break;
                }
                row = createRow(rows++, maxWidth);
                row.layout = this;
            }
            row.addChild(i, child);
        }
        if (row != null) {
            top = finishRow(row, top) - spacing;
        }
        while (ColumnRuntime.size() > rows) {
            ColumnRuntime.remove(ColumnRuntime.size() - 1).clearChildren();
        }
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec),
                resolveSize(top + getPaddingBottom(), heightMeasureSpec));
    }

    /** Places the row's children at its top; a child given a row height is measured to it. */
    private int finishRow(FlowRow row, int top) {
        row.layoutRow();
        int height = row.lineExtent;
        for (int i = 0; i < row.childCount; i++) {
            View child = row.children[i];
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            if (lp.rowHeight > 0 && lp.rowHeight != child.getMeasuredHeight()) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(lp.rowHeight, MeasureSpec.EXACTLY));
                height = Math.max(height, lp.rowHeight + lp.topMargin + lp.bottomMargin);
            }
            lp.x += getPaddingLeft();
            lp.y = top;
            widest = Math.max(widest, lp.x + lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin);
        }
        return top + height + spacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int row = 0; row < ColumnRuntime.size(); row++) {
            FlowRow record = ColumnRuntime.get(row);
            for (int i = 0; i < record.childCount; i++) {
                View child = record.children[i];
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                child.layout(lp.x + lp.leftMargin, lp.y + lp.topMargin,
                        lp.x + lp.leftMargin + child.getMeasuredWidth(), lp.y + lp.topMargin + child.getMeasuredHeight());
            }
        }
        for (int i = shownEnd; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, 0, 0);
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return newLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        FlowLayoutParams lp = new FlowLayoutParams(getContext(), attrs);
        lp.weight = weightDefault;
        return lp;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        FlowLayoutParams lp = new FlowLayoutParams(p);
        lp.weight = weightDefault;
        return lp;
    }
}
