/*
 * Adapter base for lists that mix item types. Each item's getType becomes its view type, and
 * getLayoutRes maps that type to the layout inflated into a BaseViewHolder. Binding goes through
 * bindItem into the onItemBound hook that subclasses override.
 */
package app.player;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public abstract class MultiItemAdapter<T extends TypedItem> extends BaseItemAdapter2<T> {

    public MultiItemAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    @Override
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(context, inflater.inflate(getLayoutRes(viewType), parent, false));
    }

    @Override
    public final void bindViewHolder(BaseViewHolder holder, int position) {
        // A position past the end of items binds null data, so onItemBound must accept null.
        T data = position >= items.size() ? null : items.get(position);
        bindItem(holder, position, data);
    }

    protected void onItemBound(BaseViewHolder holder, int position, T data) {
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, T data) {
        onItemBound(holder, position, data);
    }

    @Override
    public int getItemViewType(int position) {
        // This indexes items directly, so, unlike binding, it throws for a position past the end
        // of the list.
        return items.get(position).getType();
    }

    @Override
    public int getLayoutId() {
        // Returns -1; layouts are chosen per view type through getLayoutRes.
        return -1;
    }

    /**
     * 可以根据不同的item type返回不同的布局资源id
     */
    public abstract int getLayoutRes(int viewType);
}
