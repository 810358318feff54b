/*
 * Draws a timeline row with a filter icon and each filter effect as a box over its range, labelled
 * with the filter's name or a placeholder string. Items are built from the clips and effects
 * passed to setFilterClips. Their positions are recomputed through the parent's time-position
 * mapper whenever the parent reports a new range. Taps through handleTouch report the first filter
 * whose drawn span holds the x, once a visible draw has enabled clicks.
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

import app.player.TimelineFilterClip;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 时间轴上的滤镜区域显示
 */

public class ObFilterView extends BaseObserverView {

    /**
     * Static, so it is shared by all instances and replaced by each init with the current
     * resources' string.
     */
    private static String placeholderName = "";
    @Nullable
    private OnAreaClickListener areaListener;
    private int startX;
    private int endX;
    private boolean visible = false;
    private boolean clickable = false;
    private List<TimelineFilterClip> filterItems = new ArrayList<>();

    public ObFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ObFilterView(@NonNull Context context) {
        this(context, null);
    }

    public ObFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setFilterClips(List<BClip> allClips, List<EditFxFilterClip> fxList) {
        filterItems.clear();
        // fxList must not be null. Items are then sorted by TimelineFilterClip's own natural
        // ordering.
        for (EditFxFilterClip clip : fxList) {
            filterItems.add(new TimelineFilterClip(parentView, allClips, clip));
        }
        Collections.sort(filterItems);
    }

    public void setShow(boolean show) {
        visible = show;
        invalidate();
    }

    public void setOnAreaClickedListener(OnAreaClickListener listener) {
        this.areaListener = listener;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        placeholderName = context.getResources().getString(EditorResources.Str.upper_l_filter);
        text = placeholderName;
        bitmap = loadScaledBitmap(EditorResources.DrawableIds.ic_upper_edit_filter, iconSize.getWidth(), iconSize.getHeight());
        int color = ContextCompat.getColor(context, EditorResources.ColorRes2.edit_filter_preview_track_color);
        strokePaint.setColor(color);
    }

    @Override
    public void handleTouch(MotionEvent event) {
        super.handleTouch(event);
        if (clickable) {
            float x = event.getX();
            for (TimelineFilterClip item : filterItems) {
                if (x >= parentView.positionToX(item.getStartPos()) && x <= parentView.positionToX(item.getEndPos())) {
                    if (areaListener != null) {
                        areaListener.onFilterClicked(item.getClip());
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onIntensityRangeChanged(int newStartX, int newEndX) {
        super.onIntensityRangeChanged(newStartX, newEndX);
        startX = newStartX;
        endX = newEndX;
        for (TimelineFilterClip item : filterItems) {
            EditFxFilterClip cl = item.getClip();
            if (cl != null) {
                // Each end is mapped with clipTimeToPosition using the effect's append clip id.
                // Items with a null clip keep their previous positions.
                item.setStartPos(parentView.getTimePositionMapper().clipTimeToPosition(cl.getInPoint(), cl.getAppendClipId()));
                item.setEndPos(parentView.getTimePositionMapper().clipTimeToPosition(cl.getOutPoint(), cl.getAppendClipId()));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            clickable = false;
            return;
        } else {
            clickable = true;
        }

        // The icon's right edge sits at the view's middle minus iconMargin, converted to view x.
        int leftx = parentView.positionToX(getWidth() / 2 - iconMargin);

        int viewleft = parentView.positionToX(startX) + 2;
        int itemRight = parentView.positionToX(endX);

        layoutBounds.left = viewleft;
        layoutBounds.right = itemRight;
        if (layoutBounds == null) {
            return;
        }
        int iconTop = (int) ((layoutBounds.height() - iconSize.getHeight()) / 2f);
        int iconLeft = leftx - iconSize.getWidth();
        boundsRect.set(iconLeft, iconTop, iconLeft + iconSize.getWidth(), iconTop + iconSize.getHeight());
        canvas.drawBitmap(bitmap, null, boundsRect, null);

        for (TimelineFilterClip item : filterItems) {

            layoutBounds.left = parentView.positionToX(item.getStartPos()) + 1;
            layoutBounds.right = parentView.positionToX(item.getEndPos());

            canvas.drawRect(layoutBounds, strokePaint);
            EditFxFilterClip clip = item.getClip();
            // The label is the filter's name, or the placeholder when no filter is set. It is
            // stored in the inherited text field, which is overwritten for each item.
            if (clip.getEditFilter() != null) {
                text = clip.getEditFilter().name;
            } else {
                text = placeholderName;
            }
            if (!TextUtils.isEmpty(text)) {
                int textTop = (int) ((layoutBounds.height() - textSize.getHeight()) / 2f);
                float startY = layoutBounds.bottom - textTop + borderWidth;
                float startX = layoutBounds.left + maxItems;
                float textWidth = textPaint.measureText(text);
                // maxItems is used as padding on both sides. For example, with a 120px box and
                // maxItems 8, text under 104px is drawn whole; otherwise the result of
                // ellipsize(104) is drawn.
                if (textWidth < layoutBounds.width() - (maxItems * 2)) {
                    canvas.drawText(text, startX, startY, textPaint);
                } else {
                    canvas.drawText(ellipsize(layoutBounds.width() - (maxItems * 2)), startX, startY, textPaint);
                }
            }
        }
    }

    public interface OnAreaClickListener {

        void onFilterClicked(EditFxFilterClip filter);
    }
}
