package tv.danmaku.ijk.media.player.services;

import android.graphics.SurfaceTexture;

/**
 * This amc frame listener can make sure the events are progressed in order,
 * and can make sure we synced evets in the end of the callback
 */

@SuppressWarnings("JniMissingFunction")
public class IJKAmcOnFrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

    public IJKAmcOnFrameAvailableListener() {
    }

    private long context = 0;

    /**
     * Every access holds the object lock, so a frame callback never overlaps setContext and always
     * passes one whole handle value, starting at zero.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        native_onFrameAvailable(context, surfaceTexture);
    }

    public synchronized long getContext() {
        return context;
    }

    public synchronized void setContext(long context) {
        this.context = context;
    }

    private native void native_onFrameAvailable(long context, SurfaceTexture surfaceTexture);
}
