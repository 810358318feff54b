/*
 * Stand-in for the danmaku engine's cache stuffer (master.flame.danmaku): what draws a danmaku's
 * text into its cache, with its proxy, which is told before a danmaku is drawn and when its
 * resources are released. Nothing is drawn here.
 */
package master.flame.danmaku.danmaku.model.android;

import app.player.DanmakuItem;

public abstract class CacheStuffer {

    /** The proxy of a cache stuffer. */
    public abstract static class Proxy {
        /** A danmaku is about to be drawn (on a worker thread or not). */
        public abstract void beforeDraw(DanmakuItem danmaku, boolean fromWorkerThread);

        /** A danmaku's resources are released. */
        public abstract void onRelease(DanmakuItem danmaku);
    }
}
