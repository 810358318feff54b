package app.player;

/**
 * A drawable that holds a resource (an image reference) which its holder releases once the
 * drawable is no longer shown.
 */
public interface ReleasableDrawable {
    void release();
}
