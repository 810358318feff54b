package app.player;

/**
 * How long a danmaku shows, in ms.
 */
public class DanmakuDuration {

    public long a;

    public DanmakuDuration(long millis) {
        this.a = millis;
    }
}
