/*
 * Stores an image URL and placeholder, and builds a Fresco controller only once the view is
 * attached. loadImage records the request and checks readiness right away if attached.
 * onAttachedToWindow and tint run the same check later. The check posts rebuildController to the
 * view's queue, and that method picks the final URL from the current width and height. It uses a
 * small thumbnail for GIFs, a sized URL when autoLoad is set, and the raw URL otherwise.
 * setController then applies the placeholder and installs a new controller built with the old one.
 * Decoding is forced static, so a GIF shows a still frame.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import app.player.ImageRequestBuilder2;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.helper.PictureUrls;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.Tintable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class AllDayImageView extends StaticImageView implements Tintable {

    /**
     * Null until loadImage is called; a null or empty URL makes loadImageIfReady do nothing.
     */
    @Nullable
    public String url;
    /**
     * Placeholder resource; -1 keeps whatever placeholder the hierarchy already has, while 0 or
     * any other negative value blocks loading entirely.
     */
    public int placeHolderResId = FollowingCardR.FollowingDrawable.place_holder_tv;
    public boolean autoLoad = true;
    /**
     * While false, loadImage only stores the request, and the next onAttachedToWindow loads it.
     */
    boolean attached = false;
    private Drawable overlayDrawable;

    public AllDayImageView(Context context) {
        super(context);
    }

    public AllDayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllDayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImage(String url, int placeHolderResId) {
        this.loadImage(url, placeHolderResId, true);
    }

    /**
     * With auto false a non-GIF URL is requested exactly as given; GIF URLs become a small
     * thumbnail whatever auto is.
     */
    public void loadImage(@Nullable String url, int placeHolderResId, boolean auto) {
        this.url = url;
        this.placeHolderResId = placeHolderResId;
        this.autoLoad = auto;
        if (attached) {
            loadImageIfReady();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        loadImageIfReady();
    }

    private void loadImageIfReady() {
        // Ready means a non-empty URL and a placeholder that is either positive or exactly -1; for
        // example, 0 skips the load silently.
        if (!TextUtils.isEmpty(url) && (placeHolderResId > 0 || (placeHolderResId == -1))) {
            // Posting runs the rebuild later on the UI thread, so the width and height used to
            // size the URL are read then rather than during this call.
            post(this::rebuildController);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, loadImage calls only store the request until the view is attached again.
        attached = false;
    }

    public void setOverlayImage(Drawable drawable) {
        // The field keeps the drawable so getOverDrawable can return it; the hierarchy gets the
        // same drawable as its overlay.
        this.overlayDrawable = drawable;
        GenericDraweeHierarchy hierarchy = getHierarchy();
        hierarchy.setOverlayImage(drawable);
        setHierarchy(hierarchy);
    }

    public Drawable getOverDrawable() {
        return overlayDrawable;
    }

    /**
     * Reads url, autoLoad and the current size; for example, a non-GIF URL with autoLoad true goes
     * through buildSizedUrl(getWidth(), getHeight(), url).
     */
    public void rebuildController() {
        String imageUrl;
        if (FollowingTextUtils.isGif(url)) {
            imageUrl = PictureUrls.buildSmallThumbUrl(getWidth(), getHeight(), url);
        } else {
            if (autoLoad) {
                imageUrl = PictureUrls.buildSizedUrl(getWidth(), getHeight(), url);
            } else {
                imageUrl = url;
            }
        }
        setController(imageUrl);
    }

    private void setController(String url) {
        // Decodes a preview frame and forces a static image, so animated sources never animate
        // here.
        ImageDecodeOptions options = ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).setForceStaticImage(true).build();
        // The placeholder is set before the controller swap so it is what shows while the new
        // request loads.
        applyPlaceHolder();

        ImageRequest origin = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setImageDecodeOptions(options).build();
        // Passing the current controller as the old one lets the builder reuse it instead of
        // starting fresh.
        setController(((PipelineDraweeControllerBuilder) ImageRequestBuilder2.newDraweeControllerBuilder().setOldController(getController())).setImageRequest(origin).build());
    }

    /**
     * radius 圆角值
     */
    public void setRoundRadius(int roundRadius) {
        // A radius of zero or less leaves rounding untouched; otherwise existing rounding params
        // are kept and only the corner radius is replaced.
        if (roundRadius > 0) {
            RoundingParams roundingParams = getHierarchy().getRoundingParams();
            if (roundingParams == null) {
                roundingParams = new RoundingParams();
            }
            // The radius is in dp; for example, 4 at a display density of 3.0 becomes 12 px.
            roundingParams.setCornersRadius(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, roundRadius,
                    getResources().getDisplayMetrics()));
            getHierarchy().setRoundingParams(roundingParams);
        }
    }

    @Override
    public void tint() {
        // A theme change re-runs the readiness check, so the request is rebuilt and the
        // placeholder drawable is fetched again from the context.
        loadImageIfReady();
    }

    private void applyPlaceHolder() {
        // With -1 the hierarchy's current placeholder is left as it is.
        if (placeHolderResId != -1) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), placeHolderResId);
            GenericDraweeHierarchy hierarchy = getHierarchy();
            hierarchy.setPlaceholderImage(drawable);
            setHierarchy(hierarchy);
        }
    }
}
