/*
 * Declares the adapter contract for a comment list: item count, per-index type and item lookup,
 * holder creation and binding, attach, detach and failed-recycle hooks, and a header callback
 * setter.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.CommentCallbacks;

public interface CommentListAdapter3 {
    void setHeader(CommentCallbacks header);

    int getItemCount();

    int getItemViewType(int index);

    Object getItem(int index);

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

    void onViewAttached(RecyclerView.ViewHolder holder);

    void bindViewHolder(RecyclerView.ViewHolder holder, int index);

    void onViewDetached(RecyclerView.ViewHolder holder);

    boolean onFailedToRecycle(RecyclerView.ViewHolder holder);
}
