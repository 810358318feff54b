/*
 * Loads an image by URL through the Fresco image pipeline and shows it inline in text through the
 * drawable held in `hierarchy`, with a placeholder shown until a result is applied. attachToView
 * makes the view the drawable callback and starts a fetch. Subscriber callbacks run on the
 * callback executor and go to onFetchSuccess or onFetchFailure. Those two methods drop any result
 * whose key, data source or `fetching` flag no longer matches. The applied drawable and its image
 * reference are kept until they are replaced or until release() runs.
 */
package com.bilibili.upper.widget.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import common.ImagePipelineProvider;
import com.facebook.imagepipeline.image.CloseableImage;
import app.player.ReleasableDrawable;
import common.TaskExecutors;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.drawee.drawable.g;
import com.facebook.drawee.drawable.i;
import com.facebook.imagepipeline.animated.base.d;
import com.facebook.imagepipeline.request.ImageRequest;

import tv.danmaku.android.log.BLog;

public class FrescoImageSpan extends DynamicDrawableSpan implements DeferredReleaser.Releasable {
    /**
     * Built once and shared by every instance that has no placeholder of its own.
     */
    private static final Drawable defaultPlaceholder = createDefaultPlaceholder();

    /**
     * The request currently in flight. It is replaced on each fetchImage and nulled once a
     * finished result or failure is handled, so any callback from an older source fails the
     * identity check.
     */
    private DataSource<CloseableReference<CloseableImage>> dataSource;
    /**
     * Reference behind the last result. It is swapped in onFetchSuccess and passed to
     * CloseableReference.c when replaced or on release().
     */
    private CloseableReference<CloseableImage> imageReference;

    private Drawable currentDrawable;
    private Drawable placeholder;
    private Rect insets;
    private View attachedView;

    private String imageUrl;
    private boolean attached;
    private g hierarchy;
    private DeferredReleaser draweeHolder;

    /**
     * True from fetchImage until a finished result, detachFromView or release(). Callbacks that
     * arrive while it is false are treated as stale.
     */
    private boolean fetching;

    /**
     * A 100x100 light-grey rectangle with a 1px dark-grey border.
     */
    private static Drawable createDefaultPlaceholder() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setSize(100, 100);
        d.setColor(Color.LTGRAY);
        d.setStroke(1, Color.DKGRAY);
        return d;
    }

    /**
     * Returns the wrapper rather than currentDrawable, so the span always measures and draws
     * whatever the wrapper currently shows.
     */
    @Override
    public Drawable getDrawable() {
        return hierarchy;
    }

    /**
     * Passing the drawable already shown is a no-op. Otherwise the old one is released before the
     * new one is wrapped with the insets.
     */
    public void setDrawable(Drawable drawable) {
        if (currentDrawable != drawable) {
            releaseDrawable(currentDrawable);
            hierarchy.a(new InsetDrawable(drawable, insets.left, insets.top, insets.right, insets.bottom));
            currentDrawable = drawable;
        }
    }

    public void showPlaceholder() {
        if (placeholder == null) {
            hierarchy.a(defaultPlaceholder);
        } else {
            hierarchy.a(placeholder);
        }
    }

    /**
     * The old view's callback is cleared before switching, so only the new view receives
     * invalidations. A fetch starts only if none is running, so repeated attaches do not send
     * duplicate requests.
     */
    public void attachToView(View view) {
        attached = true;

        if (attachedView != view) {
            hierarchy.setCallback(null);
            if (attachedView != null) {
            }
            attachedView = view;
            hierarchy.setCallback(attachedView);
        }
        draweeHolder.b(this);

        if (!fetching) {
            fetchImage();
        }
        BLog.d("ImageSpan", "image span attach: " + attachedView);
    }

    /**
     * Clearing `fetching` turns callbacks of the pending request into stale ones and makes the
     * next attach start a new fetch.
     */
    public void detachFromView() {
        if (attached) {
            BLog.d("ImageSpan", "image span detach: " + attachedView);
            hierarchy.setCallback(null);
            attachedView = null;
            showPlaceholder();
            currentDrawable = null;
            fetching = false;
            draweeHolder.a(this);
        }
    }

    /**
     * `fetching` is set and the key captured before subscribing, so callbacks are checked against
     * the state at request time.
     */
    private void fetchImage() {
        BLog.i("ImageSpan", "fetch image span: " + imageUrl);
        fetching = true;
        final String imageKey = getImageKey();
        dataSource = ImagePipelineProvider.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(getImageUrl()), null);
        BaseDataSubscriber<CloseableReference<CloseableImage>> subscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void a(DataSource<CloseableReference<CloseableImage>> dataSource) {
                boolean finished = dataSource.c();
                CloseableReference<CloseableImage> result = dataSource.e();
                if (result != null) {
                    onFetchSuccess(imageKey, dataSource, result, finished);
                } else if (finished) {
                    onFetchFailure(imageKey, dataSource, new NullPointerException(), true);
                }
            }

            @Override
            protected void b(DataSource<CloseableReference<CloseableImage>> dataSource) {
                onFetchFailure(imageKey, dataSource, dataSource.g(), true);
            }
        };
        // The subscriber callbacks run on this executor, so the span's fields are changed there.
        dataSource.subscribe(subscriber, TaskExecutors.callbackExecutor());
    }

    @NonNull
    protected String getImageUrl() {
        return imageUrl;
    }

    protected String getImageKey() {
        // Decimal hash of the URL; a hash of -12345 gives "-12345". Different URLs can produce the
        // same key, so the data source identity check is also needed.
        return String.valueOf(getImageUrl().hashCode());
    }

    private void onFetchFailure(String key, DataSource<CloseableReference<CloseableImage>> dataSource, Throwable throwable, boolean finished) {
        BLog.e("ImageSpan", key + " load failure", throwable);
        // A stale source is handed to dataSource.a() and the span's state is left unchanged.
        if (!(getImageKey().equals(key) && dataSource == this.dataSource && fetching)) {
            dataSource.a();
            return;
        }
        fetching = false;
        // On a final failure the existing image is shown again if there is one. After a detach
        // currentDrawable is null, so the placeholder stays.
        if (finished) {
            this.dataSource = null;
            if (currentDrawable != null) {
                hierarchy.a(currentDrawable);
            }
        }
    }

    private void onFetchSuccess(String key, DataSource<CloseableReference<CloseableImage>> dataSource, CloseableReference<CloseableImage> reference, boolean finished) {
        BLog.d("ImageSpan", key + " fetch success");
        if (!(getImageKey().equals(key) && dataSource == this.dataSource && fetching)) {
            // A stale success also passes its reference to CloseableReference.c, so it is not
            // held.
            CloseableReference.c(reference);
            dataSource.a();
            return;
        }
        // Intermediate results keep `fetching` true so that later results from the same source
        // still pass the check.
        if (finished) {
            fetching = false;
        }

        Drawable drawable;
        try {
            drawable = createDrawable(reference);
        } catch (Exception e) {
            CloseableReference.c(reference);
            onFetchFailure(key, dataSource, e, finished);
            return;
        }

        CloseableReference<CloseableImage> previousReference = imageReference;
        Drawable previousDrawable = currentDrawable;
        imageReference = reference;
        // The finally block runs even if setDrawable throws. It skips the previous drawable or
        // reference when it is the same object as the new one.
        try {
            if (finished) {
                this.dataSource = null;
                setDrawable(drawable);
            }
        } finally {
            if (previousDrawable != null && previousDrawable != drawable) {
                releaseDrawable(previousDrawable);
            }
            if (previousReference != null && previousReference != reference) {
                CloseableReference.c(previousReference);
            }
        }
    }

    /**
     * Static bitmaps with rotation 0 or -1 are used as they are; any other angle is wrapped in
     * `i`. For animated images, the frame chosen by b() is used when it is non-negative, otherwise
     * c() is used. Any other image type, or a missing frame bitmap, ends in the exception, which
     * onFetchSuccess catches.
     */
    private Drawable createDrawable(CloseableReference<CloseableImage> reference) {
        CloseableImage image = reference.a();
        if (image instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap staticImage = (CloseableStaticBitmap) image;
            BitmapDrawable bitmapDrawable = createBitmapDrawable(staticImage.getUnderlyingBitmap());
            if (staticImage.getRotationAngle() == 0 || staticImage.getRotationAngle() == -1) {
                // do not set orientation
                return bitmapDrawable;
            }
            return new i(bitmapDrawable, staticImage.getRotationAngle());
        }
        if (image instanceof CloseableAnimatedImage) {
            CloseableAnimatedImage animatedImage = (CloseableAnimatedImage) image;
            d animatedBitmap = animatedImage.getImageResult();
            CloseableReference<Bitmap> bitmapReference;
            int firstFrame = animatedBitmap.b();
            if (firstFrame >= 0) {
                bitmapReference = animatedBitmap.a(firstFrame);
            } else {
                bitmapReference = animatedBitmap.c();
            }
            try {
                if (bitmapReference != null && bitmapReference.a() != null) {
                    return createBitmapDrawable(bitmapReference.a());
                }
            } finally {
                // Runs on both the return path and the fall-through path; bitmapReference may be
                // null here.
                CloseableReference.c(bitmapReference);
            }
        }
        throw new UnsupportedOperationException("Unrecognized image class: " + image);
    }

    /**
     * When a view is attached, its resources are used and, on API 21+, its theme is applied.
     * Otherwise the drawable is created without Resources.
     */
    protected BitmapDrawable createBitmapDrawable(Bitmap bitmap) {
        BitmapDrawable bitmapDrawable;
        if (attachedView != null) {
            Context context = attachedView.getContext();
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bitmapDrawable.canApplyTheme()) {
                bitmapDrawable.applyTheme(context.getTheme());
            }
        } else {
            bitmapDrawable = new BitmapDrawable(null, bitmap);
        }
        return bitmapDrawable;
    }

    @Override
    public void release() {
        fetching = false;
        attached = false;
        attachedView = null;
        if (dataSource != null) {
            dataSource.a();
            dataSource = null;
        }
        if (currentDrawable != null) {
            releaseDrawable(currentDrawable);
        }
        currentDrawable = null;
        if (imageReference != null) {
            CloseableReference.c(imageReference);
            imageReference = null;
        }
    }

    /**
     * Null and any drawable that is not a ReleasableDrawable are ignored.
     */
    void releaseDrawable(@Nullable Drawable drawable) {
        if (drawable instanceof ReleasableDrawable) {
            ((ReleasableDrawable) drawable).release();
        }
    }
}
