package com.bilibili.videodownloader.utils;

/**
 * Download speed in bytes a second between two readings of the written byte count.
 */
public class SpeedTracker {
    private long lastBytes;
    private long lastTime;

    public SpeedTracker(long writtenBytes) {
        this.lastBytes = writtenBytes;
        this.lastTime = TimeUtils.now();
    }

    public long calculate(long writtenBytes) {
        long now = TimeUtils.now();
        long elapsed = now - lastTime;
        long bytes = writtenBytes - lastBytes;
        lastBytes = writtenBytes;
        lastTime = now;
        if (elapsed <= 0 || bytes <= 0) {
            return 0;
        }
        return bytes * 1000 / elapsed;
    }
}
