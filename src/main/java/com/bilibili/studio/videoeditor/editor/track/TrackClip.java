package com.bilibili.studio.videoeditor.editor.track;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * A span drawn on an effect track: its times [inPoint, outPoint) on the timeline, in microseconds,
 * and its offsets on the track, in pixels. A drag works on it after backup and can be undone with
 * restore. Spans sort by their in point.
 */
public class TrackClip implements Comparable<TrackClip> {
    private long inPoint;
    private long outPoint;
    private long startOffset;
    private long endOffset;
    private long[] saved;

    public long getInPoint() { return inPoint; }
    public void setInPoint(long inPoint) { this.inPoint = inPoint; }
    public long getOutPoint() { return outPoint; }
    public void setOutPoint(long outPoint) { this.outPoint = outPoint; }
    public long getStartTime() { return inPoint; }
    public void setStartTime(long time) { inPoint = time; }
    public long getEndTime() { return outPoint; }
    public void setEndTime(long time) { outPoint = time; }
    public void setStartOffset(long offset) { startOffset = offset; }
    public void setEndOffset(long offset) { endOffset = offset; }
    public long getStartPosition() { return startOffset; }
    public void setStartPosition(long offset) { startOffset = offset; }
    public long getEndPosition() { return endOffset; }
    public void setEndPosition(long offset) { endOffset = offset; }

    /** The span's length in seconds, as the selected span shows it ("2.5s"). */
    public String getLabel() {
        return String.format(Locale.US, "%.1fs", (outPoint - inPoint) / 1_000_000f);
    }

    public void backup() {
        saved = new long[]{inPoint, outPoint, startOffset, endOffset};
    }

    public void restore() {
        if (saved == null) return;
        inPoint = saved[0];
        outPoint = saved[1];
        startOffset = saved[2];
        endOffset = saved[3];
    }

    @Override
    public int compareTo(@NonNull TrackClip other) {
        return Long.compare(inPoint, other.inPoint);
    }
}
