/*
 * Fixed comment with type code 4, the code DanmakuFactory maps here.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

public class BottomDanmaku extends FixedDanmaku {

    @Override
    public int getType() {
        return 4;
    }
}
