/*
 * Holds four package-visible lookups for views, keyed by view, by int id, by long key and by
 * string tag.
 */
package app.player;

import android.util.SparseArray;
import android.view.View;

class ViewCache {
    final LinkedCache<View, ItemViewHolder> viewStates = new LinkedCache<>();
    final SparseArray<View> viewsById = new SparseArray<>();
    final LongSparseArray2<View> viewSet = new LongSparseArray2<>();
    final LinkedCache<String, View> viewsByTag = new LinkedCache<>();
}
