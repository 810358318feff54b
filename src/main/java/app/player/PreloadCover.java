package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageOptions;

/**
 * Shows a cover image over a container before playback. attach binds the container, adds a
 * translucent black mask when showMask is set, prepares no-fade image options and finds the cover
 * ImageView. show makes the container visible and loads coverUrl into that image, and hide sets
 * the container to GONE. attach must come first; until it runs, show and hide do nothing.
 */
public final class PreloadCover {

    private boolean showMask;
    @Nullable
    private ViewGroup container;
    @Nullable
    private ImageView coverImage;
    @Nullable
    private String coverUrl;
    @Nullable
    private ImageOptions imageOptions;

    public void attach(ViewGroup container) {
        this.container = container;
        if (showMask) {
            View maskView = new View(container.getContext());
            maskView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // ARGB colour: black at alpha 0x8A, about 54 percent opaque.
            maskView.setBackgroundColor(0x8A000000);
            // Added as the last child, so by default it draws above the existing children.
            this.container.addView(maskView);
        }
        imageOptions = new ImageOptions();
        imageOptions.setNoFade();
        coverImage = (ImageView) this.container.findViewById(ClipRes.ViewIds.preloading_cover_img);
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void show() {
        if (container == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);
        // Each show reloads the image when the URL is non-empty. With an empty or null URL only
        // the container is shown.
        if (coverImage != null && !TextUtils.isEmpty(coverUrl) && imageOptions != null) {
            ImageLoader.getInstance().loadImageWithOptions(coverUrl, coverImage, imageOptions);
        }
    }

    public void hide() {
        if (container == null) {
            return;
        }
        container.setVisibility(View.GONE);
    }

}
