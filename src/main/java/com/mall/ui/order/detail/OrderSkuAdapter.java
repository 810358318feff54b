package com.mall.ui.order.detail;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.player.R;

import com.mall.domain.order.detail.bean.OrderDetailSku;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of an order's detail page, one row each (OrderDetailGoodsHolder), priced by the
 * order's cart type.
 */
public class OrderSkuAdapter extends HeaderFooterAdapter {

    private final OrderDetailFragment fragment;
    private final OrderDetailContract.OrderDetailPresenter presenter;
    private List<OrderDetailSku> skuList = new ArrayList<>();
    private long orderId;
    private int cartOrderType;

    public OrderSkuAdapter(OrderDetailFragment fragment, OrderDetailContract.OrderDetailPresenter presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
    }

    /** The order's cart type, by which the rows show their prices. */
    public void isHeaderPosition(int cartOrderType) {
        this.cartOrderType = cartOrderType;
    }

    public void setData(List<OrderDetailSku> list, long orderId) {
        this.skuList = list == null ? new ArrayList<>() : list;
        this.orderId = orderId;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getBodyCount() {
        return skuList.size();
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        return new OrderDetailGoodsHolder(LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.mall_order_detail_goods_item, parent, false), orderId);
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        ((OrderDetailGoodsHolder) holder).bindSku(skuList, position, presenter, cartOrderType);
    }
}
