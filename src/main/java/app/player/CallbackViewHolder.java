package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that keeps the adapter it was built with, readable through getCallback.
 */
public class CallbackViewHolder extends RecyclerView.ViewHolder {

    private ItemAdapter2 callback;

    public CallbackViewHolder(View itemView, ItemAdapter2 callback) {
        super(itemView);
        this.callback = callback;
    }

    public ItemAdapter2 getCallback() {
        return callback;
    }

    /** The holder's position in its group of a grouped adapter, else its adapter position. */
    public int getItemPosition() {
        int position = getAdapterPosition();
        return callback instanceof GroupedAdapter ? ((GroupedAdapter) callback).getPositionInGroup(position) : position;
    }
}
