/*
 * Binds one order item's cover image and sends taps on it to the action listener. The cover view
 * is looked up once in the constructor. bind loads the item's logo and, on a tap, calls onOpenUrl
 * with the tag it was given rather than with a URL taken from the item.
 */
package com.mall.ui.order.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.player.ResourceIds10.IdRes;
import app.player.ThemePreferences;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.order.list.bean.OrderListItemBean;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;

public class OrderGoodsViewHolder extends RecyclerView.ViewHolder {
    private BilipayImageView coverView;

    public OrderGoodsViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(IdRes.goods_cover);
    }

    public void bind(final OrderListItemBean bean, final OrderListContract.OrderListActionListener listener, final String tag) {
        // A null bean returns early, so a recycled holder keeps its previous image and click
        // listener.
        if (bean == null)
            return;

        // Night-mode fitting is switched on only when the light theme is active and is never
        // switched off here.
        if (ThemePreferences.isLightTheme(MallContext.getInstance().getApplication())) {
            coverView.setFitNightMode(true);
        }
        ImageLoader.loadImage(bean.itemLogo, coverView);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenUrl(tag);
            }
        });
    }
}
