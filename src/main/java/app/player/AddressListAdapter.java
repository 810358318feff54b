/*
 * Feeds address items into the body rows of a HeaderFooterAdapter and relays row events to one
 * outer AddressActionListener. Add clicks from the header go to an OnAddClickListener. The adapter
 * sets itself as the listener on each row it binds. That lets it store the new selectedId when a
 * row is chosen, and log statistics for a delete press, before forwarding. setItems replaces both
 * the list and the selection in one call.
 */
package app.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.player.MallResources.LayoutRes2;
import app.player.MallResources.StringRes2;

import com.mall.domain.create.submit.address.AddressItemBean;
import com.mall.ui.address.view.list.AddAddressViewHolder;
import com.mall.ui.address.view.list.OnAddClickListener;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * FEATURE 地址列表 Adapter
 */

public class AddressListAdapter extends HeaderFooterAdapter implements AddressActionListener, OnAddClickListener { // 地址列表适配器

    /**
     * Holds a raw list. bindBodyViewHolder casts each element to AddressItemBean, so any other
     * element type throws ClassCastException.
     */
    private ArrayList items = new ArrayList(); // 列表
    /**
     * A weak reference, so the adapter does not keep the Activity alive. Once it is collected,
     * createBodyViewHolder returns null.
     */
    private WeakReference<Activity> activityRef; // 所在 Activity 的弱引用

    private AddressActionListener actionListener; // 地址项事件监听
    private OnAddClickListener refreshListener; // 新增地址点击监听

    private long selectedId; // 已选地址 id
    /**
     * When true, the header comes from the base class. bindHeader then wires the add listener only
     * if that holder is an AddAddressViewHolder.
     */
    private boolean useBaseHolder = false; // 是否使用基类的头部 ViewHolder

    public AddressListAdapter(Activity activity, boolean useBaseHolder) { // 构造函数
        activityRef = new WeakReference<>(activity);
        this.useBaseHolder = useBaseHolder;
    }

    public void setItems(ArrayList items, long selectedId) { // 设置列表
        // The list is stored by reference. It may be null, and getBodyCount then reports 0.
        this.items = items;
        this.selectedId = selectedId;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) { // 创建并返回列表中 ViewHolder
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        View view = activityRef.get().getLayoutInflater().inflate(LayoutRes2.mall_submit_addr_list_item, null, false);
        return new AddressItemViewHolder(view);
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) { // 绑定 ViewHolder
        if (holder instanceof AddressItemViewHolder) {
            AddressItemViewHolder viewHolder = (AddressItemViewHolder) holder;
            viewHolder.bind((AddressItemBean) items.get(position), selectedId);
            // Set on every bind so that reused holders always report to this adapter.
            viewHolder.setListener(this);
            // The last row hides its split line. With 3 items, position 2 hides it.
            if (position == items.size() - 1) {
                viewHolder.hideHeadSplit();
            }
        }
    }

    @Override
    public void bindHeader(BaseViewHolder holder, int position) { // 绑定头部 ViewHolder
        if (holder instanceof AddAddressViewHolder) {
            ((AddAddressViewHolder) holder).setOnAddClickListener(this);
        }
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) { // 创建并返回头部 ViewHolder
        if (useBaseHolder) {
            return super.createHeaderViewHolder(view);
        } else {
            return new AddAddressViewHolder(view);
        }
    }

    @Override
    public int getBodyCount() { // 返回列表数量
        return items == null ? 0 : items.size();
    }

    @Override
    public void onEditRequested(AddressItemBean item) {
        if (actionListener != null) {
            actionListener.onEditRequested(item);
        }
    }

    public void setActionListener(AddressActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onAddressChanged(AddressItemBean item) {
        // A null item keeps the previous selectedId, but the call is still forwarded.
        if (item != null) {
            this.selectedId = item.id;
        }
        if (actionListener != null) {
            actionListener.onAddressChanged(item);
        }
    }

    @Override
    public void confirmDelete(AddressItemBean item) {
        // Both statistics events fire on every delete request, even when no outer listener is set.
        StatisticsReporter.reportEvent(StringRes2.mall_statistics_create_addrlist_delete, null);
        MallStatisticsReporter.INSTANCE.trackPageClick(StringRes2.mall_statistics_create_addrlist_delete_v3,
                StringRes2.mall_statistics_address_page);
        if (actionListener != null) {
            actionListener.confirmDelete(item);
        }
    }

    @Override
    public void onAddClick() {
        if (refreshListener != null) {
            refreshListener.onAddClick();
        }
    }

    public void setRefreshListener(OnAddClickListener listener) {
        this.refreshListener = listener;
    }
}
