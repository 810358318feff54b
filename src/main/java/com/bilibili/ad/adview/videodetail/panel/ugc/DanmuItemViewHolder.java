/*
 * Wraps each danmaku ad list row in a RecyclerView holder and hands binding to a
 * RealListItemViewHolder, which receives this holder so it can read the row's adapter position
 * when the row is clicked.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.PanelHolder;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;

/**
 * This class is designed for with RecyclerView.ViewHolder
 */
public class DanmuItemViewHolder extends RecyclerView.ViewHolder {

    private RealListItemViewHolder itemHolder;

    public DanmuItemViewHolder(View view, PanelHolder<Dm> panelHolder) {
        super(view);
        itemHolder = new RealListItemViewHolder(this, view, panelHolder);
    }

    public void bind(Dm panelItem) {
        if (itemHolder != null) {
            itemHolder.bindData(panelItem);
        }
    }
}
