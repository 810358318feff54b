/*
 * Draws the theme row of an observer strip as one box spanning the visible range, with the theme
 * icon and a description text. onIntensityRangeChanged stores the range and redraws. onDraw sets
 * layoutBounds from the range and draws the icon, the box and the text. handleTouch tests the
 * touch x against the layoutBounds of the last draw and calls the listener, which takes no
 * arguments.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bilibili.studio.videoeditor.EditorResources;

/**
 * 主要展示：主题
 */
public class ObThemeView extends BaseObserverView {

    private String descText = "";
    private boolean visible = false;
    /**
     * Set by onDraw: true after a visible draw and false when hidden; handleTouch ignores touches
     * while it is false.
     */
    private boolean drawn = false;
    private int visibleStart;
    private int visibleEnd;

    @Nullable
    private OnThemeAreaClickListener clickListener;

    public ObThemeView(@NonNull Context context) {
        this(context, null);
    }

    public ObThemeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObThemeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 观察者区块点击
     */
    public void setOnAreaClickedListener(OnThemeAreaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShow(boolean show) {
        visible = show;
        invalidate();
    }

    /**
     * Does not redraw, so the new text shows on the next onDraw. init replaces any earlier value
     * with the resource string, and descText is drawn without truncation.
     */
    public void setDescText(String desc) {
        descText = desc;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        descText = context.getResources().getString(EditorResources.Str.upper_editor_theme);
        bitmap = loadScaledBitmap(EditorResources.DrawableIds.ic_upper_edit_theme, iconSize.getWidth(), iconSize.getHeight());
        int trackColor = ContextCompat.getColor(context, EditorResources.ColorRes2.edit_theme_preview_track_color);
        strokePaint.setColor(trackColor);
    }

    @Override
    public void handleTouch(MotionEvent event) {
        super.handleTouch(event);
        if (drawn) {
            float x = event.getX();
            // layoutBounds still holds the box from the last onDraw, so the hit area runs from
            // left + 2 to right of the visible range.
            if (x >= layoutBounds.left
                    && x <= layoutBounds.right
                    && clickListener != null) {
                clickListener.onClick();
            }
        }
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
        int left = parentView.positionToX(visibleStart);
        int right = parentView.positionToX(visibleEnd);
        layoutBounds.left = left + 2;
        layoutBounds.right = right;
        int iconLeft = indicator - iconSize.getWidth();
        int top = (int) ((layoutBounds.height() - iconSize.getHeight()) / 2f);
        boundsRect.set(iconLeft, top, iconLeft + iconSize.getWidth(), top + iconSize.getHeight());
        canvas.drawBitmap(bitmap, null, boundsRect, null);

        canvas.drawRect(layoutBounds, strokePaint);

        int marginTop = (int) ((layoutBounds.height() - textSize.getHeight()) / 2f);
        float baseLine = layoutBounds.bottom - marginTop + borderWidth;
        // The text starts from left, not layoutBounds.left, so it sits 2 px left of where the box
        // edge plus maxItems would put it.
        float textLeft = left + maxItems;
        canvas.drawText(descText, textLeft, baseLine, textPaint);
    }

    @Override
    public void onIntensityRangeChanged(int left, int right) {
        super.onIntensityRangeChanged(left, right);
        visibleStart = left;
        // Unlike the other rows, there is no per-item data to recompute here; the range alone
        // defines the single box.
        visibleEnd = right;
        invalidate();
    }

    public interface OnThemeAreaClickListener {
        void onClick();
    }
}
