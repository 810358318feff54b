/*
 * Lays out children as a RelativeLayout. After each layout pass it shows or hides its
 * second-to-last child, depending on whether that child's text is cut off. Hiding uses INVISIBLE,
 * so the child keeps its space.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ColumnViewsLayout extends RelativeLayout {

    public ColumnViewsLayout(Context context) {
        super(context);
    }

    public ColumnViewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnViewsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // hide the second-to-last child when its first line is ellipsized
        View deleteTxtView = getChildAt(getChildCount() - 2);
        if (deleteTxtView instanceof TextView) {
            TextView textView = (TextView) deleteTxtView;
            Layout layout = textView.getLayout();
            // The layout is null before the text has been laid out; that case, and a first line
            // with no ellipsis, leave the view visible.
            if (layout != null && layout.getEllipsisCount(0) > 0) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
