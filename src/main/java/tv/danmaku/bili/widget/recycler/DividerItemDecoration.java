/*
 * Draws divider lines over RecyclerView children, and for staggered grids also a vertical line at
 * the right of items that neither span the full row nor sit in the last column. onDraw resolves
 * the color resource against the parent's context, then picks a drawing path by layout manager
 * type; any other layout manager gets no lines. Each attached child is first passed to
 * shouldDrawItem, which subclasses can override to skip items. getItemOffsets is not overridden,
 * so no space is reserved and the lines are drawn over whatever lies at each child's edge.
 */
package tv.danmaku.bili.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import app.player.PreferenceResources;
import app.player.ThemeUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Its stroke width is fixed from dividerHeight when the object is built.
     */
    private Paint dividerPaint;
    private int startPadding;
    private int endPadding;
    private int dividerHeight = 1;
    /**
     * Holds a color resource id, not a color value; it is resolved to a color on every draw pass.
     */
    @ColorRes
    private int dividerColor;

    public DividerItemDecoration() {
        this(0);
    }

    public DividerItemDecoration(@ColorRes int dividerColor) {
        this(dividerColor, 1);
    }

    public DividerItemDecoration(@ColorRes int dividerColor, int dividerHeight) {
        this(dividerColor, dividerHeight, 0, 0);
    }

    /**
     * A dividerColor of 0 falls back to the day/night dividing-line color, so every shorter
     * constructor that passes 0 gets that color.
     */
    public DividerItemDecoration(@ColorRes int dividerColor, int dividerHeight, int startPadding, int endPadding) {
        if (dividerColor == 0) {
            dividerColor = PreferenceResources.DayNightColors.daynight_color_dividing_line;
        }
        this.dividerColor = dividerColor;
        this.dividerHeight = dividerHeight;
        this.startPadding = startPadding;
        this.endPadding = endPadding;

        dividerPaint = new Paint();
        // The stroke width is set only here, so a later setDividerHeight moves where lines sit but
        // not how thick they are.
        dividerPaint.setStrokeWidth(this.dividerHeight);
        dividerPaint.setAntiAlias(true);
    }


    /**
     * The Context argument is ignored; the same defaults as the no-argument constructor apply.
     */
    @Deprecated
    public DividerItemDecoration(Context context) {
        this(0);
    }

    @Deprecated
    public DividerItemDecoration(Context context, @ColorRes int dividerColor) {
        this(dividerColor);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Resolving on each pass picks up a theme change without rebuilding the decoration.
        dividerPaint.setColor(ThemeUtils.resolveColor(parent.getContext(), dividerColor));

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so plain grids take the linear path and
        // get only full-width horizontal lines.
        if (layoutManager instanceof LinearLayoutManager) {
            drawLinearDividers(canvas, parent);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            drawStaggeredDividers(canvas, parent);
        }
    }

    private void drawLinearDividers(Canvas canvas, RecyclerView parent) {
        boolean isVertical =
                ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL;
        // The start and end paddings only shorten the line when the orientation is VERTICAL. Otherwise the
        // line spans the parent's padded width.
        int startX = parent.getPaddingLeft() + (isVertical ? startPadding : 0);
        int endX = parent.getWidth() - parent.getPaddingRight() - (isVertical ? endPadding : 0);
        int childCount = parent.getChildCount();
        // Only attached children are visited, so lines are drawn just for items currently laid
        // out.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (shouldDrawItem(parent.getChildViewHolder(child))) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Subtracting half the height centers the stroke just above the margin edge: with
                // bottom plus margin at 100 and dividerHeight 2, the line sits at y 99 and the
                // stroke covers 98 to 100.
                float childBottom = child.getBottom() + layoutParams.bottomMargin - dividerHeight / 2F;
                canvas.drawLine(startX, childBottom, endX, childBottom, dividerPaint);//下面的线
            }
        }
    }

    private void drawStaggeredDividers(Canvas canvas, RecyclerView parent) {
        // onDraw only calls this after the same type check, so the null branch is not reached from
        // there.
        StaggeredGridLayoutManager layoutManager = parent.getLayoutManager() instanceof StaggeredGridLayoutManager ?
                (StaggeredGridLayoutManager) parent.getLayoutManager() : null;
        if (layoutManager != null) {
            int spanCount = layoutManager.getSpanCount();
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                if (shouldDrawItem(parent.getChildViewHolder(child))) {
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) child.getLayoutParams();
                    float childLeft = child.getLeft() + layoutParams.leftMargin;
                    // The horizontal line spans the child's own width, shifted right by its left
                    // margin.
                    float childRight = childLeft + child.getWidth();
                    float childBottom = child.getBottom() + layoutParams.bottomMargin - dividerHeight / 2F;

                    canvas.drawLine(childLeft, childBottom, childRight, childBottom, dividerPaint);//下面的线

                    // 非整行且不在最后一列的item，在右侧再画一条竖线
                    int spanIndex = layoutParams.getSpanIndex();
                    // The pre-increment tests the next span: with spanCount 3, span indexes 0 and
                    // 1 get a vertical line and 2 does not; a negative index gets none.
                    if (spanIndex >= 0 && !layoutParams.isFullSpan() && ++spanIndex < spanCount) {
                        // Shifted left by half the height so the stroke ends at the right margin
                        // edge.
                        float childRightF = child.getRight() + layoutParams.rightMargin - dividerHeight / 2F;
                        float childTopF = child.getTop() + layoutParams.topMargin;
                        canvas.drawLine(childRightF, childTopF, childRightF, childTopF + child.getHeight(), dividerPaint);//竖着的线
                    }
                }
            }
        }
    }

    /**
     * The start and end paddings take effect on the next draw and only shorten lines in vertical
     * linear lists.
     */
    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
    }

    @Deprecated
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    /**
     * Default draws for every child; return false to leave an item without lines.
     */
    protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
        return true;
    }
}
