package com.bilibili.pegasus.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.Banner;

/**
 * A list row that shows banners (T) in its layout's carousel (id banner), one page per banner from
 * createItem. A tap on a page reaches onClick; a page that comes into view reaches bindBanner.
 */
public abstract class BaseBannerHolder<T> extends CallbackViewHolder {
    private final Banner banner;
    private final List<BannerItem<T>> items = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public BaseBannerHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
        banner = itemView.findViewById(R.id.banner);
        banner.setOnBannerClickListener(item -> onClick((BannerItem<T>) item));
        banner.setOnBannerSlideListener(this::bindBanner);
    }

    protected abstract BannerItem<T> createItem(List<T> items, int position);

    public abstract void onClick(BannerItem<T> item);

    /** A page came into view. */
    public void bindBanner(Banner.BannerItem item) {
    }

    public void setBanners(List<T> data) {
        items.clear();
        for (int i = 0; i < data.size(); i++) {
            items.add(createItem(data, i));
        }
        banner.setBannerItems(items);
    }

    public int getCount() {
        return banner.getCount();
    }

    public void setCurrentPosition(int position) {
        banner.setCurrentItem(position);
    }

    public void startAutoPlay() {
        banner.startFlipping();
    }

    public void stopAutoPlay() {
        banner.stopFlipping();
    }

    /** One banner's page: its picture, in the page's image view (id image) or as the page itself. */
    public abstract static class BannerItem<T> extends Banner.BannerItem {
        public final T data;

        public BannerItem(T data) {
            this.data = data;
        }

        public abstract String getImageUrl();

        @Override
        public View createView(ViewGroup parent) {
            View view = new StaticImageView(parent.getContext());
            bindView(view);
            return view;
        }

        @Override
        public void reuseItemView(View itemView) {
            bindView(itemView);
        }

        protected void bindView(View itemView) {
            ImageView image = itemView instanceof ImageView ? (ImageView) itemView : itemView.findViewById(R.id.image);
            ImageLoader.getInstance().displayImage(getImageUrl(), image);
        }
    }
}
