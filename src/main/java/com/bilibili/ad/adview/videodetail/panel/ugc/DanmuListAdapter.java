/*
 * Supplies the RecyclerView rows for the danmaku ad list. The panel holder's layout type picks
 * which row layout to inflate, and each row gets a DanmuItemViewHolder. Binding fills the row and
 * then notifies an optional bind listener.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AdRecyclerAdapter2;
import app.player.PanelHolder;
import app.player.ResourceIds13;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;

import org.jetbrains.annotations.NotNull;

public class DanmuListAdapter extends AdRecyclerAdapter2<Dm> {

    private OnBindListener listener;

    public DanmuListAdapter(PanelHolder<Dm> holder) {
        super(holder);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(@NotNull ViewGroup parent, @NotNull PanelHolder<Dm> panelHolder) {
        // Type 1 inflates the landscape row, 2 the portrait row, and any other value the portrait
        // fullscreen row.
        int layout = panelHolder.getLayoutType();
        View view = layout == 1
                ? LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_dm_panel_landscape_list_item, parent, false)
                : layout == 2
                ? LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_dm_panel_portrait_list_item, parent, false)
                : LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_dm_panel_portrait_fullscreen_list_item, parent, false);
        return new DanmuItemViewHolder(view, panelHolder);
    }

    @Override
    public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, Dm item) {
        // The cast holds because createViewHolder only ever returns DanmuItemViewHolder instances.
        DanmuItemViewHolder itemViewHolder = (DanmuItemViewHolder) holder;
        itemViewHolder.bind(item);
        // The listener fires on every bind, so a row scrolled back into view reports its item
        // again.
        if (listener != null) {
            listener.onBind(item);
        }
    }

    public void setListener(OnBindListener listener) {
        this.listener = listener;
    }

    public interface OnBindListener {
        void onBind(Dm item);
    }
}
