package tv.danmaku.videoplayer.core.danmaku;

/**
 * A danmaku document could not be loaded: the source failed to answer or its XML did not parse.
 */
public class DanmakuLoadException extends Exception {

    public DanmakuLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
