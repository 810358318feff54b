/*
 * Base adapter whose holders are CallbackViewHolder instances. createHolder builds one through the
 * subclass factory newItemViewHolder, passes it to the onViewHolderCreated hook and then to the
 * optional listener. Binding hands the holder, its position and its itemView to bindView.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemAdapter2 extends RecyclerView.Adapter
{
    public interface ItemListener
    {
        void onViewHolderCreated(CallbackViewHolder viewHolder);
    }

    @Nullable
    public ItemListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, final int position)
    {
        // The cast holds for holders created by this adapter, because onCreateViewHolder returns
        // only what newItemViewHolder produced.
        bindItemViewHolder((CallbackViewHolder) v, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    public final CallbackViewHolder createHolder(ViewGroup viewGroup, int viewType)
    {
        final CallbackViewHolder holder = newItemViewHolder(viewGroup, viewType);
        // The subclass hook runs before the external listener, so the listener sees the holder
        // after any setup done there.
        onViewHolderCreated(holder);

        if (listener != null)
        {
            listener.onViewHolderCreated(holder);
        }

        return holder;
    }

    public void onViewHolderCreated(CallbackViewHolder holder)
    {
        // empty
    }

    public abstract CallbackViewHolder newItemViewHolder(final ViewGroup viewGroup, int viewType);

    public void setListener(ItemListener listener)
    {
        this.listener = listener;
    }

    public final void bindItemViewHolder(CallbackViewHolder holder, int position)
    {
        View view = holder.itemView;
        bindView(holder, position, view);
    }

    public abstract void bindView(CallbackViewHolder viewHolder, int position, View view);

    @Override
    public long getItemId(int position)
    {
        // Item ids are the positions themselves, so an item's id changes when it moves.
        return position;
    }
}
