/*
 * Adapts a list of screenshots to the horizontal header list, one image view per screenshot. Each
 * holder sizes its image from the screenshot's width and height, then loads its url. The adapter
 * passes itself to each holder as its callback.
 */
package com.bilibili.biligame.ui.gamedetail;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources6;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.ItemAdapter2;
import app.player.ParamParser2;

import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.List;

public class ScreenShotAdapter extends ItemAdapter2 {
    private List<GameDetailContent.ScreenShot> screenShots;

    ScreenShotAdapter(List<GameDetailContent.ScreenShot> screenShots) {
        this.screenShots = screenShots;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        return ScreenShotViewHolder.create(parent, this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View itemView) {
        if (holder instanceof ScreenShotViewHolder) {
            ((ScreenShotViewHolder) holder).bindScreenShot(screenShots.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return screenShots == null ? 0 : screenShots.size();
    }

    static class ScreenShotViewHolder extends CallbackViewHolder {
        private int thumbWidth;
        private int thumbHeight;
        private StaticImageView image;

        private ScreenShotViewHolder(@NonNull View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            // The root of the inflated layout is the image view itself.
            image = (StaticImageView) itemView;
            thumbHeight = itemView.getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_detail_header_image_height);
            // Landscape screenshots fill the screen width at the fixed header height.
            thumbWidth = itemView.getResources().getDisplayMetrics().widthPixels;
        }

        void bindScreenShot(GameDetailContent.ScreenShot screenShot) {
            int width = ParamParser2.parseInt(screenShot.width);
            int height = ParamParser2.parseInt(screenShot.height);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                // Example with thumbHeight 400: a 1920x1080 shot has ratio above 1 and is sized
                // screen width by 400. A 1080x1920 shot has ratio 0.5625 and becomes 225 by 400. A
                // missing or non-positive dimension gives ratio 0, which leaves the layout params
                // as they were.
                float ratio = (width > 0 && height > 0) ? 1.0f * width / height : 0;
                if (ratio > 1f) {
                    image.setThumbWidth(thumbWidth);
                    image.setThumbHeight(thumbHeight);
                    image.setAspectRatio(1.0f * thumbWidth / thumbHeight);
                    layoutParams.height = thumbHeight;
                    layoutParams.width = thumbWidth;
                } else if (ratio > 0) {
                    image.setThumbWidth(ratio * thumbHeight);
                    image.setThumbHeight(thumbHeight);
                    image.setAspectRatio(ratio);
                    layoutParams.width = (int) (ratio * thumbHeight);
                    layoutParams.height = thumbHeight;
                }
                itemView.setLayoutParams(layoutParams);
            }
            // The tag carries the bound screenshot, so code that holds only the view can find it.
            itemView.setTag(screenShot);
            GameImageLoader.loadImage(screenShot.url, image);
        }

        static ScreenShotViewHolder create(ViewGroup parent, ItemAdapter2 callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources6.LayoutIds.biligame_item_game_detail_screenshot_item, parent, false);
            return new ScreenShotViewHolder(itemView, callback);
        }
    }
}
