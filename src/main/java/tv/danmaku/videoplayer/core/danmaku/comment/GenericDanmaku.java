/*
 * Keeps whatever type code it is given, reports that code back and is never movable.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

/**
 * 用于接收未知类型弹幕
 *
 */
public class GenericDanmaku extends Danmaku {
    private int type;
    public GenericDanmaku(int type) {
        this.type = type;
    }
    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public int getType() {
        return type;
    }
}
