/*
 * Shows one image page of a light browser: it reads the image info and two source rectangles from
 * its arguments, inflates the viewer layout, and loads either the thumbnail through a Fresco
 * drawee controller or the original image. Local files and remote images that are not GIFs are
 * decoded on a background thread into a large-image drawable. Drag, swipe and close gestures from
 * the pinch view go to the listeners set from outside, while the background alpha and a fade
 * slider follow the drag. GIF playback follows a flag derived from the user-visible and selected
 * states and is paused during drags. Enter and exit animators move the image between the source
 * rectangles and the full view, and a long press opens a menu whose editor and login results
 * return through onActivityResult.
 */
package com.bilibili.bplus.following.lightBrowser.painting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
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
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.player.AccountLoginHelper;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import app.AppResources8;
import app.player.BarUtils;
import com.facebook.imagepipeline.image.CloseableImage;
import app.player.DecodeExecutor;
import com.facebook.drawee.interfaces.DraweeController;
import app.player.ErrorReporter2;
import app.player.GifLoopDrawable;
import app.player.ImageActionMenu;
import app.player.ImageRequestBuilder2;
import app.player.ImageSaver;
import app.player.TraceTitleUtil;
import app.player.ToastHelper;
import app.player.ViewFadeSlider;

import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.bplus.baseplus.sticker.StickerManager;
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.bplus.following.publish.view.ImageEditorLauncher;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.bplus.imageviewer.PinchImageView;
import com.bilibili.bplus.imageviewer.LargeImageDrawable;
import com.bilibili.bplus.imageviewer.ImageFileUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.PermissionHelper;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

public class LightBrowserImageFragment extends BaseFragment implements View.OnLongClickListener {

    /**
     * Bundle keys under which newInstance stores the image info and the two source rectangles, and
     * from which onCreate reads them back.
     */
    private static final String ARG_IMAGE_INFO = "image_info";
    private static final String ARG_ORIGIN_RECT_CROPPED = "origin_rect_cropped";
    private static final String ARG_ORIGIN_RECT_FULL = "origin_rect_full";

    /**
     * Receives drag-to-close events relayed from the pinch view: progress values, the close
     * itself, and the restore type, which is passed through as the direction.
     */
    public interface DragCloseListener {
        void onDragProgress(float progress);

        void onDragClosed();

        void onDragEnd(int direction);
    }

    /**
     * onSwipeDirection receives 0 for a forward swipe and 1 otherwise, as mapped in onViewCreated.
     */
    public interface GestureCallback {
        void onSwipeDirection(int direction);

        void onCloseRequest();
    }

    private PinchImageView imageView;
    private View loadingView;
    private View retryView;
    private LottieAnimationView liveAnimation;
    private ColorDrawable backgroundDrawable;
    private TextView originView;
    public ImageInfo imageInfo;
    /**
     * Screen rectangles of the thumbnail the browser opened from: the visible cropped area and the
     * full bounds. Both are shifted down by the notch height, and prepareRects replaces them when
     * they are missing or empty.
     */
    private RectF originRectCropped;
    private RectF originRectFull;
    /**
     * While true, loadImage only shows a thumbnail that is already in the disk cache. The enter
     * animator clears this flag and reruns loadImage when it ends.
     */
    public boolean loadPending = false;
    private DragCloseListener dragCloseListener;
    private GestureCallback gestureCallback;
    private View.OnClickListener clickListener;

    /**
     * followingCard is kept as a plain field, while the image info and the rectangles go into the
     * arguments bundle.
     */
    static LightBrowserImageFragment newInstance(ImageInfo info, RectF originRectCropped, RectF originRectFull, FollowingCard followingCard) {
        LightBrowserImageFragment fragment = new LightBrowserImageFragment();
        fragment.followingCard = followingCard;
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_INFO, info);
        args.putParcelable(ARG_ORIGIN_RECT_CROPPED, originRectCropped);
        args.putParcelable(ARG_ORIGIN_RECT_FULL, originRectFull);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(DragCloseListener listener) {
        this.dragCloseListener = listener;
    }

    public void setGestureCallback(GestureCallback callback) {
        this.gestureCallback = callback;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment came from newInstance; without them
        // imageInfo and both rectangles stay null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            imageInfo = arguments.getParcelable(ARG_IMAGE_INFO);
            originRectCropped = arguments.getParcelable(ARG_ORIGIN_RECT_CROPPED);
            originRectFull = arguments.getParcelable(ARG_ORIGIN_RECT_FULL);
        }
    }

    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources8.LayoutRes2.item_light_browser_image_viewer, container, false);
        // The background starts transparent. Its alpha is then driven by the enter animator (0 to
        // 255), by drag progress, and by the exit animator (current value to 0).
        backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
        view.setBackgroundDrawable(backgroundDrawable);
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadingView = view.findViewById(AppResources8.ViewIds.view_loading);
        // Hidden until showLoading posts it visible.
        loadingView.setVisibility(View.GONE);
        retryView = view.findViewById(AppResources8.ViewIds.retry);
        // Retry hides itself and runs the whole loadImage decision again, so the thumbnail or
        // origin path is chosen anew.
        retryView.setOnClickListener(v -> {
            retryView.setVisibility(View.GONE);
            loadImage();
        });
        liveAnimation = (LottieAnimationView) view.findViewById(AppResources8.ViewIds.live_animation);
        imageView = (PinchImageView) view.findViewById(AppResources8.ViewIds.image_view);
        imageView.setCanCloseByScrollUp(true);
        // A click listener set before the view existed is applied here; setClickListener handles
        // the later case.
        if (clickListener != null) {
            imageView.setOnClickListener(clickListener);
        }
        imageView.setOnLongClickListener(this);
        originView = (TextView) view.findViewById(AppResources8.ViewIds.view_origin);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) originView.getLayoutParams();
        // On a window with a notch, the origin label is pushed down by the first cutout's height
        // and the source rectangles are offset by the same amount. For example, an 80 px cutout
        // moves a rectangle top from 300 to 380.
        if (params != null && getActivity() != null && getActivity().getWindow() != null) {
            boolean hasBar = BarUtils.hasNotch(getActivity().getWindow());
            if (hasBar) {
                List<Rect> rects = BarUtils.getNotchRects(getActivity().getWindow());
                if (rects.size() > 0) {
                    int i = rects.get(0).height();
                    params.topMargin += Math.abs(i);
                    originView.setLayoutParams(params);
                    if (originRectCropped != null) {
                        originRectCropped.offset(0, i);
                        originRectFull.offset(0, i);
                    }
                }
            }
        }
        // Tapping the label loads the original with an animated fit and disables the label, so a
        // second tap cannot start a second load. updateOriginText re-enables it.
        originView.setOnClickListener(v -> {
            loadOrigin(true);
            originView.setEnabled(false);
        });
        dragAnimHelper = new ViewFadeSlider();
        dragAnimHelper.addView(view.findViewById(AppResources8.ViewIds.view_drag_anim));
        imageView.setDragClosingListener(new PinchImageView.DragClosingListener() {
            @Override
            public void onDragProgress(float progress) {
                // Drag progress maps linearly to alpha; for example, 0.5 gives (int)127.5 = 127.
                // GIFs whose reported size exceeds 1000000 are paused while being dragged.
                backgroundDrawable.setAlpha((int) (255.0f * progress));
                dragAnimHelper.setProgress(progress);
                if (dragCloseListener != null) {
                    dragCloseListener.onDragProgress(progress);
                }
                if (imageInfo.getSize() > 1000000) {
                    pauseAnimation();
                }
            }

            @Override
            public void onDragClose(boolean fromBottom) {
                // prepareRects fills the rectangles for the drag direction here. The later
                // prepareRects(true) inside buildExitAnimator then leaves them alone, so the
                // direction of the drag is kept.
                prepareRects(fromBottom);
                dragAnimHelper.createHideAnimator().setDuration(300).start();
                pauseAnimation();
                if (dragCloseListener != null) {
                    dragCloseListener.onDragClosed();
                }
            }

            @Override
            public void onDragRestore(int type) {
                // End and cancel both resume the GIF, so playback returns even if the show
                // animation is interrupted.
                Animator animator = dragAnimHelper.createShowAnimator().setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        resumeAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        resumeAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animator.start();
                if (dragCloseListener != null) {
                    dragCloseListener.onDragEnd(type);
                }
            }
        });
        imageView.setImageGestureListener(new PinchImageView.ImageGestureListener() {
            @Override
            public void onSwipe(boolean forward) {
                if (gestureCallback != null) {
                    gestureCallback.onSwipeDirection(forward ? 0 : 1);
                }
            }

            @Override
            public void onClose() {
                if (gestureCallback != null) {
                    gestureCallback.onCloseRequest();
                }
            }
        });
        // Starts the first load as soon as the views are bound.
        loadImage();
    }

    /**
     * The listener is stored for onViewCreated and is applied at once if the image view already
     * exists.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        if (imageView != null) {
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * Supplies one half of the playback condition; updatePlayState combines it with the selected
     * state.
     */
    @Override
    public void setUserVisibleCompat(boolean isVisibleToUser) {
        this.isUserVisible = isVisibleToUser;
        updatePlayState();
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        updatePlayState();
    }

    /**
     * Playback is wanted only when the page is both user-visible and selected; for example,
     * visible but not selected gives false. The GIF is started or stopped only when this combined
     * flag changes, and only once a loaded GIF's controller has an animatable.
     */
    public void updatePlayState() {
        boolean newVisible = isUserVisible && isSelected;
        if (newVisible != isVisibleToUser) {
            isVisibleToUser = newVisible;
            if (isImageLoaded && imageInfo != null && ImageSaver.isGif(imageInfo.getOriginUrl())) {
                DraweeController controller = imageView.getController();
                if (controller != null && controller.getAnimatable() != null) {
                    if (isVisibleToUser) {
                        startAnimation();
                    } else {
                        stopAnimation();
                    }
                }
            }
        }
    }

    /**
     * Forces the flag on after a drag is restored, regardless of the selected and user-visible
     * states. The next updatePlayState recomputes the flag from those states.
     */
    private void resumeAnimation() {
        if (!isVisibleToUser) {
            isVisibleToUser = true;
            if (isImageLoaded && imageInfo != null && ImageSaver.isGif(imageInfo.getOriginUrl())) {
                DraweeController controller = imageView.getController();
                if (controller != null && controller.getAnimatable() != null) {
                    startAnimation();
                }
            }
        }
    }

    /**
     * Clearing the flag also stops a GIF that finishes loading during the drag from autoplaying,
     * because onFinalImageSet checks it.
     */
    private void pauseAnimation() {
        if (isVisibleToUser) {
            isVisibleToUser = false;
            if (isImageLoaded && imageInfo != null && ImageSaver.isGif(imageInfo.getOriginUrl())) {
                stopAnimation();
            }
        }
    }

    /**
     * Rewinds to frame 0 before stopping, so the next start plays the GIF from its beginning. The
     * animatable is cast to AnimatedDrawable2.
     */
    public void stopAnimation() {
        if (imageView.getController() != null) {
            final AnimatedDrawable2 drawable = (AnimatedDrawable2) imageView.getController().getAnimatable();
            if (drawable != null && drawable.isRunning()) {
                drawable.jumpToFrame(0);
                drawable.stop();
            }
        }
    }

    /**
     * Wraps the current animation backend in a GifLoopDrawable with argument 0 before starting, in
     * the same way onFinalImageSet does.
     */
    public void startAnimation() {
        if (imageView.getController() != null) {
            final AnimatedDrawable2 drawable = (AnimatedDrawable2) imageView.getController().getAnimatable();
            drawable.setAnimationBackend(new GifLoopDrawable(drawable.getAnimationBackend(), 0));
            drawable.start();
        }
    }

    /**
     * There are two paths. While loadPending is set and the thumbnail is already in the disk
     * cache, only the thumbnail is shown and the flag stays set. Otherwise the flag is cleared and
     * either the original loads at once (when shouldSkipDownload says so) or the thumbnail loads,
     * and the origin label with the size is shown only in that second case.
     */
    public void loadImage() {
        if (loadPending && !TextUtils.isEmpty(imageInfo.getThumbnailUrl())
                && ImageRequestBuilder2.getImagePipeline().isInDiskCacheSync(Uri.parse(imageInfo.getThumbnailUrl()))) {
            loadUrl(imageInfo.getThumbnailUrl());
        } else {
            loadPending = false;
            boolean skipOrigin = ImageSaver.shouldSkipDownload(imageInfo);
            if (skipOrigin) {
                loadOrigin(false);
            } else {
                loadUrl(imageInfo.getThumbnailUrl());
            }
            updateOriginText(!skipOrigin, imageInfo.getSize());
        }
    }

    /**
     * Drives the loading spinner and the retry view from controller events. On the final image it
     * starts the GIF if the page is visible, or rewinds and stops it otherwise, because the
     * visibility may have changed since autoplay was chosen.
     */
    class ImageLoadListener extends BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> {
        @Override
        public void onSubmit(String id, Object callerContext) {
            showLoading();
        }

        @Override
        public void onFinalImageSet(String id, @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo, @Nullable Animatable anim) {
            hideLoading();
            // anim is non-null only for animated images.
            if (anim != null) {
                if (isVisibleToUser) {
                    final AnimatedDrawable2 drawable = (AnimatedDrawable2) anim;
                    drawable.setAnimationBackend(new GifLoopDrawable(drawable.getAnimationBackend(), 0));
                    drawable.start();
                } else {
                    final AnimatedDrawable2 drawable = (AnimatedDrawable2) anim;
                    if (anim.isRunning()) {
                        drawable.jumpToFrame(0);
                        drawable.stop();
                    }
                }
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            hideLoading();
            showRetry();
        }
    }

    public void loadOrigin(boolean needAnimation) {
        if(ImageSaver.isGif(imageInfo.getOriginUrl())) {
            loadUrl(imageInfo.getOriginUrl());
        } else if (imageInfo.getOriginUrl().startsWith("file://")) {
            try {
                // A malformed URI, or one that File cannot accept, throws here and shows the retry
                // view instead.
                final File file = new File(URI.create(imageInfo.getOriginUrl()));
                DecodeExecutor.cachedExecutor().execute(() -> {
                    loadFromFile(file, needAnimation);
                });
            } catch (Exception e) {
                showRetry();
            }
        } else {
            ImageRequest request = ImageRequest.fromUri(imageInfo.getOriginUrl());
            showLoading();
            // Resets the label to "0%" before the first progress callback.
            updateProgress(0);
            ImageRequestBuilder2.getImagePipeline().prefetchToDiskCache(request, null).subscribe(new BaseDataSubscriber<Void>() {
                @Override
                public void onNewResultImpl(DataSource<Void> dataSource) {
                    // Polls up to 100 times at 10 ms, about one second in all, on the executor
                    // thread. If the file is still missing after that, it falls back to a
                    // controller load of the original URL.
                    File cacheFile = ImageLoader.getInstance().getFileForUrl(imageInfo.getOriginUrl());
                    int trial = 0;
                    // The cached file may show up shortly after the prefetch reports success.
                    while (trial < 100 && cacheFile == null) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                        cacheFile = ImageLoader.getInstance().getFileForUrl(imageInfo.getOriginUrl());
                        trial++;
                    }

                    if (cacheFile != null) {
                        loadFromFile(cacheFile, needAnimation);
                    } else {
                        imageView.post(() -> loadUrl(imageInfo.getOriginUrl()));
                    }
                    // Both branches end by hiding the spinner and marking the label completed.
                    hideLoading();
                    markLoadComplete();
                }

                @Override
                public void onFailureImpl(DataSource<Void> dataSource) {
                    // showRetry and hideLoading both post to their views, so running them from the
                    // IO executor still updates the UI on the main thread.
                    DecodeExecutor.ioExecutor().execute(() -> {
                        showRetry();
                        hideLoading();
                    });
                }

                @Override
                public void onProgressUpdate(DataSource<Void> dataSource) {
                    // Progress runs from 0 to 1 and is shown as a whole percentage.
                    updateProgress(dataSource.getProgress());
                }
            }, DecodeExecutor.cachedExecutor());
        }
    }

    /**
     * Runs on a background thread. GIF files go back to the controller path with autoplay on.
     * Other files become a LargeImageDrawable sized to the view's drawing rectangle, which is read
     * on the main thread and awaited here.
     */
    private void loadFromFile(File file, boolean needAnimation) {
        try {
            String type = ImageFileUtils.getImageType(file);
            if (type.equalsIgnoreCase("gif")) {
                imageView.post(() -> loadWithController("file://" + file.getAbsolutePath(), true));
            } else {
                FutureTask<Rect> rectTask = new FutureTask<>(() -> {
                    Rect r = new Rect();
                    imageView.getDrawingRect(r);
                    return r;
                });
                // The main looper runs the task even when the view is not attached.
                new Handler(Looper.getMainLooper()).post(rectTask);
                // Blocks this worker until the main thread has run the task, so this method must
                // not be called from the main thread itself, or it waits forever.
                Rect rect = rectTask.get();
                // A bitmap cached for the thumbnail URL serves as the low-resolution preview;
                // without one, the drawable loads its own thumbnail.
                Bitmap cachedBitmap = ImageFileUtils.getCachedBitmap(imageInfo.getThumbnailUrl());
                // The matrix supplier lets the drawable ask for the current image matrix whenever
                // it needs it, instead of a fixed snapshot.
                final LargeImageDrawable drawable = new LargeImageDrawable(file, rect, () -> imageView.getCurrentImageMatrix(null), cachedBitmap);
                if (cachedBitmap == null) {
                    drawable.loadThumbnail();
                }
                imageView.post(() -> {
                    boolean isTall = ImageSaver.isTall(imageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    imageView.setTallImage(isTall, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // For tall images, the controller is dropped so that it cannot replace the
                    // drawable, and the outer matrix is fitted. The fit is animated over 300 ms
                    // when requested (after a label tap) and applied at once otherwise.
                    if (isTall) {
                        if (imageView.getController() != null) {
                            imageView.setController(null);
                        }
                        if (needAnimation) {
                            imageView.animateOuterMatrix(ImageSaver.createFitMatrix(imageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), 300);
                        } else {
                            imageView.setOuterMatrix(ImageSaver.createFitMatrix(imageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                        }
                    }
                    imageView.getHierarchy().setImage(drawable, 1f, true);
                });
            }
        } catch (Exception e) {
            // Failures in type detection, in the wait for the rectangle or in building the
            // drawable all end up showing the retry view.
            showRetry();
        }
    }

    private void loadUrl(String url) {
        // Autoplay is requested only for GIF URLs on a page that is currently visible.
        loadWithController(url, ImageSaver.isGif(url) && isVisibleToUser);
    }

    /**
     * Posted so that it runs on the main thread; it returns early once the fragment has no
     * context. The tall-image check uses the dimensions from imageInfo, not those of the decoded
     * image. The old controller is passed to the builder for reuse. isImageLoaded is set when the
     * request is submitted, before any animatable exists, which is why updatePlayState also checks
     * for one.
     */
    private void loadWithController(String url, boolean autoPlay) {
        imageView.post(() -> {
            if (getContext() == null) {
                return;
            }
            boolean isTall = ImageSaver.isTall(imageView, imageInfo.getWidth(), imageInfo.getHeight());
            imageView.setTallImage(isTall, imageInfo.getWidth(), imageInfo.getHeight());
            if (isTall) {
                Matrix matrix = ImageSaver.createFitMatrix(imageView, imageInfo.getWidth(), imageInfo.getHeight());
                imageView.setOuterMatrix(matrix);
            }
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            imageView.setHierarchy(hierarchy);
            ImageRequest request = ImageRequest.fromUri(url);
            AbstractDraweeController controller = ImageRequestBuilder2.newDraweeControllerBuilder()
                    .setLowResImageRequest((ImageRequest) null)
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(autoPlay)
                    .setControllerListener(new ImageLoadListener())
                    .build();
            imageView.setController(controller);
            isImageLoaded = true;
        });
    }

    /**
     * Returns null when the view is missing or the image dimensions are not positive. Otherwise
     * the start matrix maps the centre-crop rectangle computed from the source onto the source
     * full rectangle. The end matrix maps it onto the final rectangle, which gives the identity
     * unless the image is tall. The clip grows from the cropped source to the whole view while the
     * background alpha rises from 0 to 255, all over the same duration.
     */
    public Animator buildEnterAnimator(long duration) {
        boolean validSize = imageView != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0;
        if (validSize) {
            RectF base = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            RectF originFull = ImageFileUtils.getCenterCropRect(base, originRectFull);
            RectF finalRect;
            if (ImageSaver.isTall(imageView, imageInfo.getWidth(), imageInfo.getHeight())) {
                finalRect = ImageSaver.getScaledRect(imageView, imageInfo.getWidth(), imageInfo.getHeight());
            } else {
                finalRect = originFull;
            }
            Matrix matrix = new Matrix();
            matrix.setRectToRect(originFull, originRectFull, Matrix.ScaleToFit.CENTER);
            imageView.setOuterMatrix(matrix);

            matrix = new Matrix();
            matrix.setRectToRect(originFull, finalRect, Matrix.ScaleToFit.CENTER);
            Animator animator0 = imageView.createOuterMatrixAnimator(matrix, duration);

            Animator animator1 = imageView.createClipAnimator(originRectCropped, new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), duration);

            ObjectAnimator animator2 = ObjectAnimator.ofInt(backgroundDrawable, "alpha", 0, 255).setDuration(duration);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator0, animator1, animator2);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flag is cleared first so that loadImage takes the full path instead of
                    // only the cached thumbnail; nothing loads if the fragment was detached
                    // meanwhile.
                    if (loadPending) {
                        loadPending = false;
                        if (!LightBrowserImageFragment.this.isDetached()) {
                            loadImage();
                        }
                    }
                }
            });
            return set;
        } else {
            return null;
        }
    }

    /**
     * Acts only when hasOriginRects is false, and both fields then point at the same RectF.
     */
    public void prepareRects(boolean isToBottom) {
        // Without origin rects, exit towards a thin strip at the top or bottom edge.
        if (!hasOriginRects()) {
            // The strip covers the middle tenth of the view width (45% to 55%), and its height is
            // that width scaled by the image aspect ratio. For example, a view 1080 wide and a
            // 1000x2000 image give 1080 * 0.1 * 2000 / 1000 = 216 px, so the strip is 108 by 216.
            float height = imageView.getWidth() * .1f * imageInfo.getHeight() / imageInfo.getWidth();
            if (isToBottom) {
                originRectFull = originRectCropped = new RectF(imageView.getWidth() * 0.45f, imageView.getHeight(),
                        imageView.getWidth() * 0.55f, height + imageView.getHeight());
            } else {
                originRectFull = originRectCropped = new RectF(imageView.getWidth() * 0.45f, -height,
                        imageView.getWidth() * 0.55f, 0);
            }
        }
    }

    /**
     * Returns an empty set when the sizes are invalid, so callers can still start it. Otherwise it
     * animates the matrix back onto the source full rectangle, the clip from the currently visible
     * part of the image down to the cropped source, and the background alpha from its current
     * value to 0.
     */
    public Animator buildExitAnimator(long duration) {
        boolean validSize = imageView != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0;
        if (validSize) {
            prepareRects(true);
            RectF base = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            RectF originFull = ImageFileUtils.getCenterCropRect(base, originRectFull);

            Matrix matrix = new Matrix();
            matrix.setRectToRect(originFull, originRectFull, Matrix.ScaleToFit.CENTER);
            Animator animator0 = imageView.createOuterMatrixAnimator(matrix, duration);

            // The image's current area is the centre-crop rectangle mapped by the current matrix.
            // It is intersected with the view's on-screen bounds so that the clip starts from what
            // is actually visible, and it is used whole if the two do not overlap.
            RectF initialRect = new RectF();
            matrix = imageView.getCurrentImageMatrix(null);
            matrix.mapRect(initialRect, originFull);
            int[] location = new int[2];
            imageView.getLocationOnScreen(location);
            RectF visibleInitialRect = new RectF(location[0], location[1], location[0] + imageView.getWidth(), location[1] + imageView.getHeight());
            if (!visibleInitialRect.intersect(initialRect)) {
                visibleInitialRect = initialRect;
            }
            Animator animator1 = imageView.createClipAnimator(visibleInitialRect, originRectCropped, duration);

            ObjectAnimator animator2 = ObjectAnimator.ofInt(backgroundDrawable, "alpha", backgroundDrawable.getAlpha(), 0).setDuration(duration);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator0, animator1, animator2);
            return set;
        } else {
            return new AnimatorSet();
        }
    }


    /**
     * Rectangles count as missing when either is null or has a zero or negative width or height.
     */
    public boolean hasOriginRects() {
        return originRectCropped != null && originRectFull != null
                && originRectCropped.width() > 0 && originRectCropped.height() > 0
                && originRectFull.width() > 0 && originRectFull.height() > 0;
    }

    /**
     * Created on the first long press and reused after that.
     */
    ImageActionMenu longClickMenu;

    @Override
    public boolean onLongClick(View v) {
        // Returns false even after the menu is shown, and a show event is reported on every long
        // press.
        if (getActivity() == null) return false;
        if (longClickMenu == null) {
            longClickMenu = new ImageActionMenu(getActivity(), imageInfo);
            longClickMenu.setListener(new ImageActionMenu.ImageActionListener() {
                @Override
                public void onSave() {
                    saveImage();
                }

                @Override
                public void onAddEmoji() {
                    boolean isSignIn = BiliAccount.getInstance(getActivity()).isLoggedIn();
                    if (!isSignIn) {
                        // Request code 101 brings the login result back to onActivityResult, which
                        // then retries saveEmoji.
                        AccountLoginHelper.startLoginFromFragment(LightBrowserImageFragment.this, 101);
                    } else {
                        saveEmoji();
                    }
                }

                @Override
                public void onEdit() {
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                            .eventId("dt_picmenu_pic_edit_click")
                            .followingCard(followingCard)
                            .build());
                    // The editor opens on a cached copy of the image URL under request code 102,
                    // whose result goes to the publish screen.
                    ImageEditorLauncher.fetchCachedImage(getActivity(), imageInfo.getUrl(),
                            new ImageEditorLauncher.ImageFetchCallback() {
                                @Override
                                public void onSuccess(File file) {
                                    if (getActivity() == null) return;
                                    try {
                                        ImageEditorLauncher.startImageEditorWithUri(LightBrowserImageFragment.this,
                                                Uri.fromFile(file), 102, "mini_browser");
                                    } catch (IOException e) {
                                        ErrorReporter2.report(e);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    ToastHelper.show(getApplicationContext(), AppResources8.StringRes2.following_loading_failed, Toast.LENGTH_SHORT);
                                }
                            });
                }
            });
        }
        FollowDynamicEvent followDynamicEvent = FollowDynamicEvent.Builder.eventId("dt_picmenu_qrcode_show")
                .args(String.valueOf(3))
                .msg(imageInfo.getUrl())
                .build();
        FollowingTraceReporter.reportDynamicEvent(followDynamicEvent);
        longClickMenu.show(v);
        return false;
    }

    private void saveEmoji() {
        // Reports the sticker event with argument 1 when the callback's flag is true and 0
        // otherwise.
        StickerManager.insertSticker(getActivity(), imageInfo.getUrl(), bool -> {
            TraceTitleUtil.fillTraceTitle(followingCard);
            FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder.eventId("dt_picmenu_save_emoji_click")
                            .followingCard(followingCard)
                            .args(bool ? String.valueOf(1) : String.valueOf(0))
                            .build()
            );
        }, false);
    }

    @CallSuper
    protected void saveImage() {
        // If the permission task is cancelled or faulted, a denial toast is shown; otherwise the
        // image URL is saved. The continuation runs on the UI thread.
        PermissionHelper.requestStoragePermission(getActivity())
                .continueWith(result -> {
                    if (result.isCancelled() || result.isFaulted()) {
                        ToastHelper.showLong(getActivity(), AppResources8.StringRes2.msg_save_img_sdcard_permission_denied);
                    } else {
                        ImageSaver imageSaver = new ImageSaver(getContext());
                        imageSaver.saveImage(imageInfo.getUrl());
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Ignored once the load is marked complete. It posts so that the prefetch executor can call
     * it; for example, 0.427 shows "42%".
     */
    private void updateProgress(float f) {
        if (!progressCompleted) {
            originView.post(() -> originView.setText(String.format(Locale.getDefault(), "%d%%", ((int) (f * 100)))));
        }
    }

    /**
     * Once markLoadComplete sets this, it stays set, so this fragment's label no longer shows
     * progress.
     */
    private boolean progressCompleted;

    /**
     * Activity.isDestroyed needs API 17, so older versions check only the added and finishing
     * states.
     */
    private boolean isActivityGone() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !isAdded() || activity.isDestroyed() || activity.isFinishing();
            } else {
                return !isAdded() || activity.isFinishing();
            }
        }
    }

    /**
     * Runs at most once while the activity is alive. It shows the completed text, then hides the
     * label after 500 ms.
     */
    private void markLoadComplete() {
        if (!isActivityGone() && !progressCompleted) {
            progressCompleted = true;
            originView.post(() -> originView.setText(AppResources8.StringRes2.completed));
            originView.postDelayed(() -> originView.setVisibility(View.INVISIBLE), 500);
        }
    }

    /**
     * With show false the label is hidden but keeps its text; nothing happens once the activity is
     * gone.
     */
    public void updateOriginText(boolean show, int size) {
        if (!isActivityGone()) {
            if (show) {
                originView.setText(getResources().getString(AppResources8.StringRes2.view_origin_image, formatSize(size)));
                originView.setVisibility(View.VISIBLE);
                originView.setEnabled(true);
            } else {
                originView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Below 1 MiB the size is shown in whole KiB, truncated; from 1 MiB up it is shown in MiB with
     * one decimal place in the default locale. For example, 524288 gives "512K" and 3145728 gives
     * "3.0M".
     */
    private String formatSize(int bytes) {
        return bytes < (1 << 20)
                ? String.format(Locale.getDefault(), "%dK", bytes / 1024)
                : String.format(Locale.getDefault(), "%.1fM", (bytes * 1.0f / (1 << 20)));
    }

    /**
     * The combined playback flag, also forced on or off by resumeAnimation and pauseAnimation
     * during drags.
     */
    private boolean isVisibleToUser = false;
    private boolean isSelected = false;
    private boolean isUserVisible = false;
    private boolean isImageLoaded = false;

    /**
     * Posts to the view so that callers on executor threads can use it; the Lottie animation loops
     * for as long as the spinner is shown.
     */
    private void showLoading() {
        loadingView.post(() -> {
            loadingView.setVisibility(View.VISIBLE);
            liveAnimation.playAnimation();
            liveAnimation.setRepeatCount(ValueAnimator.INFINITE);
        });
    }

    private void hideLoading() {
        loadingView.post(() -> {
            loadingView.setVisibility(View.GONE);
            liveAnimation.cancelAnimation();
        });
    }

    private void showRetry() {
        retryView.post(() -> {
            retryView.setVisibility(View.VISIBLE);
        });
    }

    private FollowingCard followingCard;
    ViewFadeSlider dragAnimHelper;

    /**
     * Results are handled only on RESULT_OK. Code 102 forwards the edited images to the publish
     * activity, and code 101 retries saveEmoji if the login succeeded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 102 && getActivity() != null) {
                Intent intent = ImageEditorLauncher.withEditedImages(data);
                intent.setClass(getActivity(), FollowingPublishActivity.class);
                startActivity(intent);
            }
            if (requestCode == 101 && BiliAccount.getInstance(getActivity()).isLoggedIn()) {
                saveEmoji();
            }
        }
    }
}
