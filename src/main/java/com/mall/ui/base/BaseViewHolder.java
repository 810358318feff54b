package com.mall.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The holder of a row in the mall's lists. */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
