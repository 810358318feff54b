/*
 * Creates the detail pages of the danmaku ad pager. For a position it inflates a detail layout
 * chosen by the panel holder's layout type, then styles and binds a DetailItemViewHolder with the
 * item at that position. Finally it attaches the page to the container and returns it.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AdPagerAdapter;
import app.player.PanelHolder;
import app.player.ResourceIds13;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;

public class DetailAdapter extends AdPagerAdapter<Dm> {

    public DetailAdapter(PanelHolder<Dm> panelHolder) {
        super(panelHolder);
    }

    @Override
    public View createPage(@NonNull ViewGroup container, int position, @NonNull PanelHolder<Dm> panelHolder) {
        int layout = panelHolder.getLayoutType();

        // Type 1 gives the landscape detail layout, 2 the portrait one, anything else the portrait
        // fullscreen one; inflate does not attach, because the page is added to the container
        // below.
        View itemView = layout == 1
                ? LayoutInflater.from(container.getContext()).inflate(ResourceIds13.Layout2.bili_ad_dm_panel_landscape_item_detail, container, false)
                : layout == 2
                ? LayoutInflater.from(container.getContext()).inflate(ResourceIds13.Layout2.bili_ad_dm_panel_portrait_item_detail, container, false)
                : LayoutInflater.from(container.getContext()).inflate(ResourceIds13.Layout2.bili_ad_dm_panel_portrait_fullscreen_item_detail, container, false);

        DetailItemViewHolder holder = new DetailItemViewHolder(itemView, panelHolder);
        holder.setStyle(layout);
        if (getItems() != null) {
            holder.bind(getItems().get(position));
        }
        container.addView(holder.getItemView());

        return holder.getItemView();
    }
}
