/*
 * Scrolling comment with type code 1, which DanmakuFactory maps here.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

public class ScrollDanmaku extends ScrollingDanmaku {

    @Override
    public int getType() {
        return 1;
    }
}
