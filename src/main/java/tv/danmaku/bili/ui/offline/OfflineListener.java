package tv.danmaku.bili.ui.offline;

import android.content.Context;

import app.player.OfflineItem;

/**
 * Callbacks from the offline list back to its host. The nested interfaces combine them for the
 * selection list and the adapter.
 */
public interface OfflineListener {

    // called when an item is clicked
    interface ItemClickListener {
        void onItemClick(OfflineItem item);
    }

    interface ItemOpenListener {
        void onItemOpen(Context context, OfflineItem item);
    }

    void onEditRequested();

    /**
     * The count argument may be -1. Receivers should recompute the count rather than trust this
     * value.
     */
    void onCountChanged(int count);

    // selected item count and whether all items are selected
    void onItemCheckedChanged(int count, boolean isAll);

    interface ItemSelectionListener extends OfflineListener, ItemClickListener {}
    interface OfflineAdapterListener extends OfflineListener, ItemOpenListener {}
}
