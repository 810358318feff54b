package com.bilibili.app.comm.comment2.comments.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.CommentCallbacks;

/** What a comment list's adapter hands to: the rows' view types, holders and binding. */
public interface CommentViewDelegate {

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    Object getItem(int position);

    void onViewAttached(RecyclerView.ViewHolder holder);

    void onViewDetached(RecyclerView.ViewHolder holder);

    int getItemViewType(int position);

    int getItemCount();

    boolean isViewRecyclable(RecyclerView.ViewHolder holder);

    void setCallback(CommentCallbacks callback);
}
