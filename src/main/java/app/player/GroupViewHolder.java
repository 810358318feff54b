package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A group row of an ExpandableAdapter2: a click on it hands its position to the listener (the
 * adapter, which expands or collapses the group), and the adapter tells it the group's state.
 */
public abstract class GroupViewHolder extends RecyclerView.ViewHolder {
    private ExpandableAdapter2<?, ?> listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.toggleGroup(getAdapterPosition());
            }
        });
    }

    public void setListener(ExpandableAdapter2<?, ?> listener) {
        this.listener = listener;
    }

    public abstract void onExpanded();

    public abstract void onCollapsed();
}
