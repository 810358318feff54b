/*
 * Backs both the category grid and the service grid. The type passed at construction picks which
 * item layout and holder are created and how each item is bound. The RecyclerView overrides
 * delegate to createHolder and bindHolder, and setItems replaces the whole list and redraws it.
 */
package com.bilibili.lib.biliwallet.ui.walletv2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.player.ItemViewHolder;
import app.R;

import com.bilibili.lib.biliwallet.domain.bean.walletv2.MineWalletCategoryBean;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.MineWalletServicesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 「分类/服务列表 Adapter」
 *
 */
public class MineWalletAdapter<T> extends RecyclerView.Adapter
{
    // 0: 分类, 1: 服务
    private int type;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 before setItems. setItems stores the caller's list itself
     * rather than a copy, so the adapter reads that list directly.
     */
    private List<T> items = new ArrayList<>();

    public MineWalletAdapter(Context context, int type)
    {
        this.context = context;
        this.type = type;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setItems(List<T> info)
    {
        // A null list is logged and ignored, and the previous items stay displayed.
        if (info != null)
        {
            items = info;
            notifyDataSetChanged();
        }
        else
        {
            Log.e("MineWalletAdapter", "Adapter data is null");
        }
    }

    @NonNull
    public ItemViewHolder createHolder(@NonNull ViewGroup parent, int viewType)
    {
        ItemViewHolder holder = null;
        switch (type)
        {
            case 0:
                holder = new MineWalletCategoryHolder(context, inflater.inflate(
                        R.layout.bilipay_mine_wallet_category_item, null));
                break;
            case 1:
                holder = new MineWalletServiceHolder(context, inflater.inflate(
                        R.layout.bilipay_mine_wallet_service_item, null));
                break;
        }
        return holder;
    }

    public void bindHolder(@NonNull ItemViewHolder holder, int position)
    {
        // Type 0 expects the list to hold MineWalletCategoryBean and type 1
        // MineWalletServicesBean. A holder of the other kind is left unbound.
        switch (type)
        {
            case 0:
                if (holder instanceof MineWalletCategoryHolder)
                {
                    MineWalletCategoryHolder categoryHolder = (MineWalletCategoryHolder)holder;
                    // position indexes items directly, so it must be below getItemCount.
                    categoryHolder.bind((MineWalletCategoryBean)items.get(position));
                }
                break;
            case 1:
                if (holder instanceof MineWalletServiceHolder)
                {
                    MineWalletServiceHolder serviceHolder = (MineWalletServiceHolder)holder;
                    serviceHolder.bind((MineWalletServicesBean)items.get(position));
                }
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast relies on every holder coming from createHolder, whose holders all extend
        // ItemViewHolder.
        bindHolder((ItemViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }
}
