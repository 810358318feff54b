/*
 * Draws the speed row of an observer strip and reports taps on it. setBClipList keeps only clips
 * whose playRate is not 1 and wraps each in a SpeedRect. A SpeedRect holds the clip's in and out
 * points as strip positions from the parent's time-position mapper, and onIntensityRangeChanged
 * recomputes them and redraws. onDraw draws the speed icon, then one outlined box per SpeedRect
 * labelled with the formatted play rate; each right edge is pulled in to leave a gap before the
 * next box. handleTouch passes the clip of the first box containing the touch x to the listener.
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
import com.bilibili.studio.videoeditor.bean.BClip;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要展示：速度
 */
public class ObSpeedView extends BaseObserverView {
    Paint textPaint4;

    Bitmap iconBitmap;
    int iconHeight;
    int iconWidth;
    BitmapDrawable iconDrawable;

    Rect textBounds;
    int textWidth;
    int textHeight;

    float charWidth4;

    int visibleStart;
    int visibleEnd;
    /**
     * Set by onDraw: true after a visible draw and false when hidden; touches count only while it
     * is true.
     */
    boolean drawn;

    int scrollOffset;
    int iconOffset = 0;
    public boolean visible = false;

    List<SpeedRect> rects = new ArrayList<>();
    /**
     * The full list as last given, including clips at normal speed; rects holds only the ones that
     * get a box.
     */
    List<BClip> clips;
    OnSpeedAreaClickListener clickListener;

    public ObSpeedView(@NonNull Context context) {
        this(context, null);
    }

    public ObSpeedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObSpeedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        iconHeight = VideoUtils.dpToPx(15);
        iconWidth = VideoUtils.dpToPx(15);

        strokePaint.setColor(orangeColor);

        textPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint4.setStyle(Paint.Style.STROKE);
        textPaint4.setColor(Color.WHITE);
        textPaint4.setTextSize(VideoUtils.dpToPx(10));

        iconBitmap = loadScaledBitmap(EditorResources.DrawableIds.ic_upper_edit_speed, iconWidth, iconHeight);
        iconDrawable = new BitmapDrawable(iconBitmap);

        iconOffset = VideoUtils.dpToPx(6);

        textBounds = new Rect();
        textPaint4.getTextBounds("w", 0, "w".length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }

    @Override
    public void handleTouch(MotionEvent event) {
        super.handleTouch(event);
        if (drawn) {
            float x = event.getX();
            for (SpeedRect speedRect : rects) {
                if (x >= parentView.positionToX(speedRect.startPx)
                        && x <= parentView.positionToX(speedRect.endPx)
                        && clickListener != null) {
                    clickListener.onClick(speedRect.clip);
                    // Stops at the first match in list order, so where boxes overlap, the earlier
                    // box gets the click.
                    break;
                }
            }
        }
    }

    /**
     * A playRate of exactly 1 is skipped, so normal-speed clips get no box and no touch area. Does
     * not redraw, and parentView must be set, because SpeedRect reads its mapper.
     */
    public void setBClipList(List<BClip> list) {
        rects.clear();
        clips = list;
        for (BClip clip : list) {
            if (clip.playRate != 1) {
                rects.add(new SpeedRect(clip));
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
            drawn = false;
            return;
        }
        drawn = true;
        // The icon's right edge sits at indicator, which is iconOffset left of the strip's center
        // position.
        int indicator = parentView.positionToX(getWidth() / 2 - iconOffset);
        int left = parentView.positionToX(visibleStart);
        int right = parentView.positionToX(visibleEnd);
        layoutBounds.left = left + 2;
        layoutBounds.right = right;
        int top;
        if (layoutBounds == null) return;
        top = (int) ((layoutBounds.height() - iconHeight) / 2f);
        left = indicator - iconWidth;
        iconDrawable.setBounds(left, top, left + iconWidth, top + iconHeight);
        iconDrawable.draw(canvas);

        for (int i = 0; i < rects.size(); i ++) {
            SpeedRect rect = rects.get(i);
            int rectRight = (int) parentView.positionToX(rect.endPx);

            // Leaves a gap of dpToPx(3) before the next box. With 3 dp = 9 px, a box ending at x
            // 200 followed by a box starting at x 202 is cut to end at 193. The last box has no
            // next box and is never cut.
            if (i + 1 <= rects.size() - 1) {
                SpeedRect next = rects.get(i + 1);
                int nextRectLeft = (int) parentView.positionToX(next.startPx);
                if (rectRight > nextRectLeft - VideoUtils.dpToPx(3)) {
                    rectRight = nextRectLeft - VideoUtils.dpToPx(3);
                }
            }


            layoutBounds.left = parentView.positionToX(rect.startPx);
            layoutBounds.right = rectRight;
            canvas.drawRect(layoutBounds, strokePaint);

            int marginTop;
            float baseLine;
            float textLeft;

            // The label is the resource format string applied to the clip's playRate.
            String text = String.format(getContext().getString(EditorResources.Str.video_editor_speed_x_sp), rect.clip.playRate);
            if (!TextUtils.isEmpty(text)) {
                marginTop = (int) ((layoutBounds.height() - textHeight) / 2f);
                baseLine = layoutBounds.bottom - marginTop + borderWidth;
                textLeft = layoutBounds.left + maxItems;

                float textWidth = textPaint4.measureText(text);
                charWidth4 = textPaint4.measureText("宽");
                if (textWidth < layoutBounds.width() - 10) {
                    canvas.drawText(text, textLeft, baseLine, textPaint4);
                } else {
                    // Keeps max(1, floor(width / charWidth4) - 2) characters plus "...": a 40 px
                    // box with charWidth4 10 keeps 2 characters.
                    if (text.length() >= 2) {
                        text = text.substring(0, Math.max(1, (int) Math.floor(layoutBounds.width() / charWidth4) - 2)) + "...";
                    }
                    canvas.drawText(text, textLeft, baseLine, textPaint4);
                }
            }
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

        for (int i = 0; i < rects.size(); i ++) {
            SpeedRect rect = rects.get(i);
            BClip clip = rect.clip;
            // Without a mapper, a box keeps its previous positions.
            if (parentView.getTimePositionMapper() != null) {
                rect.startPx = parentView.getTimePositionMapper().clipTimeToPosition(clip.getInPoint(), clip.id);
                rect.endPx = parentView.getTimePositionMapper().clipTimeToPosition(clip.getOutPoint(), clip.id);
            }
        }
        invalidate();
    }

    public void setOnSpeedAreaClickListener(OnSpeedAreaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class SpeedRect {
        BClip clip;
        int startPx;
        int endPx;

        /**
         * Without a mapper, startPx and endPx stay 0. The box is then drawn and hit-tested at
         * position 0 until onIntensityRangeChanged finds a mapper.
         */
        public SpeedRect(BClip clip) {
            this.clip = clip;
            if (parentView.getTimePositionMapper() != null) {
                startPx = parentView.getTimePositionMapper().clipTimeToPosition(clip.getInPoint(), clip.id);
                endPx = parentView.getTimePositionMapper().clipTimeToPosition(clip.getOutPoint(), clip.id);
            }
        }
    }

    public interface OnSpeedAreaClickListener {
        void onClick(BClip bClip);
    }
}
