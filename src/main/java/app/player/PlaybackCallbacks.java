/*
 * Holds the progress listener type, which receives position and duration together.
 */
package app.player;

public interface PlaybackCallbacks {
    interface ProgressListener {
        void onProgress(long currentPosition, long duration);
    }
}
