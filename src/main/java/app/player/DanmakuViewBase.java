package app.player;

/**
 * A danmaku engine's view ({@link DanmakuView}), as the players hold it.
 */
public interface DanmakuViewBase {

    /** Hears taps on the view: on danmaku (those under the tap) or on the view where none is. */
    interface ClickListener {
        boolean onDanmakuClick(DanmakuContainer danmakus, float x, float y);

        boolean onDanmakuLongClick(DanmakuContainer danmakus, float x, float y);

        boolean onViewClick(DanmakuViewBase view, float x, float y);
    }
}
