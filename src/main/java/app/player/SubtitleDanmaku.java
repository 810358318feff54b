package app.player;

/**
 * A subtitle line shown among the danmaku (type 5): it shows for as long as the line lasts.
 */
public class SubtitleDanmaku extends DanmakuItem {

    public SubtitleDanmaku(DanmakuDuration duration) {
        super(5);
        this.duration = duration;
    }
}
