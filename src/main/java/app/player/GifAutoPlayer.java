/*
 * Plays the animated images of an ItemPlaylist one at a time inside each item's SingleGifView.
 * setPlaylist() has to come before play(). play() either restarts an animation the view has
 * already loaded or builds a Fresco controller, whose listener starts the animation once the image
 * arrives. When the animation starts, a delayed step is posted for one loop duration. When that
 * step runs, it plays the item at currentItem.itemHeight + 1 if the player isn't paused and
 * autoplay is enabled in AutoPlaySettings; otherwise it calls reset(). Images with two frames or
 * fewer, and failed loads, are skipped through scheduleRetry(). currentItem, playlist, paused,
 * retryCount and the handler are shared by all of these paths, and release() clears them.
 */
package app.player;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.helper.PictureUrls;
import com.bilibili.bplus.followingcard.widget.SingleGifView;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class GifAutoPlayer {
    private static GifAutoPlayer instance;
    private com.bilibili.bplus.followingcard.api.entity.GifCardInfo currentItem;
    private ItemPlaylist playlist;
    /**
     * Number of items skipped in a row; any animation that starts successfully sets it back to 0.
     */
    private int retryCount = 0;
    private boolean paused = false;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance(), and every
     * delayed step runs on that thread.
     */
    private Handler handler = new Handler();
    private AnimationListener animationListener = new BaseAnimationListener() {
        @Override
        public void onAnimationStart(AnimatedDrawable2 drawable) {
            // The flag text is hidden while the animation runs and restored when the delayed step
            // fires or reset() runs.
            SingleGifView gifView = getGifView();
            if (gifView != null) {
                gifView.setFlagText(null);
            }
            // After one loop, move on to the next item of the playlist
            handler.postDelayed(() -> {
                if (playlist == null || currentItem == null) {
                    return;
                }
                SingleGifView gifView1 = getGifView();
                if (gifView1 != null) {
                    gifView1.setFlagText(gifView1.getContext().getString(R.string.following_dongtu));
                }
                if (!paused) {
                    // The next position is currentItem.itemHeight + 1, as in scheduleRetry() and
                    // playNext().
                    com.bilibili.bplus.followingcard.api.entity.GifCardInfo next = playlist.getItemAt(currentItem.itemHeight + 1);
                    if (next != null && AutoPlaySettings.getInstance().isAutoPlayEnabled()) {
                        play(next);
                    } else {
                        reset();
                    }
                } else {
                    reset();
                }
            }, drawable.getLoopDurationMs());
        }
    };

    private GifAutoPlayer() {
    }

    public static GifAutoPlayer getInstance() {
        if (instance == null) {
            synchronized (GifAutoPlayer.class) {;
                if (instance == null) instance = new GifAutoPlayer();
            }
        }
        return instance;
    }

    public void setPlaylist(ItemPlaylist playlist) {
        this.playlist = playlist;
        retryCount = 0;
    }

    public void play(com.bilibili.bplus.followingcard.api.entity.GifCardInfo item) {
        if (playlist == null || item == null) return;
        // Stops the previous animation and cancels its pending step before currentItem is
        // replaced, because reset() works on the current item's view.
        reset();
        if (currentItem != null)
            currentItem.gifView.loadingProgress.setVisibility(View.INVISIBLE);
        currentItem = item;
        // An image the view has already loaded is reused instead of being requested again; if no
        // animatable is ready yet, the code falls through to a fresh load.
        if (getImageView() != null && getImageView().getController() != null) {
            AnimatedDrawable2 animatable = (AnimatedDrawable2) getImageView().getController().getAnimatable();
            // Animations with at most two frames are skipped
            if (animatable != null && animatable.getFrameCount() > 2) {
                animatable.setAnimationListener(animationListener);
                animatable.start();
                retryCount = 0;
                return;
            }
            // The loaded image is too short to animate, so playback skips ahead instead of loading
            // it again.
            if (animatable != null) {
                scheduleRetry();
                return;
            }
        }

        // The low-res request forces a static decode of the preview frame, so a still picture
        // shows while the full animated image loads.
        ImageDecodeOptions options = ImageDecodeOptions.newBuilder()
                .setDecodePreviewFrame(true)
                .setForceStaticImage(true).build();
        ImageRequest backupRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(PictureUrls.buildSmallThumbUrl(item.spanCount, item.itemWidth, item.text)))
                .setImageDecodeOptions(options)
                .build();
        // The sized URL and ResizeOptions are both built from item.spanCount and item.itemWidth;
        // the URL also uses item.text and item.autoPlay.
        ImageRequest mainRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(PictureUrls.toSizedGifUrl(item.spanCount, item.itemWidth, item.text, item.autoPlay)))
                .setResizeOptions(new ResizeOptions(item.spanCount, item.itemWidth))
                .build();
        AbstractDraweeController backController = ImageRequestBuilder2.newDraweeControllerBuilder()
                .setImageRequest(mainRequest)
                .setLowResImageRequest(backupRequest)
                .setControllerListener(controllerListener)
                .build();
        if (getImageView() != null) {
            getImageView().setController(backController);
            // The progress view stays visible until onFinalImageSet or onFailure hides it.
            currentItem.gifView.loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleRetry() {
        // Retries are capped: with retryCount at 9 the call still goes through and raises it to
        // 10, and the next call stops. So at most ten items are skipped in a row until an
        // animation starts.
        if (retryCount > 9 || paused || playlist == null || currentItem == null) {
            return;
        }
        com.bilibili.bplus.followingcard.api.entity.GifCardInfo next = playlist.getItemAt(currentItem.itemHeight + 1);
        // At the end of the playlist, nothing more is scheduled and the current item stays as it
        // is.
        if (next != null) {
            retryCount++;
            play(next);
        }
    }

    public void playNext() {
        com.bilibili.bplus.followingcard.api.entity.GifCardInfo next = playlist.getItemAt(currentItem.itemHeight + 1);
        if (next != null) play(next);
    }

    public void reset() {
        // A null token removes every pending callback, including the delayed move to the next
        // item.
        handler.removeCallbacksAndMessages(null);
        if (getImageView() != null) {
            if (getImageView().getController() != null) {
                AnimatedDrawable2 animatable = (AnimatedDrawable2) getImageView().getController().getAnimatable();
                // The listener is detached before stopping, so a later start of the drawable can't
                // post another step. The drawable is also rewound to frame 0 so the view shows the
                // first frame.
                if (animatable != null && animatable.isRunning()) {
                    animatable.setAnimationListener((AnimationListener) null);
                    animatable.jumpToFrame(0);
                    animatable.stop();
                } else {
                    AbstractDraweeController backController =
                            (AbstractDraweeController) getImageView().getController();
                    // For an image that is not running, such as one still loading, the controller
                    // listener is removed so the finished load can't start an animation after
                    // reset().
                    backController.removeControllerListener(controllerListener);
                }
                if (getGifView() != null)
                    getGifView().setFlagText(getGifView().getContext().getString(R.string.following_dongtu));
            }
        }
    }

    public void release() {
        reset();
        currentItem = null;
        playlist = null;
    }

    public boolean isAnimating() {
        if (getImageView() != null && getImageView().getController() != null) {
            Animatable animatable = getImageView().getController().getAnimatable();
            return animatable != null && animatable.isRunning();
        }
        return false;
    }

    public boolean isCurrentItem(long cardId, int itemHeight) {
        // The layoutType of the current item is compared with the itemHeight argument.
        return currentItem != null && currentItem.cardId == cardId && currentItem.layoutType == itemHeight;
    }

    public boolean isCurrentId(long cardId) {
        return currentItem != null && currentItem.cardId == cardId;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private final ControllerListener<ImageInfo> controllerListener
            = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            // Static images (anim null) don't start a sequence, and a load that finishes after
            // release() is ignored.
            if (anim == null || currentItem == null) return;
            currentItem.gifView.loadingProgress.setVisibility(View.INVISIBLE);
            AnimatedDrawable2 animatable = (AnimatedDrawable2) anim;
            if (animatable.getFrameCount() <= 2) {
                scheduleRetry();
                return;
            }
            // Wraps the existing backend so that it reports a loop count of 0, while frames and
            // timing still come from the wrapped backend.
            AnimationBackendDelegate drawable = new GifLoopDrawable(animatable.getAnimationBackend(), 0);
            animatable.setAnimationBackend(drawable);
            animatable.setAnimationListener(animationListener);
            animatable.start();
            retryCount = 0;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // While paused or after release(), a failed load leaves the progress view and the
            // sequence as they are.
            if (paused || playlist == null || currentItem == null) {
                return;
            }
            currentItem.gifView.loadingProgress.setVisibility(View.INVISIBLE);
            scheduleRetry();
        }
    };

    private SimpleDraweeView getImageView() {
        return currentItem != null && currentItem.gifView != null
                ? currentItem.gifView.getImageView() : null;
    }

    public SingleGifView getGifView() {
        return currentItem != null && currentItem.gifView != null
                ? currentItem.gifView : null;
    }
}
