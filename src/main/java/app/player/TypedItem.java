package app.player;

/**
 * @see MultiItemAdapter
 */
public interface TypedItem {
    /**
     * The returned value is used directly as the adapter view type and is passed to getLayoutRes.
     */
    int getType();
}
