/*
 * Lets a source tell whether a given position belongs to the same video.
 */
package app.player;

public interface SeekableSource {
    boolean isSameVideo(long positionWith);
}
