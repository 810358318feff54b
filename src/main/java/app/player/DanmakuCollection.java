package app.player;

/**
 * The danmaku a parser read from a document.
 */
public interface DanmakuCollection {

    /** Adds one; false for none. */
    boolean a(DanmakuItem item);

    /** How many it holds. */
    int a();

    /** The lock that additions hold. */
    Object g();
}
