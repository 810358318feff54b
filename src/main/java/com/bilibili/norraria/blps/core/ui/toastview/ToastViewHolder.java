/*
 * Base RecyclerView holder for toast rows; subclasses implement bind to show a LivePlayerToast,
 * given its ToastQueueAdapter.
 */
package com.bilibili.norraria.blps.core.ui.toastview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * toast view ViewHolder
 */
public abstract class ToastViewHolder extends RecyclerView.ViewHolder {

    public ToastViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(LivePlayerToast playerToast, ToastQueueAdapter adapter);
}
