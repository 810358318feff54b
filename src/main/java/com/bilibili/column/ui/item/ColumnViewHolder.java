/*
 * Base RecyclerView holder for Column models, where subclasses implement both bind and bindExtra
 * for the model being shown.
 */
package com.bilibili.column.ui.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.column.api.response.Column;

public abstract class ColumnViewHolder<MODEL extends Column> extends RecyclerView.ViewHolder {

    public ColumnViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(MODEL data);

    public abstract void bindExtra(MODEL data);
}
