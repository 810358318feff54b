package tv.danmaku.bili.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A FlowLayout child's place: x and y (its margin box's corner, inside the layout's padding), its
 * share of a row's spare width (weight), the size it was measured at, and the row height it is
 * stretched to (0: its own).
 */
public class FlowLayoutParams extends ViewGroup.MarginLayoutParams {

    public int x;
    public int y;
    public int weight;
    int rowHeight;
    private int measuredWidth;
    private int measuredHeight;

    public FlowLayoutParams(int width, int height) {
        super(width, height);
    }

    public FlowLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        if (source instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
            setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    void setMeasured(int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
    }

    public int measuredWidth() {
        return measuredWidth;
    }

    public int measuredHeight() {
        return measuredHeight;
    }

    public int marginStart() {
        return leftMargin;
    }

    public int marginBottom() {
        return bottomMargin;
    }
}
