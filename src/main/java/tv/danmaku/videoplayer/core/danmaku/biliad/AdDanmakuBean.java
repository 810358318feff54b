package tv.danmaku.videoplayer.core.danmaku.biliad;

/**
 * An ad danmaku: the ad that a danmaku line carries over the video, handed from the ad module to
 * the player's ad danmaku panel.
 */
public class AdDanmakuBean {
}
