package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/** A music list row: bind hands it its item (bindItem by default, which draws it). */
public abstract class ItemViewHolder2<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder2(View itemView) {
        super(itemView);
    }

    public void bind(T item) {
        bindItem(item);
    }

    public void bindItem(T item) {
    }

    /** A partial rebind (notified with payloads); a full bind by default. */
    public void bind(T item, List<Object> payloads) {
        bind(item);
    }
}
