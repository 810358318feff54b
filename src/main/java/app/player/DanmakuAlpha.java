package app.player;

/**
 * The alpha scale of the danmaku document: 1.0 in a special danmaku's alpha is MAX.
 */
public final class DanmakuAlpha {

    public static final int MAX = 255;

    private DanmakuAlpha() {
    }
}
