/*
 * A text span whose drawable is a ForwardingDrawable holder. The holder first shows a default
 * drawable, or a light gray bordered rectangle, and is switched to an image fetched through
 * Fresco's image pipeline. attach binds the holder's invalidation callback to a view, cancels any
 * pending deferred release and starts a fetch unless one is loading. detach restores the default
 * and schedules release() through DeferredReleaser, and release() closes the data source, the
 * current drawable and the image reference. A pipeline result is used only while its cache key,
 * data source and the loading flag still match the current request; stale results are closed
 * instead. imageRef and drawable hold the image currently shown, and the previous pair is released
 * when a new image replaces it.
 */
package com.bilibili.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import app.player.ImageRequestBuilder2;
import com.facebook.imagepipeline.image.CloseableImage;
import app.player.ReleasableDrawable;
import app.player.TaskExecutors2;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.drawable.OrientedDrawable;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.request.ImageRequest;

public class FrescoImageSpan extends DynamicDrawableSpan implements DeferredReleaser.Releasable {
    /**
     * One placeholder instance is shared by every span created without a default drawable.
     */
    private static final Drawable placeholder = getKey();
    private final DeferredReleaser controller;
    /**
     * The span always hands out this same object and swaps what it shows through setCurrent.
     */
    private final ForwardingDrawable holder;
    private String imageUrl;
    private View view = null;
    /**
     * True from getUrl until a finished result, a failure, detach or release. It stops attach from
     * starting a second fetch and makes late results be treated as stale.
     */
    private boolean loading;
    private DataSource<CloseableReference<CloseableImage>> dataSource;
    /**
     * Keeps the pipeline reference open while the drawable built from it is shown; it is closed
     * when replaced or on release.
     */
    private CloseableReference<CloseableImage> imageRef;
    private Rect padding = new Rect();
    /**
     * Defaults to 100 by 100, but the holder's bounds are set only when setSize or setPadding is
     * called.
     */
    private Point size = new Point(100, 100);
    private boolean attached;
    private Drawable drawable;

    private Drawable defaultDrawable = null;

    public FrescoImageSpan(String imageUrl_, Drawable defaultDrawable) {
        // 0 is DynamicDrawableSpan.ALIGN_BOTTOM.
        super(0);
        imageUrl = imageUrl_;
        controller = DeferredReleaser.getInstance();
        this.defaultDrawable = defaultDrawable;
        if (defaultDrawable == null) {
            holder = new ForwardingDrawable(placeholder);
        }
        else {
            holder = new ForwardingDrawable(defaultDrawable);
        }
    }

    /**
     * Builds the shared placeholder: a 100 by 100 light gray rectangle with a 1 px dark gray
     * border.
     */
    private static Drawable getKey() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setSize(100, 100);
        drawable.setColor(Color.LTGRAY);
        drawable.setStroke(1, Color.DKGRAY);
        return drawable;
    }

    @Override
    public Drawable getDrawable() {
        return holder;
    }

    /**
     * Does nothing when given the drawable already shown. Otherwise it releases the old drawable
     * and shows the new one inset by the current padding.
     */
    public void setDrawable(Drawable callbackDrawable) {
        if (drawable != callbackDrawable) {
            releaseDrawable(drawable);
            holder.setCurrent(new InsetDrawable(callbackDrawable, padding.left, padding.top, padding.right, padding.bottom));
            drawable = callbackDrawable;
        }
    }

    /**
     * Shows the default again without clearing the drawable field; detach clears that field
     * itself.
     */
    public void resetDrawable() {
        if (defaultDrawable == null) {
            holder.setCurrent(placeholder);
        }
        else {
            holder.setCurrent(defaultDrawable);
        }
    }

    public void setSize(int width, int height) {
        size.set(width, height);
        // The bounds include the padding. For example, a size of 40x20 with 2 px on every side
        // gives bounds of 0, 0, 44, 24.
        holder.setBounds(0, 0, padding.left + width + padding.right, padding.top + height + padding.bottom);
    }

    /**
     * Re-applies the stored size so the bounds include the new padding; an image already wrapped
     * keeps its old insets until the next setDrawable.
     */
    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        padding.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        setSize(size.x, size.y);
    }

    public void attach(View v) {
        attached = true;
        if (view != v) {
            holder.setCallback(null);
            if (view != null) {} // do nothing
            view = v;
            holder.setCallback(view);
        }
        // Re-attaching before the deferred release runs keeps the fetched image and data source
        // alive.
        controller.cancelDeferredRelease(this);
        if (!loading) {
            getUrl();
        }
    }

    /**
     * Does nothing unless attached. Clearing loading means any result still arriving for the old
     * fetch is rejected, and the next attach starts a new fetch. The data source and imageRef stay
     * open until the scheduled release runs or attach cancels it.
     */
    public void detach() {
        if (attached) {
            holder.setCallback(null);
            view = null;
            resetDrawable();
            drawable = null;
            loading = false;
            controller.scheduleDeferredRelease(this);
        }
    }

    private void getUrl() {
        loading = true;
        // The key is captured at request time; the handlers compare it with the current key to
        // detect a changed URL.
        final String cacheKey = getCacheKey();
        dataSource = ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(buildImageRequest(), null);
        BaseDataSubscriber<CloseableReference<CloseableImage>> dataSubscriber = new
                BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>>
                                                      dataSource) {
                        boolean isFinished = dataSource.isFinished();
                        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                        if (imageReference != null) {
                            // Intermediate results arrive with isFinished false and leave the
                            // fetch in the loading state.
                            onImageReady(cacheKey, dataSource, imageReference, isFinished);
                        }
                        else if (isFinished) {
                            // A finished fetch without a result is handled as a failure.
                            FrescoImageSpan.this.onFailure(cacheKey, dataSource, new NullPointerException(), true);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        FrescoImageSpan.this.onFailure(cacheKey, dataSource, dataSource.getFailureCause(), true);
                    }
                };
        // Results are delivered on the executor from TaskExecutors2.
        dataSource.subscribe(dataSubscriber, TaskExecutors2.getInstance());
    }

    protected ImageRequest buildImageRequest() {
        return ImageRequest.fromUri(getImageUrl());
    }

    @NonNull
    protected String getImageUrl() {
        return imageUrl;
    }

    protected String getCacheKey() {
        // The key is the URL's hash as a decimal string; for example, "a" gives "97".
        return String.valueOf(getImageUrl().hashCode());
    }

    /**
     * Applies only to the current request. It stops loading and, once the fetch is finished, drops
     * the data source and shows any drawable that is already held. Failures for a stale request
     * only close that data source.
     */
    private void onFailure(String cacheKey, DataSource<CloseableReference<CloseableImage>> dataSource, Throwable throwable, boolean isFinished) {
        if (getCacheKey().equals(cacheKey) && dataSource == this.dataSource && loading) {
            loading = false;
            if (isFinished) {
                this.dataSource = null;

                if (drawable != null) {
                    holder.setCurrent(drawable);
                }
            }
        }
        else {
            dataSource.close();
        }
    }

    /**
     * Stale results have their reference and data source closed. For the current request, a
     * conversion failure closes the reference and goes to onFailure. Otherwise the new image
     * replaces the old one, and the old drawable and reference are released afterwards unless they
     * are the same objects.
     */
    private void onImageReady(String cacheKey, DataSource<CloseableReference<CloseableImage>> dataSource, CloseableReference<CloseableImage> imageReference, boolean isFinished) {
        if (getCacheKey().equals(cacheKey) && dataSource == this.dataSource && loading) {
            if (isFinished) {
                loading = false;
            }
            Drawable newDrawable;
            try {
                newDrawable = toDrawable(imageReference);
            } catch (Exception e) {
                CloseableReference.closeSafely(imageReference);
                onFailure(cacheKey, dataSource, e, isFinished);
                return;
            }
            CloseableReference<CloseableImage> previousImageReference = imageRef;
            Drawable previousDrawable = drawable;
            // The new reference is stored before the old one is closed, in the finally block, so
            // the old reference is closed even if setDrawable throws.
            imageRef = imageReference;
            try {
                if (isFinished) {
                    this.dataSource = null;
                }
                setDrawable(newDrawable);
            } finally {
                if (previousDrawable != null && previousDrawable != newDrawable) {
                    releaseDrawable(previousDrawable);
                }
                if (previousImageReference != null && previousImageReference != imageReference) {
                    CloseableReference.closeSafely(previousImageReference);
                }
            }
        }
        else {
            CloseableReference.closeSafely(imageReference);
            dataSource.close();
        }
    }

    /**
     * A static bitmap becomes a BitmapDrawable, wrapped in an OrientedDrawable when its rotation
     * angle is neither 0 nor -1. An animated image yields one still frame: the preview frame if
     * its index is 0 or more, otherwise the preview bitmap.
     */
    private Drawable toDrawable(CloseableReference<CloseableImage> imageReference) {
        CloseableImage image = imageReference.get();
        if (image instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap result = (CloseableStaticBitmap)image;
            BitmapDrawable bitmapDrawable = createBitmapDrawable(result.getUnderlyingBitmap());
            return result.getRotationAngle() != 0 && result.getRotationAngle() != -1 ? new OrientedDrawable(bitmapDrawable, result.getRotationAngle()) : bitmapDrawable;
        }
        if (image instanceof CloseableAnimatedImage) {
            CloseableAnimatedImage animated = (CloseableAnimatedImage)image;
            AnimatedImageResult frames = animated.getImageResult();
            int index = frames.getFrameForPreview();
            CloseableReference<Bitmap> bitmap;
            if (index >= 0) {
                bitmap = frames.getDecodedFrame(index);
            }
            else {
                bitmap = frames.getPreviewBitmap();
            }
            try {
                if (bitmap != null && bitmap.get() != null) {
                    return createBitmapDrawable(bitmap.get());
                }
            } finally {
                CloseableReference.closeSafely(bitmap);
            }
        }
        // Also reached for an animated image without a usable frame; onImageReady catches this
        // exception and treats it as a failure.
        throw new UnsupportedOperationException("Unrecognized image class: " + image);
    }

    /**
     * Uses the attached view's resources and, from API 21, its theme; without a view, the
     * resources are null.
     */
    protected BitmapDrawable createBitmapDrawable(Bitmap bitmap) {
        BitmapDrawable drawable;
        if (view != null) {
            Context context = view.getContext();
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable.canApplyTheme()) {
                drawable.applyTheme(context.getTheme());
            }
        }
        else {
            drawable = new BitmapDrawable(null, bitmap);
        }
        return drawable;
    }

    @Override
    public void release() {
        loading = false;
        attached = false;
        view = null;
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        if (drawable != null) {
            releaseDrawable(drawable);
        }
        drawable = null;
        if (imageRef != null) {
            CloseableReference.closeSafely(imageRef);
            imageRef = null;
        }
    }

    /**
     * Only a ReleasableDrawable is released; any other drawable is left as it is.
     */
    void releaseDrawable(@Nullable Drawable drawable) {
        if (drawable instanceof ReleasableDrawable) {
            ((ReleasableDrawable)drawable).release();
        }
    }
}
