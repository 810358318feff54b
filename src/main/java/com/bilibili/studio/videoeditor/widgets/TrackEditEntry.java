package com.bilibili.studio.videoeditor.widgets;

import android.graphics.Rect;

import app.player.LongSparseArray2;

/**
 * A piece of music drawn on the music track: its rect on the track, the music's span
 * [trimIn, trimOut) and whole length (totalTime), in microseconds, and its tags by source time.
 * defaultTrimIn is the trim in when the rect's left edge was at editLeftPosition; moving the left
 * edge or dragging the music inside the rect (longPressDragOffsetPosition) moves the trim in.
 */
public class TrackEditEntry {
    public final Rect rect;
    public long trimIn;
    public long trimOut;
    public final long totalTime;
    public final int editLeftPosition;
    public final long defaultTrimIn;
    public int longPressDragOffsetPosition;
    public LongSparseArray2<String> musicTag;

    public TrackEditEntry(Rect rect, long trimIn, long trimOut, long totalTime, int editLeftPosition, long defaultTrimIn) {
        this.rect = rect;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
        this.totalTime = totalTime;
        this.editLeftPosition = editLeftPosition;
        this.defaultTrimIn = defaultTrimIn;
    }

    /** How far, in pixels, the music's start has moved from defaultTrimIn. */
    public int getHandleOffsetPosition() {
        return rect.left - editLeftPosition + longPressDragOffsetPosition;
    }
}
