/*
 * Remembers a fixed position and passes each click to an ItemClickHandler, together with that
 * position and the clicked view.
 */
package app.player;

import android.view.View;

public final class RankClickListener implements View.OnClickListener {

    final int position;
    final ItemClickHandler handler;

    public RankClickListener(ItemClickHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        handler.onItemClick(position, view);
    }

    public interface ItemClickHandler {
        void onItemClick(int position, View view);
    }
}
