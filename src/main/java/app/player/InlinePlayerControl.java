package app.player;

/**
 * What the auto-play holder asks of an inline player fragment besides {@link AdFragmentControl}:
 * its play position, pausing it, and dropping its playback.
 */
public interface InlinePlayerControl {
    int getCurrentPosition();

    void pausePlayer();

    void clearPlayback();
}
