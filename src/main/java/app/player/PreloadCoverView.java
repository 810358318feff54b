/*
 * Shows or hides a cover image container while a video preloads. bindContainer must run first;
 * until then show and hide do nothing and isShowing returns false.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageOptions;

public final class PreloadCoverView {
    @Nullable
    private ViewGroup container;
    @Nullable
    private ImageView coverView;
    @Nullable
    private String coverUrl;
    @Nullable
    private ImageOptions imageOptions;

    /**
     * Also creates new no-fade image options, so calling it again replaces them. A null container
     * leaves any earlier cover view in place.
     */
    public void bindContainer(ViewGroup container) {
        this.container = container;
        this.imageOptions = new ImageOptions();
        this.imageOptions.setNoFade();
        if (this.container != null) {
            coverView = (ImageView) this.container.findViewById(R.id.preloading_cover_img);
        }
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            // The container is made visible even when no cover can be loaded, for example when the
            // URL is empty.
            if (coverView != null && !TextUtils.isEmpty(coverUrl) && imageOptions != null) {
                ImageLoader.getInstance().loadImageWithOptions(coverUrl, coverView, imageOptions);
            }
        }
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }
}
