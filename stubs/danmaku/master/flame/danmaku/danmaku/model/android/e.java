package master.flame.danmaku.danmaku.model.android;

import app.player.DanmakuCollection;
import app.player.DanmakuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the danmaku engine's danmaku list (master.flame.danmaku): the danmaku of a
 * document in the order they were added.
 */
public class e implements DanmakuCollection {

    private final List<DanmakuItem> items = new ArrayList<>();

    @Override
    public synchronized boolean a(DanmakuItem item) {
        return item != null && items.add(item);
    }

    @Override
    public synchronized int a() {
        return items.size();
    }

    @Override
    public Object g() {
        return this;
    }
}
