package app.player;

/**
 * A danmaku engine's view ({@link DanmakuView}), as the players hold it.
 */
public interface DanmakuViewBase {

    /** The view itself, to be added to a layout. */
    android.view.View getView();

    void setCallback(DanmakuHandler.DanmakuCallback callback);

    void prepare(DanmakuParser2 parser, master.flame.danmaku.danmaku.model.android.DanmakuContext context);

    boolean isPrepared();

    /** Plays from the start once prepared (the callback's onStart). */
    void startPlayback();

    void play();

    void pause();

    void seekTo(Long time);

    long getCurrentPosition();

    void showDanmaku();

    void hideDanmaku();

    /** Whether the danmaku are drawn through a cache. */
    void setDrawing(boolean drawingCache);

    void stop();

    /** Plays again from the start after a stop. */
    void restart();

    /** Hears taps on the view: on danmaku (those under the tap) or on the view where none is. */
    interface ClickListener {
        boolean onDanmakuClick(DanmakuContainer danmakus, float x, float y);

        boolean onDanmakuLongClick(DanmakuContainer danmakus, float x, float y);

        boolean onViewClick(DanmakuViewBase view, float x, float y);
    }
}
