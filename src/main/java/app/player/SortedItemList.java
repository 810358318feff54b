package app.player;

import android.support.v7.util.SortedList;

/**
 * A list of cards kept in its callback's order (the live area's room cards). While a page loads
 * (removeLoadingItem to notifyChanged) the changes are held and then handed to the adapter at once.
 */
public class SortedItemList<T> extends SortedList<T> {

    private boolean batching;

    public SortedItemList(Class<T> klass, Callback<T> callback) {
        super(klass, callback);
    }

    /** The loaded page's cards come next: their changes wait for notifyChanged. */
    public void removeLoadingItem() {
        if (!batching) {
            batching = true;
            beginBatchedUpdates();
        }
    }

    /** Hands the held changes to the adapter. */
    public void notifyChanged() {
        if (batching) {
            batching = false;
            endBatchedUpdates();
        }
    }
}
