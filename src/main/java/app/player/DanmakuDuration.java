package app.player;

/**
 * How long a danmaku shows, in ms.
 */
public class DanmakuDuration {

    public long millis;

    public DanmakuDuration(long millis) {
        this.millis = millis;
    }
}
