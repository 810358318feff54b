/*
 * Binds a list of data to a Banner widget that is looked up by id each time it is needed.
 * bindBanner registers this holder as the banner's click and slide listener, then turns up to five
 * entries into banner items through the subclass hook createItem and hands them to the widget.
 * Clicks arrive as generic banner items and are passed on to the typed abstract onClick. Auto-play
 * start and stop do nothing when the view or the banner is absent.
 */
package com.bilibili.column.ui.item;

import android.support.annotation.CallSuper;
import android.view.View;

import app.player.CallbackViewHolder;
import app.player.ColumnResources;
import app.player.ItemAdapter2;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.Banner;

public abstract class BannerHolder<T> extends CallbackViewHolder implements Banner.OnBannerClickListener, Banner.OnBannerSlideListener {

    /**
     * Reused across binds: it is cleared and refilled only when new data is non-empty, and the
     * same list instance is handed to Banner.setBannerItems.
     */
    protected List<ColumnBannerItem<T>> items = new ArrayList<>();

    public BannerHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
    }

    public void bindBanner(List<T> data) {
        ((Banner) itemView.findViewById(ColumnResources.IdRes2.banner)).setOnBannerClickListener(this);
        ((Banner) itemView.findViewById(ColumnResources.IdRes2.banner)).setOnBannerSlideListener(this);
        int size = getListSize(data);
        // An empty list leaves the previous items and the banner unchanged; only the listeners are
        // re-registered.
        if (size != 0) {
            items.clear();
            // at most five banner items are shown
            for (int i = 0; i < (size <= 5 ? size : 5); i++) {
                // createItem runs before the entry is attached, so the item's data field is still
                // unset inside createItem. With 8 entries, positions 0 to 4 are built.
                ColumnBannerItem<T> bannerItem = createItem(data, i);
                items.add(i, bannerItem);
                bannerItem.data = getItem(data, i);
            }
            ((Banner) itemView.findViewById(ColumnResources.IdRes2.banner)).setBannerItems(items);
        }
    }

    int getListSize(Object data) {
        // Raw cast of the argument; a null list throws here.
        return ((List) data).size();
    }

    T getItem(Object data, int position) {
        return ((List<T>) data).get(position);
    }

    public int getItemCount() {
        // Reads the count from the widget rather than from items, and gives 0 when there is no
        // itemView.
        return itemView != null ? ((Banner) itemView.findViewById(ColumnResources.IdRes2.banner)).getCount() : 0;
    }

    protected abstract ColumnBannerItem<T> createItem(List<T> data, int position);

    protected abstract void onClick(ColumnBannerItem<T> item);

    @Override
    public void onClick(Banner.BannerItem item) {
        // Casts the banner's item back to ColumnBannerItem, which holds because bindBanner only
        // supplies items built by createItem.
        onClick((ColumnBannerItem) item);
    }


    /**
     * The default body is empty; subclasses that override it must call super.
     */
    @CallSuper
    @Override
    public void onSlideTo(Banner.BannerItem item) {
    }

    public void setCurrentPage(int position) {
        if (itemView != null) {
            ((Banner) itemView.findViewById(ColumnResources.IdRes2.banner)).setCurrentItem(position);
        }
    }

    public void startAutoPlay() {
        if (hasBanner()) {
            ((Banner) itemView.findViewById(ColumnResources.IdRes2.banner)).startFlipping();
        }
    }

    public void stopAutoPlay() {
        if (hasBanner()) {
            ((Banner) itemView.findViewById(ColumnResources.IdRes2.banner)).stopFlipping();
        }
    }

    boolean hasBanner() {
        // Used by the auto-play methods; setCurrentPage checks only itemView.
        return itemView != null && itemView.findViewById(ColumnResources.IdRes2.banner) != null;
    }
}
