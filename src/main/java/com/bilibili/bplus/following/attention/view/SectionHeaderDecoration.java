/*
 * Draws section titles for a RecyclerView from a callback that gives each adapter position a group
 * id. A row whose id differs from the previous row's starts a section. getItemOffsets makes room
 * above it, and onDrawOver paints a gap band and the title into that room. Negative ids mark rows
 * that get no section treatment.
 */
package com.bilibili.bplus.following.attention.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import app.player.AppResources8;
import app.player.DensityUtils2;

public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
    private SectionCallback callback;

    private Paint backgroundPaint;
    private TextPaint textPaint;
    @Nullable
    private Paint.FontMetrics fontMetrics;

    /**
     * Pixel sizes from DensityUtils2.dp2px: a title strip of 32 and a gap band of 10 above it,
     * with the text baseline 9 above the row top and the text 14 in from the left padding.
     */
    private int headerHeight;
    private int headerGap;
    private int textOffset;
    private int textLeftInset;

    public SectionHeaderDecoration(Context context, SectionCallback sectionCallback) {
        context.getResources();
        callback = sectionCallback;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context, AppResources8.color.bootbar_space_bg));

        textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils2.dp2px(context, 13.0f));
        textPaint.setColor(ContextCompat.getColor(context, AppResources8.color.daynight_color_text_body_secondary_light));
        textPaint.getFontMetrics(fontMetrics);
        textPaint.setTextAlign(Paint.Align.LEFT);

        fontMetrics = new Paint.FontMetrics();
        headerHeight = DensityUtils2.dp2px(context, 32.0f);
        headerGap = DensityUtils2.dp2px(context, 10.0f);
        textOffset = DensityUtils2.dp2px(context, 9.0f);
        textLeftInset = DensityUtils2.dp2px(context, 14.0f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int adapterPosition = parent.getChildAdapterPosition(view);
        long childGroupId = callback.getGroupId(adapterPosition);
        if (childGroupId >= 0) {
            if (isSectionStart(adapterPosition)) {
                outRect.top = headerHeight + (callback.hasHeader(adapterPosition) ? headerGap : 0);
            } else {
                outRect.top = 0;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
            View child = parent.getChildAt(layoutPos);
            int adapterPosition = parent.getChildAdapterPosition(child);
            long childGroupId = callback.getGroupId(adapterPosition);
            if (childGroupId < 0) {
                continue;
            }

            String headerTitle = callback.getGroupTitle(adapterPosition);
            if (isSectionStart(adapterPosition)) {
                float top = child.getTop();
                if (callback.hasHeader(adapterPosition)) {
                    // The band spans from top - 42 to top - 32 with the sizes above, leaving the
                    // 32-high strip just above the row for the title.
                    float bottom = top - headerHeight;
                    canvas.drawRect(left, top - headerHeight - headerGap, right, bottom, backgroundPaint);
                }
                canvas.drawText(headerTitle, left + textLeftInset, top - textOffset, textPaint);
            }
        }

    }

    /**
     * Asks the callback about position adapterPosition - 1, which is -1 for the first row, so the
     * callback must answer for that index. In the attention list the header row returns -1, so the
     * first user row always starts a section.
     */
    private boolean isSectionStart(int adapterPosition) {
        long childId = callback.getGroupId(adapterPosition - 1);
        long parentId = callback.getGroupId(adapterPosition);
        return childId != parentId;
    }

    /**
     * Supplies the group id, gap rule and title for each adapter position; the decoration calls it
     * once or more per row during each layout and draw pass.
     */
    public interface SectionCallback {
        long getGroupId(int adapterPosition);

        boolean hasHeader(int adapterPosition);

        String getGroupTitle(int adapterPosition);
    }
}
