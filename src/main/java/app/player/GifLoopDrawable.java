package app.player;

import android.support.annotation.Nullable;

// Backend delegate that reports a fixed loop count
public class GifLoopDrawable extends FrameBackendDelegate {

    private int loopCount;

    public GifLoopDrawable(@Nullable FrameBackend previous, int loopCount) {
        super(previous);
        this.loopCount = loopCount;
    }

    /**
     * Only the loop count is overridden. It is fixed at construction.
     */
    @Override
    public int getLoopCount() {
        return loopCount;
    }
}
