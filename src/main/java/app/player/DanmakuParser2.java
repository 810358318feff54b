package app.player;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * Reads a danmaku document into {@link DanmakuItem}s made by the context's factory, telling the
 * listener of each one.
 */
public abstract class DanmakuParser2 {

    protected Object source;
    protected DanmakuContext danmakuContext;
    protected Object displayContext;
    protected int baseWidth;
    protected int baseHeight;
    protected Listener listener;

    public DanmakuParser2 load(Object source, DanmakuContext danmakuContext, Listener listener) {
        this.source = source;
        this.danmakuContext = danmakuContext;
        this.listener = listener;
        return this;
    }

    public DanmakuParser2 setConfig(DanmakuCache danmakuCache) {
        return this;
    }

    public abstract DanmakuContainer parse();

    public interface Listener {
        void onDanmakuAdded(DanmakuItem item);
    }
}
