/*
 * Callback contract that gives a listener the clicked position, the dispatcher and the view.
 */
package app.player;

import android.view.View;

public interface ItemClickDispatcher {
    public interface OnItemClickListener {
        void onItemClick(int position, ItemClickDispatcher dispatcher, View view);
    }
}
