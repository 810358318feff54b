/*
 * Fixes the RecyclerView create and bind steps and routes them through abstract createHolder and
 * bindViewHolder, which subclasses supply. Every new holder also passes through the initViewHolder
 * hook and then an optional listener.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public BaseSectionAdapter.OnViewHolderCreatedListener viewHolderListener;

    public BaseSectionAdapter() {
    }

    /**
     * Final, so subclasses cannot skip the init hook or the listener; they override createHolder
     * instead.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = this.createHolder(parent, viewType);
        // The hook runs before the listener, so the listener sees a holder that is already set up.
        this.initViewHolder(holder);
        if(this.viewHolderListener != null) {
            this.viewHolderListener.onViewHolderCreated(holder);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder(holder, position, holder.itemView);
    }

    public abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, View itemView);

    public void initViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever items before it are inserted
        // or removed.
        return (long)position;
    }

    public interface OnViewHolderCreatedListener {
        void onViewHolderCreated(RecyclerView.ViewHolder holder);
    }
}
