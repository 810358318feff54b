package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.CardRouter;

import java.util.List;

/**
 * A list of one row layout: each item of the list is bound to a row made from getLayoutId, and a
 * tap on a row tells the index listener its position. showVipLabel: the account setting that shows
 * a big member's vip label image (and no big-member avatar mark).
 */
public abstract class BaseCardAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> cards;
    protected boolean showVipLabel;
    private IndexListener indexListener;

    public BaseCardAdapter2(Context context, List<T> cards) {
        this.context = context;
        this.cards = cards;
        showVipLabel = CardRouter.isNewVipLabel();
    }

    public abstract int getLayoutId();

    protected abstract void bindItem(CardViewHolder holder, int position, T item);

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CardViewHolder createHolder(ViewGroup parent, int viewType) {
        CardViewHolder holder = CardViewHolder.create(context, parent, getLayoutId());
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (indexListener != null && position >= 0) {
                indexListener.onIndexChanged(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((CardViewHolder) holder, position, cards.get(position));
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    /** Binds the row at this position again, after its item changed. */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public T getItem(int position) {
        return cards.get(position);
    }

    public List<T> getItems() {
        return cards;
    }

    /** Replaces the items (HotTopicCardPresenter's recycled topic row). */
    public void setData(List<T> items) {
        cards = items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        int start = cards.size();
        cards.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }
}
