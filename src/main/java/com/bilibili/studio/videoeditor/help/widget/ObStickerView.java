/*
 * Draws the sticker row of an observer strip and reports taps on it. setEditClips wraps each
 * EditFxStickerClip in an EditStickerObserverClipInfo and sorts them. onIntensityRangeChanged sets
 * each wrapper's left and right positions from the clip's getSpeedTimeTrimIn and
 * getSpeedTimeTrimOut through parentView.timeToPos, then redraws. onDraw draws the sticker icon
 * and one outlined box per sticker, titled according to its sticker type and ellipsized when the
 * title does not fit. handleTouch passes the clip of the first box, in sorted order, that contains
 * the touch x to the listener.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.sticker.EditStickerObserverClipInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主要展示：编辑的贴纸特效
 */
public class ObStickerView extends BaseObserverView {

    /**
     * Replaced in init by a resource string. Drawn for types other than 1, 2 and 5, and for types
     * 1 and 5 when the clip has no EditFxSticker.
     */
    private String stickerTitle = "";
    private String customStickerTitle = "";
    private boolean visible = false;
    private boolean drawn = false;
    private int visibleStart;
    private int visibleEnd;

    //有效的贴纸区域
    private List<EditStickerObserverClipInfo> stickerRects = new ArrayList<>();

    @Nullable
    private OnStickerAreaClickListener clickListener;

    public ObStickerView(@NonNull Context context) {
        this(context, null);
    }

    public ObStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sorting uses the natural ordering of EditStickerObserverClipInfo, which also decides which
     * box wins a touch where boxes overlap. parentView is passed to each wrapper, and the view is
     * not redrawn here.
     */
    public void setEditClips(List<EditFxStickerClip> clips) {
        stickerRects.clear();
        for (EditFxStickerClip clip : clips) {
            stickerRects.add(new EditStickerObserverClipInfo(parentView, clip));
        }
        Collections.sort(stickerRects);
    }

    public void setShow(boolean show) {
        visible = show;
        invalidate();
    }

    /**
     * 观察者区块贴纸点击
     */
    public void setOnAreaClickedListener(OnStickerAreaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        stickerTitle = context.getResources().getString(EditorResources.Str.edit_video_func_sticker);
        customStickerTitle = context.getResources().getString(EditorResources.Str.video_editor_customize_sticker);
        // text is the base class's label field; onDraw overwrites it for each sticker.
        text = stickerTitle;
        bitmap = loadScaledBitmap(EditorResources.DrawableIds.ic_upper_edit_sticker, iconSize.getWidth(), iconSize.getHeight());
        int trackColor = ContextCompat.getColor(context, EditorResources.ColorRes2.edit_sticker_preview_track_color);
        strokePaint.setColor(trackColor);
    }

    @Override
    public void handleTouch(MotionEvent event) {
        super.handleTouch(event);
        if (drawn) {
            float x = event.getX();
            for (EditStickerObserverClipInfo info : stickerRects) {
                if (x >= parentView.positionToX(info.getLeftPosition())
                        && x <= parentView.positionToX(info.getRightPosition())
                        && clickListener != null) {
                    clickListener.onStickerClicked(info.getClip());
                    break;
                }
            }
        }
    }

    @Override
    public void onIntensityRangeChanged(int left, int right) {
        super.onIntensityRangeChanged(left, right);
        visibleStart = left;
        visibleEnd = right;

        for (EditStickerObserverClipInfo stickerInfo : stickerRects) {
            // Until this runs, a wrapper's positions are whatever its constructor set; each range
            // change re-derives them from the trim times.
            long speedTimeTrimIn = stickerInfo.getClip().getSpeedTimeTrimIn();
            long speedTimeTrimOut = stickerInfo.getClip().getSpeedTimeTrimOut();
            stickerInfo.setLeftPosition(parentView.timeToPos(speedTimeTrimIn));
            stickerInfo.setRightPosition(parentView.timeToPos(speedTimeTrimOut));
        }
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
        int indicator = parentView.positionToX(getWidth() / 2 - iconMargin);
        layoutBounds.left = parentView.positionToX(visibleStart) + 2;
        layoutBounds.right = parentView.positionToX(visibleEnd);
        // The icon is placed like the other rows: its right edge is iconMargin left of the center
        // position.
        if (layoutBounds != null) {
            int left = indicator - iconSize.getWidth();
            int top = (int) ((layoutBounds.height() - iconSize.getHeight()) / 2f);
            boundsRect.set(left, top, left + iconSize.getWidth(), top + iconSize.getHeight());
            canvas.drawBitmap(bitmap, null, boundsRect, null);

            for (EditStickerObserverClipInfo info : stickerRects) {
                layoutBounds.left = parentView.positionToX(info.getLeftPosition()) + 1;
                layoutBounds.right = parentView.positionToX(info.getRightPosition());
                canvas.drawRect(layoutBounds, strokePaint);

                EditFxStickerClip clip = info.getClip();
                // Reset for every sticker, so a name from the previous box never carries over to a
                // box that has none.
                text = stickerTitle;
                //类型 1、5 显示贴纸名，类型 2 显示自定义贴纸标题
                if (clip.getStickerType() == 1 ||
                        clip.getStickerType() == 5) {
                    if (clip.getEditFxSticker() != null) {
                        text = clip.getEditFxSticker().getName();
                    }
                } else if (clip.getStickerType() == 2) {
                    text = customStickerTitle;
                }

                if (!TextUtils.isEmpty(text)) {
                    int marginTop = (int) ((layoutBounds.height() - textSize.getHeight()) / 2f);
                    float baseLine = layoutBounds.bottom - marginTop + borderWidth;
                    float textLeft = layoutBounds.left + maxItems;
                    // Leaves maxItems of room on each side: a 100 px box with maxItems 8 allows 84
                    // px of text before ellipsize(textMaxWidth) is used.
                    float textMaxWidth = layoutBounds.width() - (maxItems * 2);
                    if (textPaint.measureText(text) < textMaxWidth) {
                        canvas.drawText(text, textLeft, baseLine, textPaint);
                    } else {
                        canvas.drawText(ellipsize(textMaxWidth), textLeft, baseLine, textPaint);
                    }
                }
            }
        }
    }

    public interface OnStickerAreaClickListener {
        void onStickerClicked(EditFxStickerClip stickerClip);
    }
}
