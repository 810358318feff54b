/*
 * Queues and plays SVGA gift animations one at a time. onReceiveGift looks up the gift's config on
 * the handler, loads its SVGA file through CacheHelper and enqueues one entry per counted gift;
 * when the player is idle, it hands the loaded drawable to the AnimationCallback. The view playing
 * the drawable must call the listener from getAnimationEndListener when each animation ends. That
 * call drops the head of the queue and loads the next entry by gift id. The queue, isAnimating and
 * paused are shared between these posted tasks and the load callbacks.
 */
package app.player;

import android.os.Handler;

import com.bilibili.norraria.live.beans.NorraRiaGiftConfig;
import com.bilibili.norraria.live.interaction.GuardUtilsKt;
import com.bilibili.bilibililive.ui.livestreaming.gift.cache.CacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

/**
 * 礼物展示，播放逻辑模块（调用-CacheHelper， 回调-AnimationCallback）
 */
public class GiftAnimationPlayer {
    private Handler handler;
    private AnimationCallback callback;
    /**
     * Gift ids awaiting playback; the head is the entry currently playing, so it is removed only
     * when that animation ends.
     */
    private List<Long> animationQueue = new ArrayList<>(); //动画组
    private AnimationEndListener animationEndListener;
    private boolean isAnimating = false; //是否正在播放动画
    private boolean paused; //是否暂停
    private boolean verticalMode; //是否是竖版动画

    public GiftAnimationPlayer(AnimationCallback callback, boolean verticalMode) {
        this.animationEndListener = new AnimationEndListener() { //这里直接播放下一个
            @Override
            public void onAnimationEnded() {
                onAnimationFinished();
            }
        };
        this.callback = callback;
        this.verticalMode = verticalMode;
        handler = HandlerFactory.getHandler(0);
    }

    public void setVerticalMode(boolean verticalMode) {
        this.verticalMode = verticalMode;
    }

    /**
     * Drops the finished head and continues with the next id, or marks the player idle when
     * nothing is left. Example: a queue of three copies of one id plays the first, then shrinks to
     * 2, 1 and 0 after each end, and isAnimating turns false at 0.
     */
    private void onAnimationFinished() {
        BLog.d("LiveGiftAnimationPlay", "is need show next animation, mAnimationList = " + animationQueue.size());
        if (animationQueue.size() == 0) {
            isAnimating = false;
        } else if (animationQueue.size() > 0) {
            animationQueue.remove(0);
            BLog.d("LiveGiftAnimationPlay", "remove list " + animationQueue.size());
            if (!animationQueue.isEmpty()) {
                showNextAnimation();
            } else {
                isAnimating = false;
            }
        }
    }

    /*
      * 延时20ms后加载队首礼物的动画
      */
    private void showNextAnimation() {
        if (animationQueue.size() > 0) {
            isAnimating = true;
            if (callback != null) {
                // The config is looked up 20 ms later from the current head. A config whose
                // mEffect is not 2, a load error, a thrown exception or a pause during loading
                // each skip straight to the next entry through onAnimationFinished.
                handler.postDelayed(() -> {
                    try {
                        NorraRiaGiftConfig giftConfig = GuardUtilsKt.getGuardStyle().getGiftConfig(animationQueue.get(0));
                        BLog.d("LiveGiftAnimationPlay", "showNextAnimation  giftConfig " + giftConfig.toString());
                        if (giftConfig != null && giftConfig.mEffect == 2) {
                            CacheHelper.getInstance3().loadVideo(getSvgaUrl(giftConfig), new CacheHelper.ParseCallback() {
                                @Override
                                public void onSuccess(@NotNull com.opensource.svgaplayer.SVGADrawable svgaItem) {
                                    if (paused) {
                                        onAnimationFinished();
                                    } else {
                                        callback.onSvgaLoaded(svgaItem);
                                    }
                                }
                                @Override
                                public void onError() {
                                    onAnimationFinished();
                                }
                            });
                        } else {
                            onAnimationFinished();
                        }
                    } catch (Exception unused) {
                        onAnimationFinished();
                    }
                }, 20);
            }
        } else {
            isAnimating = false;
        }
    }

    public AnimationEndListener getAnimationEndListener() {
        return animationEndListener;
    }

    public void onReceiveGift(final GiftChatMessage chatMessage) {
        // Gifts arriving while paused are dropped rather than queued.
        if (chatMessage == null || paused) return;
        handler.post(() -> {
            try {
                NorraRiaGiftConfig giftConfig = GuardUtilsKt.getGuardStyle().getGiftConfig(chatMessage.getIconId());
                BLog.d("LiveGiftAnimationPlay", "onReceiveSendGift giftConfig " + giftConfig.toString());
                if (giftConfig != null && giftConfig.mEffect == 2) {
                    CacheHelper.getInstance3().loadVideo(getSvgaUrl(giftConfig), new CacheHelper.ParseCallback() {
                        @Override
                        public void onSuccess(@NotNull com.opensource.svgaplayer.SVGADrawable svgaItem) {
                            // The pause is checked again because loading completes asynchronously
                            // and the player may have been paused in the meantime.
                            if (!paused) enqueueAnimation(svgaItem, chatMessage);
                        }
                        @Override
                        public void onError() {}
                    });
                }
            } catch (Exception e) {
                BLog.e(e.getMessage());
            }
        });
    }

    /*
     * 按礼物数量入队，未在播放时延时20ms开始播放
     */
    private void enqueueAnimation(com.opensource.svgaplayer.SVGADrawable svgaItem, GiftChatMessage giftData) {
        // Adds the icon id once per counted gift, so a combo of 5 adds five entries that play back
        // to back.
        for (int i = 1; i <= giftData.getCount(); i++) {
            animationQueue.add(giftData.getIconId());
        }
        BLog.d("LiveGiftAnimationPlay", "gift id list = " + animationQueue.size() + " isAnimating = " + isAnimating);
        // Only an idle player starts playback with the drawable just loaded; otherwise the new
        // entries wait until the running chain reaches them, and are then reloaded by id in
        // showNextAnimation.
        if (!isAnimating && callback != null) {
            isAnimating = true;
            handler.postDelayed(() -> {
                BLog.d("LiveGiftAnimationPlay", "show animation");
                callback.onSvgaLoaded(svgaItem);
            }, 20);
        }
    }

    public String getSvgaUrl(NorraRiaGiftConfig giftConfig) {
        // Chooses the vertical or landscape SVGA URL by the current mode, so setVerticalMode
        // affects only loads started after it.
        return verticalMode ? giftConfig.mSvgaVertical : giftConfig.mSvgaLand;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Pausing discards every queued entry and tells the callback that animation is complete.
        if (paused) {
            animationQueue.clear();
            if (callback != null) callback.onAnimationCompleted();
        }
    }

    public interface AnimationEndListener {
        void onAnimationEnded();
    }

    public interface AnimationCallback {
        void onAnimationCompleted();

        void onSvgaLoaded(com.opensource.svgaplayer.SVGADrawable svgaItem);
    }
}
