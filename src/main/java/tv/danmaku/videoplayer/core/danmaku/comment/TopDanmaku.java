/*
 * Fixed comment with type code 5, which DanmakuFactory maps here.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

public class TopDanmaku extends FixedDanmaku {

    @Override
    public int getType() {
        return 5;
    }

}
