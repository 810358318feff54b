/*
 * Holds one clip's time range, copied from a BClip when one is given, with its pixel width and
 * scroll offset, and converts between a horizontal pixel position and a time by scaling with
 * duration over pixelWidth.
 */
package com.bilibili.studio.videoeditor.editor.track;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.bean.BClip;

public class ClipLayout {

    public long inPoint;
    public long outPoint;
    public long duration;

    // 滚动的偏移量
    public int scrollOffset = 0;

    public int row = 0;

    public int pixelWidth = 0;

    public int trackIndex = -1;

    public ClipLayout() {
    }

    public ClipLayout(int trackIndex, int currentWidth) {
        this(null, trackIndex, currentWidth);
    }

    public ClipLayout(@Nullable BClip clip, int trackIndex, int pixelWidth) {
        this();
        this.trackIndex = trackIndex;
        this.pixelWidth = pixelWidth;

        if (clip != null) {
            this.inPoint = clip.getInPoint();
            this.outPoint = clip.getOutPoint();

            this.duration = this.outPoint - this.inPoint;
        }
    }

    public long positionToTime(final int position) {
        // The pixel distance from scrollOffset is scaled by duration/pixelWidth in float and then
        // 10 is added; e.g. duration 1000, pixelWidth 100, scrollOffset 0 and position 50 give 500
        // + 10 = 510.
        return (long) ((position - scrollOffset) * duration * 1.0f / pixelWidth) + 10L;
    }

    public int timeToPosition(final long time) {
        // Measured from inPoint rather than scrollOffset; e.g. inPoint 200, time 700, pixelWidth
        // 100 and duration 1000 give 50.
        return (int) ((time - inPoint) * pixelWidth * 1.0f / duration) + 0;
    }

}
