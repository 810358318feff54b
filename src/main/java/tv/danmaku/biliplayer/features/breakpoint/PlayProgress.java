/*
 * Holds a progress and duration pair and decides whether a saved progress is worth resuming from.
 */
package tv.danmaku.biliplayer.features.breakpoint;

public final class PlayProgress {
    public long progress;
    public long duration;

    public PlayProgress() {}

    public PlayProgress(long progress, long duration) {
        this.progress = progress;
        this.duration = duration;
    }

    /**
     * Valid only when progress is at least 10000 and ends at least 10000 before duration. For
     * example, 15000 of 30000 passes, but 25000 fails because 35000 exceeds 30000.
     */
    public static boolean isValidProgress(long progress, long duration) {
        return progress > 0 && duration > 0 && progress >= 10 * 1000 && progress + 10 * 1000 <= duration;
    }
}
