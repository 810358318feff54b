package tv.danmaku.videoplayer.core.danmaku.comment;

/**
 * 固定弹幕，上方或下方
 */
public abstract class FixedDanmaku extends Danmaku {

}
