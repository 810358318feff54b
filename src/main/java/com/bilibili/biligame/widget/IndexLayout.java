/*
 * Tracks which child is under the finger during a gesture, marks that child selected, and reports
 * its index to a listener. The last hit child's bounds are cached, so moves within the same child
 * skip the child scan. All events are then passed on to the normal dispatch.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 具有选择状态的索引列表。
 */
public class IndexLayout extends LinearLayout {

    /**
     * Kept only after a non-null value is set; it is handed this layout once to build its
     * children.
     */
    private ChildViewLayout adapter;
    private OnItemSelectedListener itemSelectedListener;
    private View selectedView;
    /**
     * Holds the last hit child's top, left, bottom and right, in this layout's coordinates; all
     * four start at 0.
     */
    private int[] bounds = new int[4];

    public IndexLayout(Context context) {
        super(context);
    }

    public IndexLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        boolean intercept = false;
        // A point inside the cached child, on any event other than ACTION_DOWN, skips the scan, so
        // sliding within one item does not fire the listener again.
        if (x >= bounds[1] && x <= bounds[3] && y >= bounds[0] && y <= bounds[2]) {
            intercept = true;
        }
        // ACTION_DOWN always rescans, so tapping the same item again reports it again.
        if (!intercept || ev.getAction() == MotionEvent.ACTION_DOWN) {
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int childTop = child.getTop();
                int childBottom = child.getBottom();
                int childLeft = child.getLeft();
                int childRight = child.getRight();
                if (x >= childLeft && x <= childRight && y >= childTop && y <= childBottom) {
                    bounds[0] = childTop;
                    bounds[1] = childLeft;
                    bounds[2] = childBottom;
                    bounds[3] = childRight;

                    // A disabled child still updates the cached bounds, but it is not selected or
                    // reported.
                    if (child.isEnabled()) {
                        if (selectedView != null) {
                            selectedView.setSelected(false);
                        }
                        child.setSelected(true);
                        selectedView = child;
                        if (itemSelectedListener != null) {
                            itemSelectedListener.onItemSelected(this, i);
                        }
                    }
                    break;
                }
            }
        }
        super.dispatchTouchEvent(ev);
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this layout.
        return true;
    }

    public void setAdapter(@Nullable ChildViewLayout adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            this.adapter.layoutChildren(this);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ViewGroup parent, int position);
    }

}
