package app.player;

/**
 * Puts a document's text on a danmaku.
 */
public final class DanmakuTextHelper {

    private DanmakuTextHelper() {
    }

    public static void fillText(DanmakuItem item, String text) {
        item.text = text;
    }
}
