package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list of one row layout: each item of the list is bound to a row made from getLayoutId, and a
 * tap on a row tells the index listener its position.
 */
public abstract class BaseCardAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> list;
    private IndexListener indexListener;

    public BaseCardAdapter2(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public abstract int getLayoutId();

    protected abstract void bindItem(CardViewHolder holder, int position, T item);

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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
        bindItem((CardViewHolder) holder, position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
