package app;

import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;

/**
 * A danmaku player's options as they were set on it.
 */
public final class DanmakuOptions {

    private DanmakuOptions() {
    }

    /** One option: its name and the values it was set with. */
    public static final class Option<T> {
        public final IDanmakuPlayer.DanmakuOptionName name;
        public final T[] values;

        public Option(IDanmakuPlayer.DanmakuOptionName name, T[] values) {
            this.name = name;
            this.values = values;
        }
    }
}
