/*
 * Lets callers query and toggle an ad fragment's playback and report drag starts.
 */
package app.player;

public interface AdFragmentControl {
    boolean isPlaying();

    void pauseIfPlaying();

    void resumeIfPaused();

    boolean isPaused();

    void onDraggingStarted();
}
