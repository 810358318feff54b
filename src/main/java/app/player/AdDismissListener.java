package app.player;

/**
 * An ad player controller whose play icon the adapters show while an alert covers the video and
 * hide while the video buffers (AdImaxControlView).
 */
public interface AdDismissListener {
    void setPlayIconVisible(boolean visible);
}
