/*
 * Abstract base for scrolling comments of types 1 and 6, adding nothing.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

public abstract class ScrollingDanmaku extends Danmaku {
}
