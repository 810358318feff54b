/*
 * Draws titled header strips above the first two adapter items of a RecyclerView and reserves
 * space for them. Nothing happens until setDecorationEnabled(true). Then getItemOffsets pushes
 * item 0 down by topOffset and item 1 by topOffset plus gapHeight. onDraw paints a background
 * band, a grey title and a divider line into that space, using firstTitle for item 0 and
 * secondTitle for item 1. getHeaderBounds supplies the band's rectangle, and measureTextHeight
 * gives the title's pixel height for vertical centring.
 */
package com.bilibili.column.ui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import app.player.ColumnResources;
import app.player.ThemeUtils;

import com.bilibili.column.helper.ColumnThemeHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.commons.StringUtils;

public class ColumnItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Off by default, so the decoration adds no offsets and draws nothing until it is enabled.
     */
    private boolean decorationEnabled = false;
    private int topOffset;
    private int leftPadding;
    private int gapHeight;
    private Paint backgroundPaint;
    private TextPaint textPaint;
    private String secondTitle;
    private String firstTitle;

    public ColumnItemDecoration(Context context) {
        // Header band height, 40dp converted to pixels through ColumnUtils.dpToPx. It is also the
        // space reserved above item 0.
        topOffset = ColumnUtils.dpToPx(context, 40);
        leftPadding = ColumnUtils.dpToPx(context, 13);
        // Extra space above item 1 only. The header is drawn directly above the child, so this gap
        // lies above the second band and is not painted here.
        gapHeight = ColumnUtils.dpToPx(context, 10);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        // The background colour is fixed at construction, so a later theme change is not picked up
        // by an existing instance.
        if (ColumnThemeHelper.isNightTheme(context)) {
            backgroundPaint.setColor(Color.parseColor("#282828"));
        } else {
            backgroundPaint.setColor(Color.parseColor("#FFFFFF"));
        }

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#FF757575"));
        textPaint.setTextSize(ColumnUtils.spToPx(context, 14.0F));
    }

    public void setDecorationEnabled(boolean decorationEnabled) {
        this.decorationEnabled = decorationEnabled;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (!decorationEnabled) return;
        int pos = parent.getChildAdapterPosition(view);
        // Positions other than 0 and 1 keep the zero offsets set by the super call.
        if (pos == 0) {
            outRect.set(0, topOffset, 0, 0);
        } else if (pos == 1) {
            outRect.set(0, topOffset + gapHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (!decorationEnabled) return;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The loop returns at the first child whose adapter position is neither 0 nor 1,
            // including NO_POSITION (-1), so no later child is examined.
            int pos = parent.getChildAdapterPosition(child);
            if (pos == 0) {
                drawHeader(c, parent, child, firstTitle, true);
            } else if (pos == 1) {
                drawHeader(c, parent, child, secondTitle, false);
            } else {
                return;
            }
        }

    }

    private void drawHeader(Canvas c, RecyclerView parent, View child, String title, boolean isFirst) {
        // An empty title draws nothing, but the space from getItemOffsets is still reserved.
        if (!StringUtils.isEmpty(title)) {
            // The baseline is the band's upper edge plus half of topOffset plus half the text
            // height, which centres the glyphs. For a band from y=80 to y=200 (topOffset 120) and
            // a 42px-tall title, that is 80 + (120 + 42) / 2 = 161.
            int[] bounds = getHeaderBounds(parent, child);

            // 绘制背景
            c.drawRect(bounds[0], bounds[1], bounds[2], bounds[3], backgroundPaint);

            // 绘制文字
            c.drawText(title, bounds[0] + leftPadding, bounds[1] + (topOffset + measureTextHeight(textPaint, title)) / 2, textPaint);

            // 绘制底线
            Paint mPaint = new Paint();
            mPaint.setColor(ThemeUtils.getColorById(parent.getContext(), ColumnResources.ColorRes2.daynight_color_divider_line_for_white));
            mPaint.setStrokeWidth(2);
            mPaint.setStyle(Paint.Style.STROKE);
            // The divider runs along the child's top edge, from x=0 to the right bound, 2px wide,
            // with its paint and theme colour created on each draw.
            c.drawLine(0, bounds[3], bounds[2], bounds[3], mPaint);
        }
    }

    /**
     * Returns {left, upper edge, right, lower edge} of the band. Horizontally it spans the
     * parent's content area inside its padding; vertically it covers the topOffset pixels that end
     * at the child's top minus its top margin. For a child top of 200, margin 0 and topOffset 120,
     * that is {paddingLeft, 80, width - paddingRight, 200}.
     */
    public int[] getHeaderBounds(RecyclerView parent, View child) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // decorator的左右边界
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // decorator的上下边界
        final int top = child.getTop() - params.topMargin;
        final int bottom = top - topOffset;

        return new int[]{left, bottom, right, top};
    }

    /**
     * Height of the exact glyph bounds, not the font's line height, so it varies with the
     * characters in the title.
     */
    private int measureTextHeight(TextPaint paint, String text) {
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);
        return bound.height();
    }

    /**
     * Adds nothing over the base class; the headers are painted beneath the items in onDraw.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    public void setFirstTitle(String firstTitle) {
        this.firstTitle = firstTitle;
    }
}
