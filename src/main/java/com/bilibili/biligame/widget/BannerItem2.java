/*
 * Base class for a banner entry that holds a typed payload and shows one image. createItemView
 * inflates the banner layout, and reuseItemView takes a recycled view; both pass the view to
 * loadImage. loadImage starts an image load from the URL a subclass supplies. The load listener
 * makes the item clickable only once the image arrives, and unclickable if the load fails.
 */
package com.bilibili.biligame.widget;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources6;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.SimpleImageLoadingListener;
import com.bilibili.lib.image.drawee.StaticImageView;

import tv.danmaku.bili.widget.Banner;

public abstract class BannerItem2<T> extends Banner.BannerItem  {

    /**
     * Payload stored exactly as passed to the constructor; subclasses read it, for example to
     * build the image URL.
     */
    public T data;

    public BannerItem2(T data) {
        this.data = data;
    }

    @Override
    public void reuseItemView(View view) {
        loadImage(view);
    }

    @Override
    public View createItemView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources6.LayoutIds.biligame_item_discover_banner_item, parent, false);
        loadImage(view);
        return view;
    }


    /**
     * Finds the image view by id inside the given item view, so the view must come from the banner
     * layout. The listener captures itemView, so the clickable state is set on the whole item, not
     * only on the image.
     */
    public void loadImage(View itemView) {
        StaticImageView imageView = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.image);
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadCompleted(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadCompleted(imageUri, view, loadedImage);
                onImageLoaded(itemView);
                itemView.setClickable(true);
            }

            @Override
            public void onLoadFailed(String imageUri, View view, String msg) {
                super.onLoadFailed(imageUri, view, msg);
                onImageLoadFailed(itemView);
                itemView.setClickable(false);
            }
        };
        ImageLoader.getInstance().loadImageWithListener(getImageUrl(), imageView, listener);
    }

    public abstract String getImageUrl();

    private void onImageLoaded(View itemView) {
        //ignore
    }

    private void onImageLoadFailed(View itemView) {
        //ignore
    }
}
