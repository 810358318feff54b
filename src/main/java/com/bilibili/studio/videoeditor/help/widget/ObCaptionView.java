/*
 * Draws a timeline row, driven by a parent observer view, with an edit icon and each caption as a
 * box over its time range. Each box is labelled with its text, shortened with "..." when too wide.
 * Caption ranges are stored as positions from the parent's time mapping and recomputed whenever
 * the parent reports a new range. Taps arrive through handleTouch and become a click on the first
 * caption whose drawn span contains the tap x. Clicks work only after a draw with the row shown,
 * because onDraw is what sets captionClickable.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 时间轴上的字幕区域显示
 */
public class ObCaptionView extends BaseObserverView {

    public boolean visible = false;
    Paint captionPaint;
    List<CaptionRect2> captionRects = new ArrayList<>();
    BitmapDrawable iconDrawable;
    Bitmap editIcon;
    int iconWidth;
    int iconHeight;
    Rect textBounds;
    int textBoundsWidth;
    int textBoundsHeight;
    int startX;
    int endX;
    int textPadding = 0;
    /**
     * Width of one wide glyph, measured again on each labelled draw and used to estimate how many
     * characters fit in a box.
     */
    float charWidth2;
    /**
     * Set only in onDraw, so it stays false until the row has been drawn while visible.
     */
    boolean captionClickable;
    int offset;
    OnCaptionClickListener clickListener;

    public ObCaptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ObCaptionView(@NonNull Context context) {
        this(context, null);
    }

    public ObCaptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        iconHeight = VideoUtils.dpToPx(15);
        iconWidth = VideoUtils.dpToPx(15);
        strokePaint.setColor(greenColor);
        captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        captionPaint.setStyle(Paint.Style.STROKE);
        captionPaint.setColor(Color.WHITE);
        captionPaint.setTextSize(VideoUtils.dpToPx(10));
        editIcon = loadScaledBitmap(EditorResources.DrawableIds.ic_upper_edit_cap, iconWidth, iconHeight);

        iconDrawable = new BitmapDrawable(editIcon);
        textPadding = VideoUtils.dpToPx(6);
        textBounds = new Rect();
        // Measures a single "w" once; its height is used to centre caption text vertically in
        // onDraw.
        captionPaint.getTextBounds("w", 0, "w".length(), textBounds);
        textBoundsWidth = textBounds.width();
        textBoundsHeight = textBounds.height();
    }

    @Override
    public void handleTouch(MotionEvent event) {
        super.handleTouch(event);
        if (captionClickable) {
            float x = event.getX();
            for (CaptionRect2 cap : captionRects) {
                // Spans are compared in view x after positionToX. When captions overlap, the first
                // in id order wins.
                if (x >= parentView.positionToX(cap.startX) && x <= parentView.positionToX(cap.endX)) {

                    if (clickListener != null) {
                        clickListener.onClick(cap.caption);
                    }
                    break;
                }
            }
        }
    }

    public void setCaptionRectList(List<CaptionInfo> captionInfoList) {
        // A null list leaves the old boxes. Otherwise the given list is sorted by id in place, and
        // each caption is wrapped with positions read from the parent at this moment.
        if (captionInfoList != null) {
            captionRects.clear();
            Collections.sort(captionInfoList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCaptions((CaptionInfo) o1, (CaptionInfo) o2);
                }

                public int compareCaptions(CaptionInfo c1, CaptionInfo c2) {
                    // 按id从小到大排序
                    return Long.compare(c1.id, c2.id);
                }
            });
            for (CaptionInfo caption : captionInfoList) {
                captionRects.add(new CaptionRect2(caption));
            }
        }
    }

    public void setShow(boolean show) {
        visible = show;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            captionClickable = false;
            return;
        } else {
            captionClickable = true;
        }
        // The icon's right edge is placed at the view's horizontal middle minus textPadding,
        // converted to view x.
        int centerX = parentView.positionToX(getWidth() / 2 - textPadding);

        int viewleft = parentView.positionToX(startX) + 2;
        int itemRight = parentView.positionToX(endX);

        layoutBounds.left = viewleft;
        layoutBounds.right = itemRight;
        if (layoutBounds == null) {
            return;
        }
        // Centres the icon vertically within layoutBounds.
        int iconTop = (int) ((layoutBounds.height() - iconHeight) / 2f);
        int iconLeft = centerX - iconWidth;
        iconDrawable.setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
        iconDrawable.draw(canvas);
        // All boxes are drawn in a first pass and labels in a second, so a later caption's box
        // cannot cover an earlier caption's label.
        for (CaptionRect2 caption : captionRects) {
            layoutBounds.left = parentView.positionToX(caption.startX) + 1;
            layoutBounds.right = parentView.positionToX(caption.endX);
            canvas.drawRect(layoutBounds, strokePaint);
        }
        for (CaptionRect2 caption : captionRects) {
            layoutBounds.left = parentView.positionToX(caption.startX) + 1;
            layoutBounds.right = parentView.positionToX(caption.endX);
            String text = caption.caption.text;
            if (!TextUtils.isEmpty(text)) {
                int textTop = (int) ((layoutBounds.height() - textBoundsHeight) / 2.0f);
                float startY = layoutBounds.bottom - textTop + borderWidth;
                float startX = layoutBounds.left + maxItems;
                float textWidth = captionPaint.measureText(text);
                charWidth2 = captionPaint.measureText("宽");

                // The text is drawn whole only when it is more than 10px narrower than the box.
                // layoutBounds is then narrowed to the text so a background is drawn just behind
                // it.
                if (textWidth < layoutBounds.width() - 10) {
                    layoutBounds.left = startX;
                    layoutBounds.right = startX + textWidth;
                    canvas.drawRect(layoutBounds, strokePaint);
                    canvas.drawText(text, startX, startY, captionPaint);
                } else {
                    if (text.length() >= 2) {
                        // Example: a 100px box with a 12px wide glyph gives floor(8.33) = 8, minus
                        // 2, so 6 characters plus "...", and never fewer than 1. A
                        // single-character text is drawn unchanged.
                        int showLen = Math.max(1, (int) Math.floor(layoutBounds.width() / charWidth2) - 2);
                        text = text.substring(0, showLen) + "...";
                    }
                    textWidth = captionPaint.measureText(text);
                    layoutBounds.left = startX;
                    layoutBounds.right = startX + textWidth;
                    canvas.drawRect(layoutBounds, strokePaint);
                    canvas.drawText(text, startX, startY, captionPaint);
                }
            }
        }
    }

    @Override
    public void onIntensityChanged(int newPosition) {
        super.onIntensityChanged(newPosition);

        offset = newPosition;
        invalidate();
    }

    @Override
    public void onIntensityRangeChanged(int newStartX, int newEndX) {
        super.onIntensityRangeChanged(newStartX, newEndX);
        // Both the row range and every caption's positions are refreshed, since the parent's time
        // mapping may have changed.
        startX = newStartX;
        endX = newEndX;
        for (CaptionRect2 caption : captionRects) {
            caption.startX = parentView.timeToPos(caption.caption.inPoint);
            caption.endX = parentView.timeToPos(caption.caption.outPoint);
        }
        invalidate();
    }

    public void setOnCaptionAreaClickListener(OnCaptionClickListener listener) {
        clickListener = listener;
    }

    public interface OnCaptionClickListener {

        void onClick(CaptionInfo info);
    }

    /**
     * A caption with its start and end in the parent's timeline positions. As an inner class it
     * reads parentView, which must already be set when it is constructed.
     */
    class CaptionRect2 {

        CaptionInfo caption;
        int startX;
        int endX;

        public CaptionRect2(CaptionInfo caption) {
            this.caption = caption;
            startX = parentView.timeToPos(caption.inPoint);
            endX = parentView.timeToPos(caption.outPoint);
        }
    }
}
