/*
 * Callback for a long press on a list item, given the view, its position and the item's data.
 */
package app.player;

import android.view.View;

public interface ItemLongClickListener<T> {
    void onItemLongClick(View view, int position, T data);
}
