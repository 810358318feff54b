/*
 * List holder base whose onShow hook does nothing unless overridden.
 */
package com.mall.ui.base;

import android.view.View;

public abstract class TipsViewHolder extends BaseViewHolder {


    public TipsViewHolder(View itemView) {
        super(itemView);
    }

    public void onShow() {

    }
}
