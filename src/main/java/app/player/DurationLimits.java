/*
 * Keeps lower and upper duration bounds for recording and for small videos as raw long values.
 * Only the record minimum is clamped on write; the small video bounds start at zero until set.
 */
package app.player;

import android.support.annotation.NonNull;

/**
 * 录制时长与小视频时长的上下限
 */
public class DurationLimits {

    // 录制时长下限与上限
    private long recordMin;
    private long recordMax;

    private long smallVideoMin;
    private long smallVideoMax;

    /**
     * Defaults are record min 3000000 and record max 300000000; both small video fields stay 0.
     */
    public DurationLimits() {
        recordMin = 3000000L;
        recordMax = 300000000L;
    }

    public long getRecordMin() {
        return recordMin;
    }

    /**
     * 小于 100000 时取 100000
     */
    public void setRecordMin(long recordMin) {
        // Clamp example: 50000 is stored as 100000, while 200000 is kept as given. The maximum has
        // no such clamp.
        if (recordMin < 100000L) {
            this.recordMin = 100000L;
        } else {
            this.recordMin = recordMin;
        }
    }

    public long getRecordMax() {
        return recordMax;
    }

    public void setRecordMax(long recordMax) {
        this.recordMax = recordMax;
    }

    public long getSmallVideoMax() {
        return smallVideoMax;
    }

    public void setSmallVideoMax(long smallVideoMax) {
        this.smallVideoMax = smallVideoMax;
    }

    public void setSmallVideoMin(long smallVideoMin) {
        this.smallVideoMin = smallVideoMin;
    }

    public long getSmallVideoMin() {
        return smallVideoMin;
    }

    public void resetSmallVideoMin() {
        // Sets the same value the constructor uses as the record minimum.
        smallVideoMin = 3000000L;
    }

    @NonNull
    @Override
    public String toString() {
        return "record duration min: " + recordMin + " max: " + recordMax + "\n" +
                "small video duration min: " + smallVideoMin + " max: " + smallVideoMax + "\n";
    }
}
