/*
 * Reads the track mask's sizes as whole pixels from dimension resources once, in the constructor,
 * and exposes them through getters together with a colour, a sticker icon resource id and two
 * index values. Only the colour can change after construction; all other fields are fixed once
 * set.
 */
package com.bilibili.studio.videoeditor.editor.track;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DimenRes;

import com.bilibili.studio.videoeditor.EditorResources;

import tv.danmaku.android.log.BLog;

public class TrackMaskConfig {

    /**
     * Always -1, since no member assigns it.
     */
    private int noneIndex = -1;

    /**
     * Always -1, since no member assigns it.
     */
    private int secondaryIndex = -1;

    private int indicatorWidth;

    private int indicatorExtraSize;

    private int clipBorderSize;

    /**
     * Stays green until setColor replaces it.
     */
    private int color = Color.GREEN;

    private int clipDragWidth;

    private int stickerIcon;

    private float timeTextSize;

    private int timeTextMarginTop;

    private int timeTextMarginRight;

    private int indicatorTimeMarginLeft;

    private int indicatorTimeMarginBottom;

    private int clipSwitchMarginBottom;

    public TrackMaskConfig(Context context) {
        this.indicatorWidth = resolveDimension(context, EditorResources.DimenRes2.edit_track_indicator_default_width);
        this.indicatorExtraSize = resolveDimension(context, EditorResources.DimenRes2.edit_track_indicator_default_extra_size);
        this.clipBorderSize = resolveDimension(context, EditorResources.DimenRes2.edit_track_clip_border_size);
        this.clipDragWidth = resolveDimension(context, EditorResources.DimenRes2.edit_track_clip_drag_width);
        // Stored as a float, but the value is the whole-pixel size returned by resolveDimension.
        this.timeTextSize = resolveDimension(context, EditorResources.DimenRes2.edit_track_clip_time_text_size);
        this.timeTextMarginTop = resolveDimension(context, EditorResources.DimenRes2.edit_track_clip_time_text_margin_top);
        this.timeTextMarginRight = resolveDimension(context, EditorResources.DimenRes2.edit_track_clip_time_text_margin_right);
        this.indicatorTimeMarginLeft = resolveDimension(context, EditorResources.DimenRes2.edit_track_indicator_time_text_margin_left);
        this.indicatorTimeMarginBottom = resolveDimension(context, EditorResources.DimenRes2.edit_track_indicator_time_text_margin_bottom);
        this.clipSwitchMarginBottom = resolveDimension(context, EditorResources.DimenRes2.edit_track_clip_switch_margin_bottom);
        // Holds a drawable resource id, not a loaded drawable; it is taken as is and never checked
        // against the context.
        this.stickerIcon = EditorResources.DrawableIds.ic_upper_edit_bubble_sticker;
    }

    public int getNoneIndex() {
        return noneIndex;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }

    public int getSecondaryIndex() {
        return this.secondaryIndex;
    }

    public int getBorderSize() {
        return this.clipBorderSize;
    }

    public float getTimeTextSize() {
        return this.timeTextSize;
    }

    public int getTimeTextMarginTop() {
        return this.timeTextMarginTop;
    }

    public int getTimeTextMarginRight() {
        return this.timeTextMarginRight;
    }

    public int getStickerIcon() {
        return this.stickerIcon;
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public int getIndicatorExtraSize() {
        return indicatorExtraSize;
    }

    public int getClipDragWidth() {
        return clipDragWidth;
    }

    public int getIndicatorTimeMarginLeft() {
        return indicatorTimeMarginLeft;
    }

    public int getIndicatorTimeMarginBottom() {
        return indicatorTimeMarginBottom;
    }

    public int getClipSwitchMarginBottom() {
        return clipSwitchMarginBottom;
    }

    /**
     * With a null context it logs an error and returns 0, so every size becomes 0 instead of the
     * constructor throwing; otherwise getDimensionPixelSize converts the resource to whole pixels.
     */
    private int resolveDimension(Context context, @DimenRes int resId) {
        if (context == null) {
            BLog.e("TrackMaskConfig", "getDimensionPixelSize failed context null");
            return 0;
        }
        return context.getResources().getDimensionPixelSize(resId);
    }

}
