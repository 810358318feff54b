/*
 * Wraps a Fresco AnimationBackend and returns the loop count given to its constructor, while all
 * other calls go to the wrapped backend.
 */
package app.player;

import android.support.annotation.Nullable;

import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;

// Backend delegate that reports a fixed loop count
public class GifLoopDrawable extends AnimationBackendDelegate {

    /**
     * Fixed for the life of the delegate; GifAutoPlayer passes 0.
     */
    private int loopCount;

    public GifLoopDrawable(@Nullable AnimationBackend previous, int loopCount) {
        super(previous);
        this.loopCount = loopCount;
    }

    @Override
    public int getLoopCount() {
        return loopCount;
    }
}
