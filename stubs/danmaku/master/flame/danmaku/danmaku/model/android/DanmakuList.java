package master.flame.danmaku.danmaku.model.android;

import app.player.DanmakuContainer;
import app.player.DanmakuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the danmaku engine's danmaku list (master.flame.danmaku): the danmaku of a
 * document in the order they were added.
 */
public class DanmakuList implements DanmakuContainer {

    private final List<DanmakuItem> items = new ArrayList<>();

    public DanmakuList() {
    }

    /** The sort type (0: by time) is the order that the app's parsers add their danmaku in. */
    public DanmakuList(int sortType) {
    }

    @Override
    public synchronized boolean addItem(DanmakuItem item) {
        return item != null && items.add(item);
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized Collection<DanmakuItem> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public void forEachItem(ItemVisitor<DanmakuItem> visitor) {
        for (DanmakuItem item : getItems()) {
            if (visitor.visit(item) != 0) {
                return;
            }
        }
    }

    @Override
    public Object getLock() {
        return this;
    }
}
