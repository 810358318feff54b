/*
 * RecyclerView item decoration that draws the theme's listDivider drawable after each child and
 * reserves space for it. In VERTICAL mode it draws a horizontal bar along each child's bottom
 * edge; in HORIZONTAL mode it draws a vertical bar along each child's right edge. getItemOffsets
 * adds the drawable's intrinsic size to each item's bottom or right, and onDraw paints the divider
 * inside that space, shifted by any translation on the child. Subclasses can skip some children by
 * overriding shouldDrawDivider.
 */
package com.bilibili.app.vip.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class VipDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * A one-element attribute array, so index 0 in the constructor reads android:listDivider from
     * the theme.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;
    /**
     * A reusable rect that each draw pass fills per child, so no Rect is allocated inside the draw
     * loops.
     */
    private final Rect bounds = new Rect();

    public VipDividerDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // When the theme has no divider, the constructor only logs; onDraw then draws nothing and
        // every offset is zero.
        if (divider == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any value other than 0 or 1 throws, so orientation always holds one of the two
        // constants.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager, decorated bounds cannot be read, so drawing is skipped.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;
        // With clipToPadding, dividers span only the padded content width and are clipped to the
        // padded area; otherwise they run the full width with no clip.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            right = parent.getWidth() ;
            left = 0 ;
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!shouldDrawDivider(parent.getChildViewHolder(child))) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // The divider ends at the bottom of the child's bounds, margins included, shifted by
            // translationY. For example, bounds.bottom 200, an intrinsic height of 2 and
            // translationY 0 give 198 to 200.
            final int bottom = bounds.bottom +
                    Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        // Restores the canvas saved at the start, undoing the clip so later drawing is not
        // confined to it.
        c.restore();
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int top;
        final int bottom;
        // Mirrors drawVertical: padding limits the divider height and the clip only when
        // clipToPadding is set.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            bottom = parent.getHeight();
            top = 0;
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!shouldDrawDivider(parent.getChildViewHolder(child))) {
                continue;
            }
            // Bounds come from the layout manager here, while drawVertical asks the RecyclerView
            // itself.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // For example, bounds.right 300, translationX 0.4 and an intrinsic width of 2 give
            // right 300 and left 298.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    /**
     * Reserves space after every item, including the last one. For example, an intrinsic height of
     * 2 in VERTICAL mode adds 2 px below each item, which is where drawVertical paints.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view,
                             RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * The default draws a divider for every child; getItemOffsets does not call this hook, so
     * skipped children still keep their reserved space.
     */
    protected boolean shouldDrawDivider(RecyclerView.ViewHolder holder) {
        return true;
    }
}
