package app.player;

/**
 * An ad player controller that shows whether the video plays muted (AdImaxControlView).
 */
public interface AdPlayIconListener {
    void setVoiceState(boolean muted);
}
