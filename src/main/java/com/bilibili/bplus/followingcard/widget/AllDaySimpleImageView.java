/*
 * Shows a picture item as a static Fresco image. setPicture only stores the item and settings.
 * Loading starts when onAttachedToWindow or tint passes the readiness check, which posts loadImage
 * to the view's queue. loadImage uses the item's prepared thumbnail URI when present. Otherwise it
 * derives a URL from imgSrc and the current size, applies the placeholder, and installs a
 * controller built with the old one. Decoding is forced static, so GIFs show one frame.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import app.player.ImageRequestBuilder2;

import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.helper.PictureUrls;
import com.bilibili.magicasakura.widgets.Tintable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class AllDaySimpleImageView extends SimpleDraweeView implements Tintable {

    /**
     * Null until setPicture; with null, both loadIfNeeded and loadImage do nothing.
     */
    @Nullable
    public PictureItem picture;
    public boolean allowAnimation;
    /**
     * -1 keeps the hierarchy's existing placeholder; 0 or other negative values stop loadIfNeeded
     * from loading.
     */
    public int placeHolderResId = FollowingCardR.FollowingDrawable.place_holder_tv;

    public AllDaySimpleImageView(Context context) {
        super(context);
    }

    public AllDaySimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllDaySimpleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Storing alone triggers no load, even when attached; a load needs loadImage, tint or a later
     * attach.
     */
    public void setPicture(PictureItem picture, int placeHolderResId, boolean allowAnimation) {
        this.picture = picture;
        this.placeHolderResId = placeHolderResId;
        this.allowAnimation = allowAnimation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadIfNeeded();
    }

    private void loadIfNeeded() {
        // Requires a picture with non-empty imgSrc and a placeholder that is positive or exactly
        // -1.
        if (picture != null && !TextUtils.isEmpty(picture.imgSrc) && (placeHolderResId > 0 || (placeHolderResId == -1))) {
            // Posted so the size read inside loadImage comes from a later turn of the UI thread.
            post(this::loadImage);
        }
    }

    public void loadImage() {
        String url = null;
        if (picture == null) {
            return;
        }
        url = picture.mThumbUri;
        // A non-empty mThumbUri wins; only when it is empty is the URL built from imgSrc and the
        // view's current width and height.
        if (TextUtils.isEmpty(url)) {
            if (FollowingTextUtils.isGif(picture.imgSrc)) {
                url = PictureUrls.buildSmallThumbUrl(getWidth(), getHeight(), picture.imgSrc);
            } else {
                url = PictureUrls.buildSizedUrl(getWidth(), getHeight(), picture.imgSrc);
            }
        }
        // Preview-frame and forced-static decoding, so even GIF thumbnails render as a single
        // image.
        ImageDecodeOptions options = ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).setForceStaticImage(true).build();
        // The placeholder goes in before the new controller so it shows while the request loads.
        applyPlaceHolder();

        ImageRequest origin = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setImageDecodeOptions(options).build();
        setController(((PipelineDraweeControllerBuilder) ImageRequestBuilder2.newDraweeControllerBuilder().setOldController(getController())).setImageRequest(origin).build());
    }

    @Override
    public void tint() {
        // A theme change re-runs the readiness check, which reloads the picture and refetches the
        // placeholder from the current context.
        loadIfNeeded();
    }

    private void applyPlaceHolder() {
        // With -1 the hierarchy's current placeholder stays.
        if (placeHolderResId != -1) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), placeHolderResId);
            GenericDraweeHierarchy hierarchy = getHierarchy();
            hierarchy.setPlaceholderImage(drawable);
            setHierarchy(hierarchy);
        }
    }
}
