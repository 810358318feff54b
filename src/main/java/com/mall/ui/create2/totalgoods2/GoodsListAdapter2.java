/*
 * Supplies the body rows of the order-submit goods list. setGoods stores the list and a weakly
 * held context, createBodyViewHolder inflates a GoodsViewHolder from that context with the shared
 * PageRouter, and bindBodyViewHolder passes each list entry and its position to bindGoods.
 */
package com.mall.ui.create2.totalgoods2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.R;

import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.mall.domain.create.submit.GoodsListBean;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter2 extends HeaderFooterAdapter {
    private WeakReference<Context> contextRef;
    private PageRouter host;
    private List<GoodsListBean> goodsList = new ArrayList<>();

    public GoodsListAdapter2(PageRouter host) {
        this.host = host;
    }

    /**
     * Must run before the first holder is created, since contextRef starts null; the context is
     * held weakly so the adapter does not keep it alive.
     */
    public void setGoods(Context context, List<GoodsListBean> goodsList){
        this.goodsList = goodsList;
        contextRef = new WeakReference<>(context);
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        // Returns null once the weakly held context has been collected.
        if(contextRef.get() != null){
            LayoutInflater inflater = LayoutInflater.from(contextRef.get());
            return new GoodsViewHolder(inflater.inflate(R.layout.mall_order_submit_goods_holder_layout, parent, false), host);
        } else {
            return null;
        }

    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        // Skips binding for other holder types or for a null or empty list; position is taken as a
        // valid index into goodsList.
        if(holder instanceof GoodsViewHolder && hasGoods()){
            GoodsViewHolder goodsViewHolder = (GoodsViewHolder)holder;
            GoodsListBean goodsBean = goodsList.get(position);
            goodsViewHolder.bindGoods(goodsBean, position);
        }
    }

    private boolean hasGoods() {
        return goodsList != null && goodsList.size() > 0;
    }

    @Override
    public int getBodyCount() {
        // A null list counts as zero body rows.
        return hasGoods() ? goodsList.size() : 0;
    }
}
