/*
 * Shows an image from a URL as a still frame while the view is attached, and swaps in the
 * autoplaying animation once at least half of its measured height is on screen. Window visibility,
 * scroll and global layout callbacks all feed the shared visibleEnough flag that gates this swap.
 * When the animation stops after its allowed loops, the stop listener falls back to the still
 * frame. Callers set the URL and rounding before attach. Both loaders rebuild hierarchy and
 * controller and then reapply the rounding overlay colour, which follows the card style unless a
 * custom colour was set.
 */
package com.bilibili.ad.dynamiclayout;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;
import app.player.CardStyleManager;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;
import app.player.ImageRequestBuilder2;
import app.player.ResourceIds13;

import com.bilibili.magicasakura.widgets.Tintable;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class GifDraweeView extends SimpleDraweeView implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, Tintable {

    private String imageUrl;
    /**
     * Attached in onFinalImageSet; on stop it unhooks itself, stops the drawable and reloads the
     * URL as a static preview frame in its place.
     */
    private final BaseAnimationListener animationListener = new BaseAnimationListener() {
        @Override
        public void onAnimationStart(AnimatedDrawable2 drawable) {

        }

        @Override
        public void onAnimationStop(AnimatedDrawable2 drawable) {
            drawable.setAnimationListener(null);
            drawable.stop();
            loadStillImage();
        }
    };
    private RoundingParams roundingParams;
    /**
     * Loop limit handed to the backend wrapper when the animation loads; -1 is replaced by the
     * image's own loop count on the first load, so later loads reuse that number.
     */
    private int loopCount = 0;
    @ColorRes
    private int colorResId;

    /**
     * Set once at least half the measured height is visible; onScrollChanged starts the animation
     * only on the false-to-true change, so scrolling within the visible range does not reload it.
     */
    boolean visibleEnough = false;
    private void initDefaultColor() {
        // The default is one of the two card-style colours, which makes applyRoundingColor treat
        // it as following the card style.
        colorResId = ResourceIds13.ColorIds.ad_index_card_item_background;
    }

    /**
     * Read when the animated image finishes loading, so it must be set before loadAnimatedGif to
     * take effect.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public GifDraweeView(Context context) {
        this(context, null);
    }

    public GifDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaultColor();
    }

    /**
     * Only stores the values; nothing loads until attach or the next visibility check.
     */
    public void setImageUrlAndParams(String imageUrl, RoundingParams roundingParams) {
        this.imageUrl = imageUrl;
        this.roundingParams = roundingParams;
    }

    /**
     * Applied to the current hierarchy at once; any id other than the two card colours stays fixed
     * across later tint() calls.
     */
    public void setIdColorOverlay(@ColorRes int resid) {
        colorResId = resid;
        applyRoundingColor();
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        // On attach only the still frame is shown; the animation waits for the visibility checks.
        if (imageUrl != null) {
            loadStillImage();
        }
        // Both listeners must be removed in onDetach(), or the observer keeps calling this view after it
        // is gone.
        getViewTreeObserver().addOnScrollChangedListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        getViewTreeObserver().removeOnScrollChangedListener(this);
        // removeOnGlobalLayoutListener exists from API 16; older releases only offer the
        // deprecated name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            //noinspection deprecation
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {

            Rect r = new Rect();
            boolean isvisible = getLocalVisibleRect(r);
            // The threshold uses integer division: a measured height of 201 needs a visible rect
            // of at least 100 pixels, and 99 fails.
            if (isvisible && r.bottom - r.top >= getMeasuredHeight() / 2) {
                loadAnimatedGif();
                visibleEnough = true;
            } else if (!isvisible || r.bottom - r.top < getMeasuredHeight() / 2) {
                // less than half of the view is visible
                visibleEnough = false;
            }
        } else {
            // A hidden window resets the flag, so the next scroll into view animates again.
            visibleEnough = false;
        }
    }

    @Override
    public void onScrollChanged() {
        Rect r = new Rect();
        boolean isvisible = getLocalVisibleRect(r);
        // getLocalVisibleRect gives the visible part in the view's own coordinates, so bottom
        // minus top is the visible height.
        if (!visibleEnough && isvisible && r.bottom - r.top >= getMeasuredHeight() / 2) {
            visibleEnough = true;
            loadAnimatedGif();
        } else if (!isvisible || r.bottom - r.top < getMeasuredHeight() / 2) {
            // less than half of the view is visible
            visibleEnough = false;
        }
    }

    @Override
    public void onGlobalLayout() {
        // isShown checks the whole ancestor chain is visible; only then does the scroll check
        // measure how much is on screen.
        if (isShown()) {
            this.onScrollChanged();
        } else {
            visibleEnough = false;
        }
    }

    public void loadAnimatedGif() {
        // A null or empty URL leaves the current image and controller in place.
        if (!TextUtils.isEmpty(imageUrl)) {
            Uri imageUri = Uri.parse(imageUrl);
            final GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(300);
            if (roundingParams != null) {
                hierarchyBuilder.setRoundingParams(roundingParams);
            }
            GenericDraweeHierarchy hierarchy = hierarchyBuilder.setPlaceholderImage(ResourceIds13.DrawableIds.bili_default_image_tv)
                    .setFailureImage(ResourceIds13.DrawableIds.bili_default_image_tv)
                    .setRetryImage(ResourceIds13.DrawableIds.bili_default_image_tv)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri).setProgressiveRenderingEnabled(true).build();
            AbstractDraweeController controller = ImageRequestBuilder2.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            // Non-animated results skip this block and stay as loaded.
                            if (animatable instanceof AnimatedDrawable2) {
                                AnimatedDrawable2 aDrawable = (AnimatedDrawable2) animatable;
                                int loops = aDrawable.getLoopCount();
                                if (loopCount == -1) {
                                    loopCount = loops;
                                }

                                // The wrapper keeps every frame from the original backend and
                                // overrides only the loop count, so playback stops after loopCount
                                // loops.
                                aDrawable.setAnimationBackend(new LoopCountDrawable(aDrawable.getAnimationBackend(), loopCount));

                                if (aDrawable.getLoopCount() >= loopCount) {
                                    aDrawable.setAnimationListener(animationListener);
                                }
                            }
                        }
                    })
                    .build();
            setHierarchy(hierarchy);
            setController(controller);
            // setHierarchy installs fresh rounding params without the overlay colour, so it has to
            // be applied again.
            applyRoundingColor();
        }
    }

    /**
     * Expects imageUrl to be set: onAttach checks for null and the stop listener only runs after a
     * non-empty URL was loaded.
     */
    private void loadStillImage() {
        Uri imageUri = Uri.parse(imageUrl);
        // Forcing a static image with the preview frame decodes an animated source as a single
        // frame.
        com.facebook.imagepipeline.common.ImageDecodeOptions resizeOptions = com.facebook.imagepipeline.common.ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).setForceStaticImage(true).build();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri).setProgressiveRenderingEnabled(true).setImageDecodeOptions(resizeOptions).build();
        final GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300);
        if (roundingParams != null) {
            hierarchyBuilder.setRoundingParams(roundingParams);
        }
        GenericDraweeHierarchy hierarchy = hierarchyBuilder.setPlaceholderImage(ResourceIds13.DrawableIds.bili_default_image_tv)
                .setFailureImage(ResourceIds13.DrawableIds.bili_default_image_tv)
                .setRetryImage(ResourceIds13.DrawableIds.bili_default_image_tv)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        // No autoplay and no listener, so this request never starts the animation or triggers the
        // stop fallback.
        AbstractDraweeController controller = ImageRequestBuilder2.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .build();
        setHierarchy(hierarchy);
        setController(controller);
        applyRoundingColor();
    }

    /**
     * Unless a custom colour was set, the colour depends on the current card style; it is applied
     * only when the hierarchy has rounding with some non-zero radius.
     */
    private void applyRoundingColor() {
        Context context = getContext().getApplicationContext();
        // Both card colours mean follow the card style: with the style active the first is used,
        // otherwise the v2 one; any other id is kept as is.
        if (colorResId == ResourceIds13.ColorIds.ad_index_card_item_background
                || colorResId == ResourceIds13.ColorIds.ad_index_card_item_background_v2) {
            colorResId = CardStyleManager.isCardStyleActive(context)
                    ? ResourceIds13.ColorIds.ad_index_card_item_background
                    : ResourceIds13.ColorIds.ad_index_card_item_background_v2;
        }
        int color = ContextCompat.getColor(getContext(), colorResId);
        RoundingParams roundingParams = getHierarchy().getRoundingParams();
        // The overlay colour only shows through rounded corners, so hierarchies without rounding
        // or with all radii zero are left alone.
        if (roundingParams != null && hasNonZeroRadius(roundingParams.getCornersRadii())) {
            roundingParams.setOverlayColor(color);
            getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * Returns true at the first non-zero entry; null arrays or arrays shorter than four count as
     * no radius, e.g. {0,0,0,0,0,0,8,8} gives true.
     */
    private boolean hasNonZeroRadius(float[] fs) {
        boolean hasRadius = false;
        if (fs != null && fs.length >= 4) {
            for (float f : fs) {
                if (f != 0) {
                    return true;
                }
            }
        }
        return hasRadius;
    }

    @Override
    public void tint() {
        applyRoundingColor();
    }

    /**
     * Delegating backend that passes all frame drawing through unchanged but reports a fixed loop
     * count.
     */
    private static final class LoopCountDrawable extends AnimationBackendDelegate<AnimationBackend> {

        private int loopCount;

        public LoopCountDrawable(AnimationBackend drawable, int loopCount) {
            super(drawable);
            this.loopCount = loopCount;
        }

        @Override
        public int getLoopCount() {
            return loopCount;
        }
    }
}
