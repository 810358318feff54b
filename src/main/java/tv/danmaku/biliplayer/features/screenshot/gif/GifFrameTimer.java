/*
 * Keeps timing state for a GIF capture: a lazily read total from the player config, an interval
 * derived from it, two wall-clock marks and plain counters.
 */
package tv.danmaku.biliplayer.features.screenshot.gif;

import app.player.PlayerRouting;

public final class GifFrameTimer {
    private long stopTimeMillis;
    private long startTimeMillis;
    private long deadlineMillis;
    private int framesCaptured;
    private int framesRequested;
    private int totalFrames = 0;
    private int frameInterval = 0;

    /**
     * Caches the config value once it is positive; a zero or negative value is read again on each
     * call.
     */
    public synchronized int getTotalFrames() {
        if (this.totalFrames <= 0) {
            this.totalFrames = PlayerRouting.PlayerConfig.getRecordingTimeMs();
        }

        return this.totalFrames;
    }

    /**
     * Integer division of the total by 120, cached when positive: 6000 gives 50. A total below 120
     * gives 0, which is recomputed on each call.
     */
    public synchronized int getFrameInterval() {
        if (this.frameInterval <= 0) {
            this.frameInterval = this.getTotalFrames() / 120;
        }

        return this.frameInterval;
    }

    public void markStart() {
        this.startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Milliseconds since markStart, cast to int.
     */
    public int getElapsedMillis() {
        return (int) (System.currentTimeMillis() - this.startTimeMillis);
    }

    public void markStop() {
        this.stopTimeMillis = System.currentTimeMillis();
    }

    /**
     * Measures from markStop, not markStart: 2500 ms after the stop mark gives 2.5.
     */
    public float getElapsedSeconds() {
        return (System.currentTimeMillis() - this.stopTimeMillis) / 1000.0F;
    }

    public int getFramesCaptured() {
        return this.framesCaptured;
    }

    public void setFramesCaptured(int count) {
        this.framesCaptured = count;
    }


    public int getFramesRequested() {
        return this.framesRequested;
    }


    public void setFramesRequested(int count) {
        this.framesRequested = count;
    }

    public long getDeadlineMillis() {
        return this.deadlineMillis;
    }

    public void setDeadlineMillis(long timestamp) {
        this.deadlineMillis = timestamp;
    }
}
