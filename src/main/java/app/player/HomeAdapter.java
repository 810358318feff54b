package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.music.app.domain.home.v2.ViewItem;

import java.util.Collections;
import java.util.List;

/**
 * The dynamic music home's list: an item's class picks the delegate, registered through register,
 * that makes and binds its row; the view type is the delegate's place in the registry.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final DelegateRegistry registry = new ListDelegateRegistry();
    private List<ViewItem> items = Collections.emptyList();

    public <T> void register(@NonNull Class<? extends T> clazz, @NonNull BaseDelegate<T, ?> delegate) {
        registry.register(clazz, delegate);
        delegate.adapter = this;
    }

    /** The list is kept, not copied: the page changes it and then notifies. */
    public void setItems(@NonNull List<ViewItem> items) {
        this.items = items;
    }

    @NonNull
    public List<ViewItem> getItems() {
        return items;
    }

    public void notifyAllChanged() {
        notifyDataSetChanged();
    }

    public void notifyItemChangedWithPayload(int position, Object payload) {
        notifyItemChanged(position, payload);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return registry.indexOfType(items.get(position).getClass());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return registry.getDelegate(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseDelegate<Object, RecyclerView.ViewHolder>) registry.getDelegate(holder.getItemViewType()))
                .bindViewHolder(holder, items.get(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        ((BaseDelegate<Object, RecyclerView.ViewHolder>) registry.getDelegate(holder.getItemViewType()))
                .onViewAttached(holder);
    }
}
