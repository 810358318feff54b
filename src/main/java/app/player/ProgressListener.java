package app.player;

/** Follows the clip strip's scroll: the scroll position, and the strip's visible span. */
public interface ProgressListener {
    void onIntensityChanged(int scrollX);

    void onIntensityRangeChanged(int start, int end);
}
