/*
 * Feeds a header/footer recycler list with one OrderListViewHolder per OrderCenterListBean, and
 * every holder shares the listener given in setData. setData must run before holders are created,
 * because the listener is handed to each holder when it is built. Paging and refresh queries are
 * forwarded to that listener; without a listener they answer false or do nothing.
 */
package com.mall.ui.order.list;

import android.app.Activity;
import android.view.ViewGroup;

import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;
import app.player.ResourceIds10.LayoutRes;

import com.mall.domain.order.list.bean.OrderCenterListBean;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends HeaderFooterAdapter {
    private List<OrderCenterListBean> items = new ArrayList<>();
    private OrderListContract.OrderListActionListener listener;

    private Activity activity;
    public OrderListAdapter(Activity activity) {
        this.activity = activity;
    }
    public void setData(List<OrderCenterListBean> items, OrderListContract.OrderListActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        // With no activity this returns null. The item is inflated with no parent, so the root's
        // XML layout params are not applied.
        return activity == null ? null : new OrderListViewHolder(activity.getLayoutInflater().inflate(LayoutRes.mall_order_list_item, null, false), activity, listener) ;
    }

    @Override
    public int getBodyCount() {
        // A null list counts as zero rows rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof OrderListViewHolder) {
            ((OrderListViewHolder) holder).bind(items.get(position), listener);
        }
    }

    protected boolean hasFooter() {
        // A footer row is always reserved, regardless of the item count.
        return true;
    }

    public boolean canLoadMore() {
        return listener != null ? listener.canLoadMore() : false;
    }

    public boolean isRefreshing() {
        // Answers with the listener's hasMore() value, and false when no listener is set.
        return listener != null ? listener.hasMore() : false;
    }

    public void onRefresh() {
        if (listener != null) {
            listener.refreshList();
        }
    }
}
