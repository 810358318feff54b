package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要展示：录音
 */
public class ObRecordView extends BaseObserverView {

    Paint textPaint3;
    int iconHeight;
    int iconWidth;

    Rect textBounds;
    int textWidth;
    int textHeight;

    float charWidth3;

    int visibleStart;
    int visibleEnd;
    boolean drawn;

    int scrollOffset;
    int iconOffset;
    int iconMarginStart = 0;

    OnRecordAreaClickListener clickListener;

    /**
     * Cached box positions, computed when the list is set and refreshed on every
     * onIntensityRangeChanged.
     */
    List<RecordRect> recordRects = new ArrayList<>();

    public ObRecordView(@NonNull Context context) {
        this(context, null);
    }

    public ObRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObRecordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        iconHeight = VideoUtils.dpToPx(15);
        iconWidth = VideoUtils.dpToPx(12);
        // With a 12dp icon, the 14dp offset leaves the icon's right edge 2dp left of the
        // indicator.
        iconOffset = VideoUtils.dpToPx(14);

        strokePaint.setColor(cyanColor);

        textPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint3.setStyle(Paint.Style.STROKE);
        textPaint3.setColor(Color.WHITE);
        textPaint3.setTextSize(VideoUtils.dpToPx(10));

        bitmap = loadScaledBitmap(EditorResources.DrawableIds.ic_upper_edit_record, iconWidth, iconHeight);
        iconMarginStart = VideoUtils.dpToPx(6);

        textBounds = new Rect();
        // The height of "w" is the reference for centring the label vertically.
        textPaint3.getTextBounds("w", 0, "w".length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }

    @Override
    public void handleTouch(MotionEvent event) {
        super.handleTouch(event);
        if (drawn) {
            float x = event.getX();
            // There is no break, so a touch inside several overlapping boxes reports each one's
            // RecordInfo.
            for (RecordRect recordRect : recordRects) {
                if (x >= parentView.positionToX(recordRect.startPx)
                        && x <= parentView.positionToX(recordRect.endPx)
                        && clickListener != null) {
                    clickListener.onClick(recordRect.info);
                }
            }
        }
    }

    /**
     * listData must not be null. Positions use the current mapping, and nothing is redrawn here.
     */
    public void setRecordRectList(List<RecordInfo> listData) {
        recordRects.clear();
        for (RecordInfo recordInfo : listData) {
            recordRects.add(new RecordRect(recordInfo));
        }
    }

    public boolean visible = false;

    public void setShow(boolean show) {
        visible = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            drawn = false;
            return;
        }
        drawn = true;
        // The indicator is 6dp left of the view's centre after positionToX; the icon starts
        // iconOffset further left.
        int indicator = parentView.positionToX(getWidth() / 2 - iconMarginStart);
        int left = parentView.positionToX(visibleStart);
        int right = parentView.positionToX(visibleEnd);
        layoutBounds.left = left + 2;
        layoutBounds.right = right;
        int top;
        if (layoutBounds == null) return;
        top = (int) ((layoutBounds.height() - iconHeight) / 2f);
        left = indicator - iconOffset;
        boundsRect.set(left, top, left + iconWidth, top + iconHeight);
        canvas.drawBitmap(bitmap, null, boundsRect, null);


        for (RecordRect recordRect : recordRects) {
            // Cached positions go through positionToX again, as in handleTouch, so the drawn box
            // and the hit span match apart from the 1 px inset.
            layoutBounds.left = parentView.positionToX(recordRect.startPx) + 1;
            layoutBounds.right = parentView.positionToX(recordRect.endPx);
            canvas.drawRect(layoutBounds, strokePaint);

            int marginTop;
            float baseLine;
            float textLeft;

            String text = "录音";
            if (!TextUtils.isEmpty(text)) {
                marginTop = (int) ((layoutBounds.height() - textHeight) / 2f);
                baseLine = layoutBounds.bottom - marginTop + borderWidth;
                textLeft = layoutBounds.left + maxItems;

                float textWidth = textPaint3.measureText(text);
                charWidth3 = textPaint3.measureText("宽");
                if (textWidth < layoutBounds.width() - 10) {
                    canvas.drawText(text, textLeft, baseLine, textPaint3);
                } else {
                    if (text.length() >= 2) {
                        // Keeps floor(box width / width of "宽") - 2 characters, at least one, then
                        // "...". A 25 px box with a 10 px glyph keeps 1 character.
                        text = text.substring(0, Math.max(1, (int) Math.floor(layoutBounds.width() / charWidth3) - 2)) + "...";
                    }
                    canvas.drawText(text, textLeft, baseLine, textPaint3);
                }
            }
        }
    }

    /**
     * Pairs a RecordInfo with its inPoint and outPoint passed through positionToX. parentView must
     * be set when it is built.
     */
    class RecordRect {
        RecordInfo info;
        int startPx;
        int endPx;

        public RecordRect(RecordInfo info) {
            this.info = info;
            startPx = parentView.positionToX(info.inPoint);
            endPx = parentView.positionToX(info.outPoint);
        }
    }

    @Override
    public void onIntensityChanged(int intensity) {
        super.onIntensityChanged(intensity);
        scrollOffset = intensity;
        invalidate();
    }

    @Override
    public void onIntensityRangeChanged(int left, int right) {
        super.onIntensityRangeChanged(left, right);
        visibleStart = left;
        visibleEnd = right;
        // Re-map the cached positions so boxes follow the new range.
        for (RecordRect recordRect : recordRects) {
            recordRect.startPx = parentView.positionToX(recordRect.info.inPoint);
            recordRect.endPx = parentView.positionToX(recordRect.info.outPoint);
        }
        invalidate();
    }

    public void setOnRecordAreaClickListener(OnRecordAreaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnRecordAreaClickListener {
        void onClick(RecordInfo recordInfo);
    }
}
