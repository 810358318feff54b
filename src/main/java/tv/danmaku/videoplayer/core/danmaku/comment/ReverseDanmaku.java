/*
 * Scrolling comment with type code 6, which DanmakuFactory maps here.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

public class ReverseDanmaku extends ScrollingDanmaku {

    @Override
    public int getType() {
        return 6;
    }
}
