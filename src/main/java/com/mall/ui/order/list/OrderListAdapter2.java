/*
 * Shows a list of goods covers, one OrderGoodsViewHolder per OrderListItemBean, each inflated from
 * the cover-only layout. The inflater and listener come from the constructor. setData supplies the
 * items and a single tag string, which every holder passes to the listener's onOpenUrl when its
 * cover is tapped.
 */
package com.mall.ui.order.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.player.ResourceIds10.LayoutRes;

import com.mall.domain.order.list.bean.OrderListItemBean;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter2 extends RecyclerView.Adapter {

    private List<OrderListItemBean> items = new ArrayList<>();
    private LayoutInflater inflater;
    private OrderListContract.OrderListActionListener listener;
    private String tag;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds OrderGoodsViewHolder
        // instances, whatever the view type.
        bindGoodsHolder((OrderGoodsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGoodsHolder(parent, viewType);
    }

    public OrderListAdapter2(LayoutInflater inflater, OrderListContract.OrderListActionListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    public void setData(List<OrderListItemBean> items, String tag) {
        // Keeps the caller's list reference as given, so later changes to that list show up on the
        // next bind.
        this.items = items;
        this.tag = tag;
    }

    public OrderGoodsViewHolder createGoodsHolder(ViewGroup parent, int viewType) {
        return new OrderGoodsViewHolder(inflater.inflate(LayoutRes.mall_goods_item_only_cover, null, false));
    }

    public void bindGoodsHolder(OrderGoodsViewHolder holder, int position) {
        holder.bind(items.get(position), listener, tag);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return items == null ? 0 : items.size();
    }
}
