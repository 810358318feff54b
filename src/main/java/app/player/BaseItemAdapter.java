/*
 * Base RecyclerView-style adapter over a list of items. Subclasses create the holders, and
 * bindView hands each holder that implements Bindable the item at its position. The list is held
 * by reference, replaced through setItems, and sized by getItemCount.
 */
package app.player;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * 列表数据的Adapter基类
 *
 * @param <E> 数据类型
 */
public abstract class BaseItemAdapter<E> extends ItemAdapter2 {

    protected LayoutInflater inflater;
    protected List<E> items;

    public BaseItemAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Null is ignored, so the list cannot be cleared this way, and an equal list also skips the
     * refresh.
     */
    public void setItems(List<E> items) {
        if (items != null && !items.equals(this.items)) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View container) {
        if (holder instanceof Bindable) {
            Bindable<E> bindable = (Bindable<E>) holder;
            bindable.bind(items.get(position));
        }
    }

    @Nullable
    public List<E> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
