/*
 * Loads an image URL through the shared ImageLoader into the ImageView held by an
 * AutoNightImageLayout.
 */
package app.player;

import com.bilibili.lib.image.ImageLoader;

import tv.danmaku.bili.widget.AutoNightImageLayout;

public final class NightImageLoader {

    public static void loadImage(final AutoNightImageLayout imageLayout, String url) {
        ImageLoader.getInstance().loadImage(url, imageLayout.getImageView());
    }
}
