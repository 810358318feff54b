package app.player;

import java.util.Collection;

/**
 * The danmaku a parser read from a document, or those on the screen where the user tapped.
 */
public interface DanmakuContainer {

    /** Adds one; false for none. */
    boolean addItem(DanmakuItem item);

    /** How many it holds. */
    int size();

    boolean isEmpty();

    Collection<DanmakuItem> getItems();

    /** Hands each danmaku to the visitor, in order. */
    void forEachItem(ItemVisitor<DanmakuItem> visitor);

    /** The lock that additions hold. */
    Object getLock();

    interface ItemVisitor<T> {
        /** The visit's result; 0 goes on. */
        int visit(T item);
    }
}
