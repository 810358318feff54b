/*
 * Single callback that hands an int count, shownCount, to a listener.
 */
package tv.danmaku.videoplayer.core.danmaku;

public interface OnDanmakuShownListener {
    void onDanmakuShown(int shownCount);
}
