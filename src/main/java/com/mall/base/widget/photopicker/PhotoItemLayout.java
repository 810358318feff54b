/*
 * One cell of the media grid: a square thumbnail, a check badge for images, and a duration and
 * size overlay for videos. The constructor inflates the cell and sizes the square from the screen
 * width. It also picks a decode size from the screen-size class and prepares the checked drawables
 * once, so that setMedia and setChecked only swap content. loadImage prefers a thumbnail file and
 * falls back to the original. Files of 5 MiB or more are decoded at the small size.
 */
package com.mall.base.widget.photopicker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ResourceIds10;
import app.player.ScreenUtils2;
import app.player.ThemeUtils;
import app.player.UiUtils;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;

public class PhotoItemLayout extends FrameLayout {
    private StaticImageView image;
    private ImageView checkIcon;
    private View checkLayout;
    private View videoLayout;
    private ResizeOptions resizeOptions;
    private ResizeOptions smallResizeOptions;
    private Drawable checkedBackground;
    private Drawable checkedIcon;
    private boolean checked;

    public PhotoItemLayout(Context context) {
        this(context, null, 0);
    }

    public PhotoItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the layout is inflated into this frame before any child lookup.
     */
    public PhotoItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(ResourceIds10.LayoutRes2.mall_bili_app_layout_media_item, this, true);
        image = (StaticImageView) findViewById(ResourceIds10.IdRes2.image_item);
        checkIcon = (ImageView) findViewById(ResourceIds10.IdRes2.media_item_check);
        checkLayout = findViewById(ResourceIds10.IdRes2.media_item_check_layout);
        videoLayout = findViewById(ResourceIds10.IdRes2.video_layout);

        // get ResizeOptions
        ScreenType type = getScreenType(context);
        // Square decode target from the screen-size class, for example 180x180 on a normal-size
        // screen.
        resizeOptions = new ResizeOptions(type.getValue(), type.getValue());
        // Smallest target, used as the default and for large files.
        smallResizeOptions = new ResizeOptions(ScreenType.SMALL.getValue(), ScreenType.SMALL.getValue());

        // Both checked drawables are built once here and reused on every setChecked(true).
        checkedBackground = ThemeUtils.getTintedDrawable(checkIcon.getContext(), ResourceIds10.DrawableRes.ic_circle_white, ResourceIds10.ColorRes2.theme_color_secondary);
        checkedIcon = UiUtils.getDrawable(ResourceIds10.DrawableRes.ic_tick_white_style2);

        // set rect
        setImageRect(context);
    }

    /**
     * The edge is a third of the screen width after four spacings. For example, width 1080 and
     * spacing 8 give (1080 - 32) / 3 = 349. It stays 100 when the screen size reads as zero.
     */
    private void setImageRect(Context context) {
        int width = ScreenUtils2.getScreenWidth(context);
        int height = ScreenUtils2.getScreenHeight(context);
        int itemSize = 100;
        // The default of 100 survives when either screen dimension reads as zero.
        if (width != 0 && height != 0) {
            itemSize = (width - getResources().getDimensionPixelOffset(ResourceIds10.DimenRes.item_spacing) * 4) / 3;
        }
        image.getLayoutParams().width = itemSize;
        image.getLayoutParams().height = itemSize;
    }

    /**
     * Only small, normal and large map directly; xlarge and undefined layouts fall through to
     * NORMAL.
     */
    private ScreenType getScreenType(Context context) {
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return ScreenType.SMALL;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return ScreenType.NORMAL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return ScreenType.LARGE;
            default:
                return ScreenType.NORMAL;
        }
    }

    public void setDrawable(Drawable drawable) {
        if (image != null) {
            image.setImageDrawable(drawable);
        }
    }

    /**
     * Images show the check badge and load the thumbnail, falling back to the original. Videos
     * hide the badge, load their own path and fill the duration and size texts. Any other media
     * type leaves the cell unchanged.
     */
    public void setMedia(BaseMedia media) {
        if (media instanceof ImageMedia) {
            videoLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.VISIBLE);
            loadImage(((ImageMedia) media).getThumbnailPath(), media.getPath());
        } else if (media instanceof VideoMedia) {
            loadImage(media.getPath(), media.getPath());
            checkLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            VideoMedia video = (VideoMedia) media;
            TextView videoDuration = (TextView) videoLayout.findViewById(ResourceIds10.IdRes2.video_duration_txt);
            videoDuration.setText(video.formatDuration());
            // The size is shown as returned by getSize() with "M" appended, for example "12M".
            String text = video.getSize() + "M";
            TextView videoSize = (TextView) videoLayout.findViewById(ResourceIds10.IdRes2.video_size_txt);
            videoSize.setText(text);
        }
    }

    /**
     * If the first path is empty or missing, the second is tried. When neither file exists,
     * nothing is loaded.
     */
    private void loadImage(String imagePath, String originPath) {
        if (image != null) {
            ResizeOptions options = smallResizeOptions;
            File file = null;
            if (!TextUtils.isEmpty(imagePath)) {
                file = new File(imagePath);
            }
            if (file == null || !file.exists()) {
                if (!TextUtils.isEmpty(originPath)) {
                    file = new File(originPath);
                }
            }
            if (file != null && file.exists()) {
                // The threshold is 5 * 1024 * 1024 = 5242880 bytes. A 3 MB file gets the
                // screen-class size, while a 6 MB file gets 100x100.
                options = file.length() < 1024 * 1024 * 5 ? resizeOptions : options;
                ImageLoader.getInstance().displayImage(file, image, options);
            }
        }
    }

    /**
     * The checked state shows a tinted white circle with a tick; the unchecked state shows the
     * unselected background and no icon.
     */
    public void setChecked(boolean isChecked) {
        checked = isChecked;
        if (isChecked) {
            checkIcon.setBackgroundDrawable(checkedBackground);
            checkIcon.setImageDrawable(checkedIcon);
        } else {
            checkIcon.setBackgroundResource(ResourceIds10.DrawableRes.ic_compoundbutton_unselected_style1);
            checkIcon.setImageDrawable(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the click listener on detach drops the view's reference to whatever handler the
        // adapter attached.
        setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Each value is the pixel edge passed to ResizeOptions for one screen-size class.
     */
    private enum ScreenType {
        SMALL(100),
        NORMAL(180),
        LARGE(320);
        final int value;

        ScreenType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
