/*
 * A Fresco drawee view that, for network images with a configured thumbnail size, rewrites the URL
 * to a standard-size thumbnail before loading. Static suppliers shared by all instances provide
 * the controller builder, a quality flag and the URL builder. Each view reads its thumbnail width,
 * height and ratio code from XML attributes or setters. Every setImage variant funnels into
 * setImageWithRequest, which configures this view's controller builder, chooses the thumbnail path
 * or a plain load, and rebuilds the controller.
 */
package com.bilibili.lib.image.drawee;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;

import app.player.ControllerBuilder;
import app.player.ControllerBuilderSupplier;
import app.player.ImageUrlProcessor;
import app.player.PrefsHelper;
import app.player.UrlBuilder;

import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.image.ErrorReporter;
import com.bilibili.lib.image.ThumbnailSizes;
import com.facebook.common.internal.ImmutableList;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.Postprocessor;

public class StaticImageView extends GenericDraweeView {

    /**
     * Shared by all views and written by setImageWithThumbnailSync and resolveThumbQuality.
     * getThumbnailUrl reads whatever value any view wrote last: 85 for high quality, 75 for low,
     * -1 when the remote flag is off.
     */
    protected static volatile int thumbQuality = 85/*quality*/;

    protected static Supplier<ControllerBuilder> controllerSupplier;

    /**
     * Once a supplier is set, later calls only log a warning and are ignored. init installs a
     * default supplier when none is set, so calling this after the first view is created only
     * warns.
     */
    public static void initControllerSupplier(Supplier<ControllerBuilder> controllerSupplier) {
        if (StaticImageView.controllerSupplier != null) Log.w("StaticImageView", "StaticImageView has been initialized already!");
        else StaticImageView.controllerSupplier = controllerSupplier;
    }

    @Nullable
    protected static Supplier<Boolean> qualitySupplier;

    /**
     * Read on every thumbnail load; null means high quality.
     */
    public static void setQualitySupplier(@Nullable Supplier<Boolean> qualitySupplier) {
        StaticImageView.qualitySupplier = qualitySupplier;
    }

    @Nullable
    protected static Supplier<UrlBuilder> thumbnailSupplier;

    public static void setThumbnailSupplier(@Nullable Supplier<UrlBuilder> thumbnailSupplier) {
        StaticImageView.thumbnailSupplier = thumbnailSupplier;
    }

    /**
     * A width or height of zero or less disables the thumbnail path.
     */
    protected float thumbWidth = 0f;
    protected float thumbHeight = 0f;
    /**
     * Ratio code passed to ThumbnailSizes.getThumbnailSize: 0 keeps the size, -1 matches the
     * size's own aspect ratio, and 1 to 5 force a fixed ratio.
     */
    protected int thumbRatio = 0;
    protected ResizeOptions resizeOptions;
    protected ControllerBuilder controllerBuilder;

    public StaticImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public StaticImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    public StaticImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs, defStyle, defStyleRes);
    }

    public StaticImageView(Context context) {
        this(context, null);
    }

    protected void onViewInit() {
    }

    @CallSuper
    protected void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        // In the layout editor the method returns before controllerBuilder is assigned, leaving it
        // null.
        if (isInEditMode()) {
            return;
        }
        if (controllerSupplier == null) {
            controllerSupplier = new ControllerBuilderSupplier(getContext());
        }

        controllerBuilder = controllerSupplier.get();
        readAttributes(attrs, defStyle, defStyleRes);
    }

    public void readAttributes(AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = getContext()
                .obtainStyledAttributes(attrs, ErrorReporter.StyleableAttributes.StaticImageView, defStyle, defStyleRes);

        if (a != null) {
            /**
             * set thumb width and height if they are configured in xml.
             */
            thumbWidth = a.getDimension(ErrorReporter.StyleableAttributes.StaticImageView_thumbWidth, thumbWidth);
            thumbHeight = a.getDimension(ErrorReporter.StyleableAttributes.StaticImageView_thumbHeight, thumbHeight);

            // Always overwrites thumbRatio, defaulting to 0 when the attribute is absent.
            thumbRatio = a.getInteger(ErrorReporter.StyleableAttributes.StaticImageView_thumbRatio, 0);

            float maxWidth = a.getDimension(ErrorReporter.StyleableAttributes.StaticImageView_maxThumbWidth, 0);
            float maxHeight = a.getDimension(ErrorReporter.StyleableAttributes.StaticImageView_maxThumbHeight, 0);

            // Clamps only when a positive maximum is configured; for example, thumbWidth 300 with
            // maxThumbWidth 200 becomes 200.
            if (maxWidth > 0 && thumbWidth > maxWidth) {
                thumbWidth = maxWidth;
            }
            if (maxHeight > 0 && thumbHeight > maxHeight) {
                thumbHeight = maxHeight;
            }
            a.recycle();
        }
    }

    public void setThumbWidth(float thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbHeight(float thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public void setThumbRatio(int thumbRatio) {
        this.thumbRatio = thumbRatio;
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        setImageWithListener(uri, null, null);
    }

    public void setImageWithContext(@Nullable Uri uri, Object callerContext) {
        setImageWithListener(uri, callerContext, null);
    }

    public void setCustomDrawableFactories(ImmutableList<DrawableFactory> drawableFactories) {
        controllerBuilder.setControllerListeners(drawableFactories);
    }

    public void setImageWithListener(
            @Nullable Uri uri,
            Object callerContext,
            ControllerListener<ImageInfo> imageLoadingListener
    ) {
        setImageWithRequest(uri, callerContext, imageLoadingListener, null);
    }

    public void setImageWithRequest(@Nullable Uri uri,
                                    Object callerContext, ControllerListener<ImageInfo> imageLoadingListener,
                                    Postprocessor postprocessor
    ) {
        controllerBuilder.setCallerContext(callerContext);
        controllerBuilder.setImageListener(imageLoadingListener);
        controllerBuilder.setPostprocessor(postprocessor);
        // The measured size is 0 before layout; explicit resizeOptions, once set, take precedence.
        controllerBuilder.setResizeDimensions(getMeasuredWidth(), getMeasuredHeight());
        if (resizeOptions != null) {
            controllerBuilder.setResizeDimensions(resizeOptions.width, resizeOptions.height);
        }
        // Thumbnails apply only to network URIs with both thumbnail dimensions positive; local,
        // null and unsized requests load the URI unchanged.
        if (thumbWidth > 0 && thumbHeight > 0 && uri != null && UriUtil.isNetworkUri(uri)) {
            setImageWithThumbnailSync(uri);
        } else {
            controllerBuilder.loadImage(uri);
            rebuildController();
        }
    }

    public void setImageWithOptions(
            @Nullable Uri uri,
            ResizeOptions resizeOptions
    ) {
        // Kept on the view, so later setImageURI calls reuse these resize options.
        this.resizeOptions = resizeOptions;
        setImageWithListener(uri, null, null);
    }

    private void rebuildController() {
        // Passes the current controller to the builder before building, then installs the result.
        setController(controllerBuilder.setOldController(getController())
                .build());
    }

    private void setImageWithThumbnailSync(
            @NonNull Uri uri
    ) {
        // Defaults to high quality when no quality supplier is set.
        boolean quality = true;
        if (qualitySupplier != null) {
            quality = qualitySupplier.get();
        }
        final Point size = ThumbnailSizes.getThumbnailSize(thumbWidth, thumbHeight, thumbRatio);
        // Stores the snapped size back on the view, so later loads start from it.
        thumbWidth = size.x;
        thumbHeight = size.y;
        // The remote flag ff_img_quality, default true, chooses between a numeric quality and -1.
        boolean webp = (Boolean) BLConfig.requireEnabledConfig().get("ff_img_quality", Boolean.TRUE);
        if (webp) {
            thumbQuality = quality ? 85 : 75;
        } else {
            thumbQuality = -1;
        }
        final UrlBuilder.UrlParams urlParams = UrlBuilder.UrlParams.createWebpWithQuality(uri.toString(), (int) thumbWidth, (int) thumbHeight, true, thumbQuality);
        final UrlBuilder thumbImageUriGetter = getThumbImageUriGetter();
        String url = thumbImageUriGetter.buildUrl(urlParams);
        // The low-quality path runs only when the URL builder actually changed the URL. Example:
        // 200x125 with ratio code 3 halves to 100x62, which snaps to 120x75, and both URLs go to
        // loadWithDiskCache.
        if (!urlParams.url.equalsIgnoreCase(url) && !quality) {
            urlParams.width = urlParams.width >> 1;
            urlParams.height = urlParams.height >> 1;
            // low quality: also request a half-size thumbnail
            final Point size2 = ThumbnailSizes.getThumbnailSize(urlParams.width, urlParams.height, thumbRatio);
            urlParams.width = size2.x;
            urlParams.height = size2.y;
            final String url1 = getThumbImageUriGetter().buildUrl(urlParams);
            controllerBuilder.loadWithDiskCache(Uri.parse(url), Uri.parse(url1));
        } else {
            controllerBuilder.loadImage(Uri.parse(url));
        }
        rebuildController();
    }

    /**
     * Returns null unless both thumbnail dimensions are positive. Unlike the load path, it leaves
     * thumbWidth and thumbHeight untouched and uses the shared thumbQuality as last written. An
     * unknown ratio code throws IllegalArgumentException.
     */
    public String getThumbnailUrl(String originUrl) {
        String url = null;
        if (thumbWidth > 0 && thumbHeight > 0) {
            final Point size = ThumbnailSizes.getThumbnailSize(thumbWidth, thumbHeight, thumbRatio);
            final UrlBuilder.UrlParams urlParams = UrlBuilder.UrlParams.createWebpWithQuality(originUrl, size.x, size.y, true, thumbQuality);
            final UrlBuilder thumbImageUriGetter = getThumbImageUriGetter();
            url = thumbImageUriGetter.buildUrl(urlParams);
        }
        return url;
    }

    private static UrlBuilder getThumbImageUriGetter() {
        // Falls back to the ImageUrlProcessor singleton when no thumbnail supplier is set.
        return (thumbnailSupplier != null) ? thumbnailSupplier.get() : ImageUrlProcessor.getInstance();
    }

    /**
     * resolve numeric quality value for thumbnails from the HD preference and remote config
     *
     * @param context android context
     */
    public static int resolveThumbQuality(Context context) {
        // The HD preference defaults to true, giving 85 unless it was turned off; the result is
        // also stored in the shared thumbQuality.
        boolean isHdQuality = PrefsHelper.getBoolean(context, "bili_quality", "IS_QUALITY_HD", true);
        boolean webp = (Boolean) BLConfig.requireEnabledConfig().get("ff_img_quality", Boolean.TRUE);
        if (webp) {
            thumbQuality = isHdQuality ? 85 : 75;
        } else {
            thumbQuality = -1;
        }
        return thumbQuality;
    }
}
