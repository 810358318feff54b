/*
 * Renders one square grid cell for a media item: a cover image, a duration or GIF label, a check
 * badge, and overlay covers for the disabled and selected states. setMedia chooses the label and
 * badge by media type and loads the cover through Fresco. The cover is downscaled to a square size
 * chosen from the screen-size class, or to the small size for files of 5 MB or more. setEnabled
 * and setChecked only toggle the overlays and the badge text.
 */
package com.bilibili.bplus.following.publish.view;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import common.R;

import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.following.publish.model.FollowVideoMedia;
import com.bilibili.bplus.following.widget.SquareForegroundLayout;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * 自定义Item
 */
public class MediaItemLayout<T> extends SquareForegroundLayout {
    private StaticImageView coverImage;
    private TextView durationText;
    private TextView checkText;
    private View checkLayout;
    private View disabledCover;
    private View selectedCover;
    /**
     * Square decode target from the screen-size class: 100, 180 or 320 px per side.
     */
    private ResizeOptions screenResize;

    /**
     * Always 100 by 100 px; used for files of 5 MB or more.
     */
    private ResizeOptions smallResize;


    /**
     * Cover decode side length for each screen-size class.
     */
    private static enum ScreenType {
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

    public MediaItemLayout(Context context) {
        this(context, null);
    }

    public MediaItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.item_app_layout_media, this, true);
        coverImage = (StaticImageView) findViewById(R.id.image_item);
        checkText = (TintTextView) findViewById(R.id.media_item_check);
        checkLayout = findViewById(R.id.media_item_check_layout);
        durationText = (TextView) findViewById(R.id.video_duration_txt);
        disabledCover = findViewById(R.id.unable_cover);
        selectedCover = findViewById(R.id.check_cover);
        ScreenType screenType = resolveScreenType(context);
        screenResize = new ResizeOptions(screenType.getValue(), screenType.getValue());
        smallResize = new ResizeOptions(ScreenType.SMALL.getValue(), ScreenType.SMALL.getValue());
    }

    /**
     * Masks screenLayout down to its size bits. Small, normal and large map directly, while xlarge
     * or undefined fall back to NORMAL (180).
     */
    private ScreenType resolveScreenType(Context context) {
        ScreenType screenType;
        int screen = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screen) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenType = ScreenType.SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenType = ScreenType.NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenType = ScreenType.LARGE;
                break;
            default:
                screenType = ScreenType.NORMAL;

        }
        return screenType;
    }

    /**
     * A disabled cell gets a tinted cover over it; enabling only hides that cover.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            disabledCover.setVisibility(View.GONE);
        } else {
            disabledCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.video_unable_fg));
            disabledCover.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Images show the check badge, plus a GIF label only for GIFs. FollowVideoMedia hides the
     * badge and shows its duration string. Any other type leaves the views as they were, but the
     * tag still always holds the last media passed in.
     */
    public void setMedia(T media) {
        if (media instanceof ImageMedia) {
            if (((ImageMedia) media).isGif()) {
                durationText.setText(R.string.following_gif);
                durationText.setVisibility(View.VISIBLE);
            } else {
                durationText.setVisibility(View.GONE);
            }
            checkLayout.setVisibility(View.VISIBLE);
            setCover(((ImageMedia) media).getPath());

        } else if (media instanceof FollowVideoMedia) {
            setCover(((FollowVideoMedia) media).getPath());
            checkLayout.setVisibility(View.GONE);
            durationText.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.video_duration_txt)).setText(((FollowVideoMedia) media).getDurationString());
        }
        setTag(media);
    }

    /**
     * An empty path shows the default background and clears the controller. A path to a missing
     * file leaves the previous cover in place. Example: a 3 MB file on a normal screen decodes at
     * 180 by 180, and an 8 MB file at 100 by 100 on any screen.
     */
    private void setCover(String path) {
        if (coverImage != null) {
            if (TextUtils.isEmpty(path)) {
                coverImage.setBackgroundResource(R.drawable.bili_default_image_tv);
                coverImage.setController(null);
            } else {
                File file = new File(path);
                if (file.exists()) {
                    ResizeOptions resizeOptions;
                    if (file.length() < 5 * 1024 * 1024 /*5mb*/) {
                        resizeOptions = screenResize;
                    } else {
                        resizeOptions = smallResize;
                    }
                    Uri uri = Uri.parse("file://" + file.getPath());
                    // Decodes a preview frame and forces a static image, so animated files show a
                    // single frame.
                    ImageDecodeOptions opts =
                            ImageDecodeOptions.newBuilder()
                                    .setDecodePreviewFrame(true)
                                    .setForceStaticImage(true)
                                    .build();

                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setResizeOptions(resizeOptions)
                            .setImageDecodeOptions(opts)
                            .build();

                    // Passing the old controller lets Fresco reuse it when the cell is rebound to
                    // another item.
                    AbstractDraweeController imageController = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                            .setOldController(coverImage.getController()))
                            .setImageRequest(imageRequest)
                            .build();
                    coverImage.setController(imageController);
                }
            }
        }
    }

    /**
     * Checked shows the selection number, for example 3 for the third pick, over a
     * half-transparent dark cover. Unchecked clears the text and hides the cover.
     */
    public void setChecked(boolean checked, int number) {
        checkText.setSelected(checked);
        if (checked) {
            checkText.setText(String.valueOf(number));
            selectedCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_alpha50));
            selectedCover.setVisibility(View.VISIBLE);
        } else {
            checkText.setText("");
            selectedCover.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the click listener on detach, so a detached cell keeps no listener.
        setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
