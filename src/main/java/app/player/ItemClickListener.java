/*
 * Callback for a tap on a list item, given the view, its position and the item's data.
 */
package app.player;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T data);
}
