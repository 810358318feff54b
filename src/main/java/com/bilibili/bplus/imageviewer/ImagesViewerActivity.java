/*
 * Shows a swipeable full-screen gallery of images, growing each page out of the on-screen
 * rectangle of the view that launched it and shrinking it back on exit. createIntent turns the
 * caller's view rects into cropped and full rects, and the activity reads them back by page
 * position. ImagePagerAdapter creates one ImageFragment per image on demand and tracks the current
 * page, which drives the bottom bar (counter, view-original button, save button). Each fragment
 * first shows a thumbnail and then may load the original through the image pipeline's disk cache.
 * Saving copies the cached file into the public pictures directory.
 */
package com.bilibili.bplus.imageviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.imagepipeline.image.CloseableImage;
import app.player.DecodeExecutor;
import app.player.Functions;
import app.player.ImageRequestBuilder2;
import app.player.ListFilter;
import app.player.MappingFunction;
import app.player.Pair4;
import app.player.ToastHelper;
import app.player.ValueConsumer;

import bolts.Task;

import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.PermissionHelper;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Acts as click listener for the bottom bar and as a one-shot pre-draw listener that starts the
 * enter animation once the pager has been measured.
 */
public class ImagesViewerActivity extends BaseAppCompatActivity implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {
    /**
     * Maps a pair of a source view's on-screen rect and its image info to the rect the whole,
     * uncropped image would fill at that scale; createIntent applies it to every rect-image pair.
     */
    public enum CropType implements MappingFunction<Pair4<Rect, ImageInfo>, RectF> {

        CENTER((pair) -> {
            Rect rect = pair.first;
            ImageInfo info = pair.second;
            // Both ratios are width over height, so comparing them tells which axis of the view
            // rect the image overflows when it fills the rect.
            float aspectRatio = 1.0f * rect.width() / rect.height();
            float imageRatio = 1.0f * info.getWidth() / info.getHeight();
            //e.g center crop image, then scaleType from center to fit center
            if (aspectRatio > imageRatio) {
                //expand top and bottom in origin, spread left and right
                float top2 = rect.width() / imageRatio;
                return new RectF(rect.left, rect.top - (top2 - rect.height()) / 2, rect.right, rect.bottom + (top2 - rect.height()) / 2);
            } else {
                //expand left and right in origin spread top and bottom
                float left2 = rect.height() * imageRatio;
                return new RectF(rect.left - (left2 - rect.width()) / 2, rect.top, rect.right + (left2 - rect.width()) / 2, rect.bottom);
            }
        }),

        /**
         * Same sizing as CENTER, but the extra length goes only to the bottom or right, keeping
         * the top-left corner fixed.
         */
        START((pair) -> {
            Rect rect = pair.first;
            ImageInfo info = pair.second;
            float aspectRatio = 1.0f * rect.width() / rect.height();
            float imageRatio = 1.0f * info.getWidth() / info.getHeight();
            //start crop image, the origin keeps its top left corner
            if (aspectRatio > imageRatio) {
                //expand bottom in origin
                float top2 = rect.width() / imageRatio;
                return new RectF(rect.left, rect.top, rect.right, rect.top + top2);
            } else {
                //expand right in origin
                float left2 = rect.height() * imageRatio;
                return new RectF(rect.left, rect.top, rect.left + left2, rect.bottom);
            }
        });

        /**
         * Each constant carries its own mapping lambda, and apply simply delegates to it.
         */
        CropType(MappingFunction<Pair4<Rect, ImageInfo>, RectF> crop2OriginFun) {
            mCrop2OriginFun = crop2OriginFun;
        }

        private MappingFunction<Pair4<Rect, ImageInfo>, RectF> mCrop2OriginFun;

        @Override
        public RectF apply(Pair4<Rect, ImageInfo> pair) {
            return mCrop2OriginFun.apply(pair);
        }

        /**
         * Composition delegates to Functions, so a constant can be chained like any other
         * MappingFunction.
         */
        @Override
        public MappingFunction andThen(MappingFunction after) {
            return Functions.andThen(this, after);
        }

        @Override
        public MappingFunction compose(MappingFunction before) {
            return Functions.compose(this, before);
        }
    }

    /**
     * Clips each source rect to a fixed bounds rect, for source views partly hidden outside a
     * bounded region.
     */
    static class RectIntersectMapper implements MappingFunction<Rect, RectF> {
        private Rect bounds;

        RectIntersectMapper(Rect bounds) {
            this.bounds = bounds;
        }

        @Override
        public RectF apply(Rect rect) {
            // Rect.intersects needs a strict overlap, so rects that only share an edge count as
            // disjoint and give null.
            if (Rect.intersects(rect, bounds)) {
                Rect newRect = new Rect();
                newRect.setIntersect(rect, bounds);
                return new RectF(newRect);
            }
            return null;
        }
    }

    /**
     * One pager page: loads the thumbnail and possibly the original into a PinchImageView, and
     * builds the enter and exit animators between the source view's rects and the full screen.
     */
    public static class ImageFragment extends Fragment implements View.OnClickListener, PinchImageView.DragClosingListener {
        private PinchImageView pinchImageView;
        private ProgressBar progressBar;
        private ImageInfo imageInfo;
        private RectF originRectCropped;// rect of srcView on screen
        private RectF originRectFull;// rectWithoutCrop of srcView on screen
        /**
         * Black page background whose alpha the drag callback and the enter and exit animators
         * change.
         */
        private ColorDrawable background;

        /**
         * The rects and image info travel in the fragment arguments so that they survive the
         * fragment being re-created.
         */
        static ImageFragment newInstance(ImageInfo info, RectF originRectCropped, RectF originRectFull) {
            ImageFragment fragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("image_info", info);
            bundle.putParcelable("origin_rect_cropped", originRectCropped);
            bundle.putParcelable("origin_rect_full", originRectFull);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Relies on creation through newInstance; otherwise getArguments returns null and
            // these reads throw.
            imageInfo = getArguments().getParcelable("image_info");
            originRectCropped = getArguments().getParcelable("origin_rect_cropped");
            originRectFull = getArguments().getParcelable("origin_rect_full");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.bplus_item_image_viewer, container, false);
            background = new ColorDrawable(Color.BLACK);
            view.setBackgroundDrawable(background);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            pinchImageView = (PinchImageView) view.findViewById(R.id.image_view);
            pinchImageView.setOnClickListener(this);
            pinchImageView.setDragClosingListener(this);
            // Loading runs only after the views are bound, because every load path writes into
            // pinchImageView or progressBar.
            loadImage();
        }


        /**
         * Taken from a static counter at construction, so each instance gets a distinct id;
         * getItemId returns it, so a page keeps its id even when prepending shifts positions.
         */
        private int fragmentId = sNextId++;
        private static int sNextId = 1;

        /**
         * While the enter animation is pending and the thumbnail is already in the bitmap memory
         * cache, only the thumbnail is shown. The enter animator's end listener clears
         * pendingEnter and calls this again. Otherwise the original is loaded directly when
         * shouldSkipAnimation allows it, or else the thumbnail is loaded.
         */
        private void loadImage() {
            if (pendingEnter && !TextUtils.isEmpty(imageInfo.getThumbnailUrl())
                    && ImageRequestBuilder2.getImagePipeline().isInBitmapMemoryCache(Uri.parse(imageInfo.getThumbnailUrl()))) {
                loadUrl(imageInfo.getThumbnailUrl(), null);
            } else {
                pendingEnter = false;
                boolean skipAnimation = shouldSkipAnimation(imageInfo);
                if (skipAnimation) {
                    loadSource(false);
                } else {
                    loadUrl(imageInfo.getThumbnailUrl(), null);
                }
                // The view-original button is offered only when the original was not loaded
                // directly; runOnActivity limits the change to the current page.
                runOnActivity((a) -> a.updateOriginButton(!skipAnimation, imageInfo.getSize()));
            }
        }

        /**
         * GIF URLs get auto-playing animation; everything else is loaded as a still image.
         */
        private void loadUrl(String url, String lowResUrl) {
            loadWithController(url, lowResUrl, ImagesViewerActivity.isGif(url));
        }

        /**
         * setOldController lets the builder reuse the view's existing controller; the optional
         * low-res request is shown until the main one arrives.
         */
        private void loadWithController(String url, String lowResUrl, boolean animate) {
            GenericDraweeHierarchy hierarchy = pinchImageView.getHierarchy();
            pinchImageView.setHierarchy(hierarchy);
            ImageRequest lowRes = null;
            if (lowResUrl != null) {
                lowRes = ImageRequest.fromUri(lowResUrl);
            }
            ImageRequest highRes = ImageRequest.fromUri(url);
            AbstractDraweeController draweeController =
                    ImageRequestBuilder2.newDraweeControllerBuilder()
                            .setLowResImageRequest(lowRes)
                            .setImageRequest(highRes)
                            .setOldController(pinchImageView.getController())
                            .setAutoPlayAnimations(animate)
                            .setControllerListener(new ImageLoadListener())
                            .build();
            // Installing the controller starts the request, and ImageLoadListener then shows and
            // hides the spinner.
            pinchImageView.setController(draweeController);
        }

        private void loadSource(boolean animate) {
            if (ImagesViewerActivity.isGif(imageInfo.getOriginUrl())) {
                loadUrl(imageInfo.getOriginUrl(), null);
            } else if (imageInfo.getOriginUrl().startsWith("file://")) {
                try {
                    // A malformed URI throws here, and the failure image is shown instead.
                    File file = new File(URI.create(imageInfo.getOriginUrl()));
                    DecodeExecutor.cachedExecutor().execute(() -> {
                        showFile(file, animate);
                    });
                } catch (Exception e) {
                    pinchImageView.getHierarchy().setFailure(e);
                }
            } else {
                ImageRequest request = ImageRequest.fromUri(imageInfo.getOriginUrl());
                progressBar.setVisibility(View.VISIBLE);
                runOnActivity((a) -> a.updateOriginProgress(0));
                // Callbacks run on the cached executor, off the main thread, which is why UI
                // changes below go through post and runOnActivity's posted helpers.
                ImageRequestBuilder2.getImagePipeline().prefetchToDiskCache(request, null).subscribe(new BaseDataSubscriber<Void>() {
                    @Override
                    public void onNewResultImpl(DataSource<Void> dataSource) {
                        // The cache file is looked up up to 100 more times with 10 ms sleeps,
                        // about one second in all, while it is still missing after the prefetch
                        // reports a result.
                        File file = ImageLoader.getInstance().getCachedFile(imageInfo.getOriginUrl());
                        for (int i = 0; i < 100 && file == null; i++) {
                            try {
                                //wait 10ms if file not found
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) {
                            }
                            file = ImageLoader.getInstance().getCachedFile(imageInfo.getOriginUrl());
                        }
                        if (file != null) {
                            showFile(file, animate);
                        } else {
                            pinchImageView.post(() -> {
                                //cache missed, just show source url
                                loadUrl(imageInfo.getOriginUrl(), null);
                            });
                        }
                        // The spinner is hidden and the "completed" label shown whether the file
                        // was found or the URL fallback was used.
                        progressBar.post(() -> progressBar.setVisibility(View.INVISIBLE));
                        runOnActivity((a) -> a.showOriginCompleted());
                    }

                    @Override
                    public void onFailureImpl(DataSource<Void> dataSource) {
                        pinchImageView.post(() -> {
                            pinchImageView.getHierarchy().setFailure(dataSource.getFailureCause());
                            progressBar.setVisibility(View.INVISIBLE);
                        });
                    }

                    @Override
                    public void onProgressUpdate(DataSource<Void> dataSource) {
                        // Progress runs from 0 to 1; updateOriginProgress turns it into a
                        // percentage, e.g. 0.42 becomes "42%".
                        runOnActivity((a) -> a.updateOriginProgress(dataSource.getProgress()));
                    }
                }, DecodeExecutor.cachedExecutor());
            }
        }

        /**
         * Ties the spinner to a controller request: visible on submit, hidden on the final image
         * or on failure.
         */
        class ImageLoadListener extends BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> {
            @Override
            public void onSubmit(String id, Object callerContext) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinalImageSet(String id, @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo, @Nullable Animatable anim) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Called off the main thread. GIF files go back through a controller on the UI thread;
         * other files are wrapped in a LargeImageDrawable sized to the view's drawing rect.
         */
        private void showFile(File file, boolean animate) {
            try {

                // The type is read from the file itself rather than from the URL, so a GIF stored
                // under another extension still animates.
                if (ImageFileUtils.getImageType(file).equalsIgnoreCase("gif")) {
                    pinchImageView.post(() -> {
                        loadWithController("file://" + file.getAbsolutePath(), null, true);
                    });
                } else {
                    // The drawing rect is read on the io executor and get() blocks this thread
                    // until it is available; any failure falls into the catch below.
                    Rect currentViewRect = DecodeExecutor.ioExecutor().submit((Callable<Rect>) () -> {
                        Rect rect = new Rect();
                        pinchImageView.getDrawingRect(rect);
                        return rect;
                    }).get();
                    // A thumbnail bitmap already in the cache serves as the drawable's preview;
                    // without one the drawable loads its own thumbnail.
                    Bitmap cachedBitmap = ImageFileUtils.getCachedBitmap(imageInfo.getThumbnailUrl());
                    // The supplier lets the drawable read the view's current matrix each time it
                    // needs it, rather than a fixed snapshot.
                    LargeImageDrawable drawable = new LargeImageDrawable(file, currentViewRect, () -> pinchImageView.getCurrentImageMatrix(null), cachedBitmap);
                    if (cachedBitmap == null) {
                        drawable.loadThumbnail();
                    }

                    // On the UI thread, tall images get a matrix that fits them to the view width;
                    // it is animated over 300 ms when the origin button started the load, and set
                    // at once otherwise.
                    pinchImageView.post(() -> {
                        final boolean taller = isTallImage(pinchImageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        pinchImageView.setTallImage(taller, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        if (taller) {
                            if (animate) {
                                pinchImageView.animateOuterMatrix(computeTallMatrix(pinchImageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), 300L);
                            } else {
                                pinchImageView.setOuterMatrix(computeTallMatrix(pinchImageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                            }
                        }
                        // Progress 1 with immediate true shows the final image without a fade.
                        pinchImageView.getHierarchy().setImage(drawable, 1, true);
                    });
                }

            } catch (Exception e) {
                // Decode and lookup errors are shown as the hierarchy's failure image on the UI
                // thread.
                pinchImageView.post(() -> {
                    pinchImageView.getHierarchy().setFailure(e);
                });
            }
        }

        /**
         * click background to quit
         */
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

        /**
         * dragging this image
         */
        @Override
        public void onDragProgress(float distanceRatio) {
            // Maps the drag ratio to background alpha, e.g. 1.0 gives 255 and 0.5 gives 127.
            background.setAlpha((int) (255 * distanceRatio));
        }

        @Override
        public void onDragClose(boolean swipeToDismiss) {
            // Without source rects, a small target is made just below the bottom edge so the exit
            // animation can still shrink the image away. Example: view width 1080 and an 800x600
            // image give originHeight = 1080*0.1*600/800 = 81, a rect from x 486 to 594 starting
            // at the view's height.
            if (!hasOriginRects()) {
                float originHeight = pinchImageView.getWidth() * 0.1f * imageInfo.getHeight() / imageInfo.getWidth();
                originRectCropped = originRectFull =
                        new RectF(pinchImageView.getWidth() * 0.45f,
                                pinchImageView.getHeight(),
                                pinchImageView.getWidth() * 0.55f,
                                pinchImageView.getHeight() + originHeight);
            }
            // Once the rects exist, onBackPressed takes the animated exit path.
            runOnActivity((a) -> a.onBackPressed());
        }

        @Override
        public void onDragOrientation(int orientation) {

        }

        /**
         * run in activity when its this fragment
         */
        private void runOnActivity(ValueConsumer<ImagesViewerActivity> action) {
            // Acts only when the host is an ImagesViewerActivity and this fragment is its current
            // page, so pages the pager builds off screen never change the shared bottom bar.
            Context context = getContext();
            if (context != null && context instanceof ImagesViewerActivity
                    && this == ((ImagesViewerActivity) context).pagerAdapter.currentFragment) {
                action.accept(((ImagesViewerActivity) context));
            }
        }

        public boolean hasOriginRects() {
            return originRectCropped != null && originRectFull != null;
        }

        /**
         * Returns null when the view is not created yet or the image size is unknown; onPreDraw
         * then starts no animation.
         */
        public Animator createEnterAnimator(long duration) {
            if (pinchImageView == null || imageInfo.getWidth() <= 0 || imageInfo.getHeight() <= 0) {
                return null;
            }
            RectF viewRect = new RectF(0, 0, pinchImageView.getWidth(), pinchImageView.getHeight());
            // startRect comes from ImageFileUtils.getCenterCropRect of the view rect and
            // originRectFull; mapping it onto originRectFull places the image where the source
            // view showed it.
            RectF startRect = ImageFileUtils.getCenterCropRect(viewRect, originRectFull);
            RectF targetRect1 = startRect;

            // If the original will be shown directly and is tall, the image ends at its
            // width-fitted tall rect instead of back at startRect.
            if (shouldSkipAnimation(imageInfo) && isTallImage(pinchImageView, imageInfo.getWidth(), imageInfo.getHeight())) {
                //animate from origin rectWithoutCrop to tall image rectWithoutCrop
                targetRect1 = computeTallRect(pinchImageView, imageInfo.getWidth(), imageInfo.getHeight());
            }

            //initial matrix
            Matrix startMatrix = new Matrix();
            startMatrix.setRectToRect(startRect, originRectFull, Matrix.ScaleToFit.CENTER);
            pinchImageView.setOuterMatrix(startMatrix);

            Matrix targetMatrix = new Matrix();
            // When targetRect1 is still startRect this is the identity matrix, so the image
            // returns to its normal fitted position.
            targetMatrix.setRectToRect(startRect, targetRect1, Matrix.ScaleToFit.CENTER);

            //animate from initial matrix to target matrix
            Animator imageMatrixAnimator = pinchImageView.createOuterMatrixAnimator(targetMatrix, duration);
            RectF targetRect = new RectF(0, 0, pinchImageView.getWidth(), pinchImageView.getHeight());
            // The clip grows from the visible part of the source view to the whole page, revealing
            // the image while it moves.
            Animator rectWithoutCropAnimator = pinchImageView.createClipAnimator(originRectCropped, targetRect, duration);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(background, "alpha", 0, 255).setDuration(duration);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(imageMatrixAnimator, rectWithoutCropAnimator, alphaAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A deferred load runs only after the animation, so the thumbnail shown during
                    // the transition is not swapped mid-animation.
                    if (pendingEnter) {
                        pendingEnter = false;
                        loadImage();
                    }
                }
            });
            return animatorSet;
        }

        /**
         * Reverse of the enter animation, starting from wherever the user has zoomed or dragged;
         * returns null under the same conditions, and the caller then finishes without animation.
         */
        public Animator createExitAnimator(long duration) {
            AnimatorSet animatorSet = null;
            if (pinchImageView != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                RectF rect = new RectF(0, 0, pinchImageView.getWidth(), pinchImageView.getHeight());
                RectF targetRect = ImageFileUtils.getCenterCropRect(rect, originRectFull);

                Matrix targetMatrix = new Matrix();
                targetMatrix.setRectToRect(targetRect, originRectFull, Matrix.ScaleToFit.CENTER);
                //animate from current matrix to initial matrix
                Animator translateAnimator = pinchImageView.createOuterMatrixAnimator(targetMatrix, duration);

                //clip revealing area, crop the rect animating to
                RectF startRect = new RectF();
                // Maps the center-crop rect through the current outer matrix to find where the
                // image is drawn now, so the clip starts from its present bounds.
                pinchImageView.getOuterMatrix((Matrix) null).mapRect(startRect, targetRect);

                int[] location = new int[2];
                pinchImageView.getLocationOnScreen(location);
                // The view bounds in screen coordinates, matching the screen coordinates of the
                // origin rects.
                RectF clipRect = new RectF(location[0], location[1], location[0] + pinchImageView.getWidth(), location[1] + pinchImageView.getHeight());
                // intersect shrinks clipRect in place when the rects overlap and leaves it
                // unchanged, returning false, when they do not.
                if (!clipRect.intersect(startRect)) {
                    //target rect is out of screen bounds, animate directly to target rect
                    clipRect = startRect;
                }

                //animate from clipped start rect to cropped origin rect
                Animator clipAnimator = pinchImageView.createClipAnimator(clipRect, originRectCropped, duration);

                // Fades from the current alpha, which dragging may already have lowered.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(background, "alpha", background.getAlpha(), 0).setDuration(duration);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(translateAnimator, clipAnimator, alphaAnimator);
            }
            return animatorSet;
        }

        /**
         * Set by the adapter for the start page only; while true, loadImage shows nothing but an
         * in-memory thumbnail.
         */
        boolean pendingEnter = false;

        /**
         * True when the original can be shown right away: a local file, already in the disk cache,
         * a GIF, no thumbnail, the thumbnail is the original, or the image is 300 KB or smaller.
         * The same test hides the view-original button.
         */
        private static boolean shouldSkipAnimation(ImageInfo imageInfo) {
            return isLocalFile(imageInfo.getOriginUrl())
                    || isCached(imageInfo.getOriginUrl())
                    || ImagesViewerActivity.isGif(imageInfo.getOriginUrl())
                    || TextUtils.isEmpty(imageInfo.getThumbnailUrl())
                    || imageInfo.getOriginUrl().equals(imageInfo.getThumbnailUrl())
                    || !isLargeImage(imageInfo);
        }

        private static boolean isCached(String url) {
            // An empty URL counts as not cached without querying the pipeline.
            return TextUtils.isEmpty(url) ? false : ImageRequestBuilder2.getImagePipeline().isInDiskCacheSync(ImageRequest.fromUri(url));
        }

        private static boolean isLocalFile(String url) {
            // The URL is lowercased first, so the scheme matches in any case.
            return url.toLowerCase().startsWith("file://");
        }

        private static boolean isLargeImage(ImageInfo imageInfo) {
            // Size is compared in bytes, the same unit formatSize divides by 1024.
            return imageInfo.getSize() > 300 * 1024L;
        }

        private static boolean isTallImage(View view, int intrinsicWidth, int intrinsicHeight) {
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                // Integer division: 1000x2500 gives 2 and counts as tall if the view is shorter
                // than 2500 px, while 1000x1999 gives 1 and never does.
                final int SCALE = intrinsicHeight / intrinsicWidth;
                return SCALE >= 2 && view.getHeight() < intrinsicHeight;
            }
            return false;
        }

        private static RectF computeTallRect(View view, int intrinsicWidth, int intrinsicHeight) {
            // Example: a 1080 px wide view and a 1000x3000 image give a rect 1080 wide and 3240
            // tall.
            float height = view.getWidth() * (1.0f * intrinsicHeight / intrinsicWidth);
            return new RectF(0, 0, view.getWidth(), height);
        }

        /**
         * Maps the view's center-crop rect for the image onto the image scaled to the view width
         * and anchored at the top, so a tall image opens at its top edge filling the width.
         */
        private static Matrix computeTallMatrix(View view, int intrinsicWidth, int intrinsicHeight) {
            RectF targetRect = new RectF(0, 0, view.getWidth(), 1.0f * intrinsicHeight / intrinsicWidth * view.getWidth());
            RectF imageRect = new RectF(0, 0, view.getWidth(), view.getHeight());
            RectF cropRect = ImageFileUtils.getCenterCropRect(imageRect, new RectF(0, 0, intrinsicWidth, intrinsicHeight));
            Matrix matrix = new Matrix();
            matrix.setRectToRect(cropRect, targetRect, Matrix.ScaleToFit.CENTER);
            return matrix;
        }
    }

    /**
     * Fragments are created lazily and cached in a list parallel to images; a null slot means that
     * page has no fragment yet.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Uses the activity's images list, so readIntentExtras must run before the adapter is
         * built.
         */
        private List<ImageFragment> fragments = new ArrayList<>(images.size());

        @Override
        public Fragment getItem(int position) {
            if (fragments != null && fragments.size() > position) {
                ImageFragment imageFragment = fragments.get(position);
                if (imageFragment != null) {
                    return imageFragment;
                }
            }
            // Pads the list with nulls so the new fragment can be stored at its position.
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            RectF cropped = getCroppedRect(position);
            RectF full = getFullRect(position);
            ImageFragment fragment = ImageFragment.newInstance(images.get(position), cropped, full);
            // Only the start page defers its load for the enter animation, and only when it has
            // both rects and is not a GIF.
            if (position == startIndex
                    && cropped != null
                    && full != null
                    && !ImagesViewerActivity.isGif(images.get(position).getOriginUrl())) {
                fragment.pendingEnter = true;
            }
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        ImageFragment currentFragment;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this on every page change, so the current fragment and the bottom
            // bar are refreshed here.
            currentFragment = (ImageFragment) object;
            updateCounter(getItemPosition(object));
            ImageInfo imageInfo = currentFragment.imageInfo;
            if (imageInfo != null) {
                updateOriginButton(!ImageFragment.shouldSkipAnimation(imageInfo), imageInfo.getSize());
                // Saving is offered only when downloads are allowed and the image is not a local
                // file.
                updateSaveButton(canDownload && !imageInfo.getOriginUrl().startsWith("file://"));
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Searches by identity, so a fragment reports its new index after prepending shifts
            // the list; an unknown object gives POSITION_NONE.
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // May create the fragment through getItem if this position has none yet.
            return ((ImageFragment) getItem(position)).fragmentId;
        }

        /**
         * Shifting startIndex by the prepended count keeps the offset startIndex - rectStart
         * valid. Example: startIndex 3, rectStart 1, prepend 2: the image formerly at 2 is now at
         * 4, and rectPos is 4 - (5 - 1) = 0, as before.
         */
        private void prependFragments(List<ImageInfo> addedImages) {
            for (int i = 0; i < addedImages.size(); i++) {
                fragments.add(0, null);
            }
            images.addAll(0, addedImages);
            startIndex += addedImages.size();
        }

        /**
         * Appending leaves every existing index, startIndex included, unchanged.
         */
        private void appendFragments(List<ImageInfo> addedImages) {
            for (int i = 0; i < addedImages.size(); i++) {
                fragments.add(null);
            }
            images.addAll(addedImages);
        }
    }


    /**
     * Returns null for invalid input. rects[i] belongs to images[startIndex - rectIndexStart + i],
     * so rectIndexStart is the index of the start image within rects.
     */
    public static Intent createIntent(Context context,
                                      ArrayList<ImageInfo> images,
                                      int startIndex,
                                      ArrayList<Rect> rects,
                                      int rectIndexStart,
                                      CropType cropType,
                                      @Nullable Rect movieBound,
                                      boolean canDownload) {
        // A rectIndexStart above startIndex would make the subList start negative.
        if (context == null
                || images == null
                || startIndex < 0
                || startIndex >= images.size()
                || rectIndexStart > startIndex) {
            return null;
        }

        if (rects == null) {
            rects = new ArrayList<>();
        }

        // With a bounds rect, each source rect is clipped to it; a rect wholly outside the bounds
        // maps to null.
        ArrayList<RectF> originRectsCropped = movieBound == null ?
                ListFilter.map(rects, (MappingFunction<Rect, RectF>) RectF::new) :
                ListFilter.map(rects, new RectIntersectMapper(movieBound));
        // Pairs each rect with its image. Example: startIndex 4 and rectIndexStart 1 start the
        // image sublist at 3, so rect 0 pairs with image 3, and cropType maps each pair to its
        // full rect.
        ArrayList<RectF> originRectsFull = ListFilter.map(ListFilter.zip(rects, images.subList(startIndex - rectIndexStart, images.size())), cropType);

        Intent intent = new Intent(context, ImagesViewerActivity.class);
        intent.putParcelableArrayListExtra("images", images);
        intent.putExtra("image_start", startIndex);
        intent.putExtra("origin_rects_cropped", originRectsCropped);
        intent.putExtra("origin_rects_full", originRectsFull);
        intent.putExtra("rect_start", rectIndexStart);
        intent.putExtra("can_download", canDownload);
        return intent;
    }


    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private List<ImageInfo> images;
    private int startIndex;
    private List<RectF> croppedRects;
    private List<RectF> fullRects;
    private int rectStart;
    private TextView counter;
    private TextView viewOrigin;
    private ImageView saveImage;
    private File saveDir;
    private View bottomLayout;
    private boolean canDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Portrait is requested on every API level except 26; any exception from the request is
        // ignored.
        setupOrientation();
        setContentView(R.layout.bplus_activity_images_viewer);
        readIntentExtras();
        // With no images the activity finishes before views are built, so pagerAdapter stays null.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        initViews();
    }

    private void setupOrientation() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception ignored) {
            }
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pre-draw listener waits until the pager is laid out, so the enter animator sees real
        // view sizes.
        viewPager.setCurrentItem(startIndex);
        viewPager.getViewTreeObserver().addOnPreDrawListener(this);

        bottomLayout = findViewById(R.id.bottom_layout);

        counter = (TextView) findViewById(R.id.counter);
        counter.setOnClickListener(this);

        viewOrigin = (TextView) findViewById(R.id.view_origin);
        viewOrigin.setOnClickListener(this);

        saveImage = (ImageView) findViewById(R.id.save_image);
        // Sets the save button's initial visibility; setPrimaryItem then sets it per page.
        saveImage.setVisibility(canDownload ? View.VISIBLE : View.INVISIBLE);
        saveImage.setOnClickListener(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        images = intent.getParcelableArrayListExtra("images");
        startIndex = intent.getIntExtra("image_start", 0);
        croppedRects = intent.getParcelableArrayListExtra("origin_rects_cropped");
        fullRects = intent.getParcelableArrayListExtra("origin_rects_full");
        rectStart = intent.getIntExtra("rect_start", 0);
        // Downloads are allowed when the extra is absent.
        canDownload = intent.getBooleanExtra("can_download", true);
    }

    /**
     * Uses a subdirectory of the public pictures directory and leaves saveDir null when it cannot
     * be created, which the save path treats as failure.
     */
    private void createSaveDirectory() {
        saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bili");
        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                //can not use this directory
                saveDir = null;
            }
        }
    }

    private RectF getCroppedRect(int position) {
        // Converts a page position to a rect index. Example: startIndex 4 and rectStart 1 put page
        // 3 at rect 0 and page 4 at rect 1; pages outside the rect list get null.
        int rectPos = position - (startIndex - rectStart);
        if (croppedRects != null && rectPos >= 0 && rectPos < croppedRects.size()) {
            return croppedRects.get(rectPos);
        } else {
            return null;
        }
    }

    private RectF getFullRect(int position) {
        int rectPos = position - (startIndex - rectStart);
        if (fullRects != null && rectPos >= 0 && rectPos < fullRects.size()) {
            return fullRects.get(rectPos);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewOrigin) {
            onOriginClick();
        } else if (v == saveImage) {
            saveImage();
        }
    }

    @Override
    public void onBackPressed() {
        // Animates back to the source view only when the current page has rects; otherwise it
        // finishes with a fade.
        if (pagerAdapter.currentFragment.hasOriginRects()) {
            exitWithAnimation();
        } else {
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onActivityPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * click button 'origin'
     */
    @CallSuper
    protected void onOriginClick() {
        // Passing true animates tall images into place; the button is disabled so the load is not
        // started twice.
        pagerAdapter.currentFragment.loadSource(true);
        viewOrigin.setEnabled(false);
    }

    @CallSuper
    protected void saveImage() {
        // Requests storage permission, then saves or shows a denial toast on the UI thread
        // executor.
        PermissionHelper.requestStoragePermission(this).continueWith(result -> {
            if (result.isFaulted() || result.isCancelled()) {
                ToastHelper.showLong(this, R.string.msg_save_img_sdcard_permission_denied);
            } else {
                saveImageToGallery(getCurrentImageInfo().getDownloadUrl());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    protected ImageInfo getCurrentImageInfo() {
        return pagerAdapter.currentFragment.imageInfo;
    }

    /**
     * exit this viewer and animate to hide inactive area
     */
    private void exitWithAnimation() {
        // Null means the page cannot animate, so the activity just fades out.
        Animator enterAnimator = pagerAdapter.currentFragment.createExitAnimator(300);

        if (enterAnimator == null) {
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        } else {
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, bottomLayout.getHeight());
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 1, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(translationAnimator, alphaAnimator);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(enterAnimator, animatorSet);
            // The set's 300 ms duration applies to every child animator, including those from the
            // fragment.
            set.setDuration(300).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                    // No window transition, since the animation already returned the image to its
                    // source.
                    overridePendingTransition(0, 0);
                }
            });
            set.start();
        }
    }


    @Override
    public boolean onPreDraw() {
        // Runs for the first frame only: the listener is removed whether or not an animation
        // started, and returning true lets the frame draw.
        if (pagerAdapter.currentFragment != null && pagerAdapter.currentFragment.hasOriginRects()) {
            Animator enterAnimator = pagerAdapter.currentFragment.createEnterAnimator(300);
            if (enterAnimator != null) {
                // The bottom bar slides up from its own height and fades in while the page grows.
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getHeight(), 0);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bottomLayout, "alpha", 0, 1);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(translationAnimator, alphaAnimator);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(enterAnimator, animatorSet);
                set.setDuration(300);
                set.start();
            }
        }
        viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }

    /**
     * Callers must call notifyPagerChanged afterwards so the pager picks up the new pages.
     */
    protected void prependImages(List<ImageInfo> images) {
        pagerAdapter.prependFragments(images);
    }

    protected void appendImages(List<ImageInfo> images) {
        pagerAdapter.appendFragments(images);
    }

    protected void notifyPagerChanged() {
        pagerAdapter.notifyDataSetChanged();
    }

    private void updateCounter(int pos) {
        // Shown 1-based, e.g. position 0 of 5 images reads "1/5".
        counter.setText(String.format(Locale.getDefault(), "%d/%d", pos + 1, images.size()));
    }

    /**
     * The button's label includes the original's size; it is re-enabled each time it is shown.
     */
    private void updateOriginButton(boolean visible, int size) {
        if (visible) {
            viewOrigin.setText(getResources().getString(R.string.view_origin_image, formatSize(size)));
            viewOrigin.setVisibility(View.VISIBLE);
            viewOrigin.setEnabled(true);
        } else {
            viewOrigin.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Example: 512000 gives "500K", 1572864 gives "1.5M", and sizes below 1024 give "0K".
     */
    private String formatSize(int size) {
        if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%dK", size / 1024);
        } else {
            return String.format(Locale.getDefault(), "%.1fM", size * 1f / 1024 / 1024);
        }
    }

    private void updateSaveButton(boolean visible) {
        saveImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Posted because progress arrives from background threads.
     */
    private void updateOriginProgress(float progress) {
        viewOrigin.post(() -> {
            viewOrigin.setText(String.format(Locale.getDefault(), "%d%%", (int) (progress * 100)));
        });
    }

    private void showOriginCompleted() {
        viewOrigin.post(() -> {
            viewOrigin.setText(R.string.completed);
        });
        // The "completed" label stays for 500 ms, then the button is hidden.
        viewOrigin.postDelayed(() -> {
            viewOrigin.setVisibility(View.INVISIBLE);
        }, 500);
    }

    /**
     * Shows a progress dialog, prefetches the image to the disk cache, then copies the cached file
     * into saveDir under a timestamp name with the URL's extension and registers it with the media
     * store.
     */
    private void saveImageToGallery(String originUrl) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.title_downloading_image));
        dialog.show();
        ImageRequest request1 = ImageRequest.fromUri(originUrl);
        ImageRequestBuilder2.getImagePipeline().prefetchToDiskCache(request1, null)
                .subscribe(new BaseDataSubscriber<Void>() {
                    @Override
                    protected void onNewResultImpl(DataSource<Void> dataSource) {
                        String url = originUrl;
                        File file = ImageLoader.getInstance().getCachedFile(url);
                        // Waits for the cache file the same way loadSource does: up to 100 retries
                        // of 10 ms.
                        for (int i = 0; i < 100 && file == null; i++) {
                            try {
                                //wait 10ms if file not found
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) {
                            }
                            file = ImageLoader.getInstance().getCachedFile(url);
                        }
                        try {
                            createSaveDirectory();
                            // A missing file or directory is thrown so that the catch below sends
                            // it to the failure handler.
                            if (file == null || saveDir == null) {
                                throw new Exception(String.format("Can not copy %s to %s !", file, saveDir));
                            } else {
                                String extension = ImageFileUtils.getFileExtension(url).toLowerCase();
                                // The name is the current time in milliseconds, so saves made at
                                // different moments do not overwrite each other.
                                String fileName = System.currentTimeMillis() + "." + extension;
                                File destFile = new File(saveDir, fileName);
                                FileIo.copyFile(file, destFile);

                                final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                // An extension with no known MIME type leaves the copied file on
                                // disk but not registered with the media store.
                                if (mimeType != null) {
                                    ImageFileUtils.insertImageToMediaStore(ImagesViewerActivity.this,
                                            destFile, System.currentTimeMillis(), mimeType);
                                    ImageFileUtils.scanMediaFile(ImagesViewerActivity.this, destFile);
                                }
                            }
                        } catch (Exception e) {
                            // Reuses the failure path for dismissing the dialog and showing the
                            // failure toast.
                            onFailureImpl(dataSource);
                            return;
                        }
                        // Dismissal and the toast run on the io executor, and any exception they
                        // raise is ignored.
                        DecodeExecutor.ioExecutor().execute(() -> {
                            try {
                                dialog.dismiss();
                                ToastHelper.showLong(ImagesViewerActivity.this, getString(R.string.title_image_success_save, saveDir.getPath()));
                            } catch (Exception ignored) {
                            }
                        });
                    }

                    @Override
                    protected void onFailureImpl(DataSource<Void> dataSource) {
                        DecodeExecutor.ioExecutor().execute(() -> {
                            try {
                                dialog.dismiss();
                                ToastHelper.showShort(ImagesViewerActivity.this, R.string.title_save_image_failed);
                            } catch (Exception ignored) {
                            }
                        });
                    }
                }, DecodeExecutor.cachedExecutor());
    }


    /**
     * Only the lowercased suffix is checked, so a URL ending in a query string or fragment is not
     * treated as a GIF.
     */
    private static boolean isGif(String url) {
        return url.toLowerCase().endsWith(".gif");
    }


}
