package com.mall.ui.base;

import android.view.View;

import app.player.BaseViewHolder3;

public abstract class TipsViewHolder extends BaseViewHolder3 {


    public TipsViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Hook for reacting when the tip is shown. The default does nothing.
     */
    public void onShow() {

    }
}
