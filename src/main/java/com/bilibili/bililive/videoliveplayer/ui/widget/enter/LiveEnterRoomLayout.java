/*
 * Shows room-entry effects one at a time as a banner that slides in with an optional avatar and a
 * clickable name, stays for the effect's effectiveTime seconds, then slides out. addEffect queues
 * an effect, and processQueue picks currentEffect from the queue by isMe and priority. tryShow
 * then either sends out the effect now on screen or loads the chosen effect's background image.
 * The image fetch races a 2 second fallback that shows the default background, and the suspended
 * flag lets only the first of the two show. The end of the exit animation calls processQueue
 * again, which drives the next effect.
 */
package com.bilibili.bililive.videoliveplayer.ui.widget.enter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.BoundedExecutor;
import app.player.HandlerFactory;
import app.player.ImageRequestBuilder2;
import com.facebook.imagepipeline.image.CloseableImage;
import app.player.LiveLog;
import app.ResourceIds2;
import app.player.TextFormatter;

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveEntryEffect;
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils;
import app.player.ScreenUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.CircleImageView;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.LinkedBlockingDeque;

import tv.danmaku.android.log.BLog;

/**
 * 入场特效
 */

public class LiveEnterRoomLayout extends RelativeLayout {


    /**
     * Pixel sizes shared by all instances and recomputed by each constructor: the base margin, the
     * background request size and the content margins.
     */
    private static int baseMargin;
    private static int bgHeight;
    private static int bgWidth;
    private LinearLayout root;
    private RelativeLayout avatarLayout;
    private CircleImageView avatarView;
    private SimpleDraweeView frameView;
    private TextView contentView;
    private BitmapDrawable backgroundDrawable;
    private AnimationSet enterAnimation;
    private AnimationSet exitAnimation;
    /**
     * Pending effects; addFirst returns an effect that was picked but not yet shown to the head.
     */
    private LinkedBlockingDeque<BiliLiveEntryEffect> effectQueue;
    @Nullable
    private BiliLiveEntryEffect currentEffect;
    /**
     * True from the start of the enter animation until the exit animation ends or reset runs;
     * tryShow uses it to choose between exiting and loading.
     */
    private boolean showing;
    /**
     * Uid of the effect last picked for showing; both the avatar click and the name span report
     * it.
     */
    private long currentUid;

    /**
     * Set false when a background load starts and true once one of the show paths runs; volatile
     * because the image callbacks read it from the subscriber's executor.
     */
    private volatile boolean suspended = false;
    private OnUserCardClickListener userCardClickListener = null;
    private BorderBitmapFactory borderTaskFactory = null;

    /**
     * Posted to run effectiveTime seconds after the enter animation starts.
     */
    private Runnable hideRunnable = () -> startExitAnimation();
    /**
     * Fallback that shows the default background when the image is slow, fails or isn't a bitmap.
     */
    private Runnable showRunnable = () -> showLayout();
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userCardClickListener != null) {
                userCardClickListener.onUserCardClick(currentUid, "sailor");
            }
        }
    };

    /**
     * Makes the highlighted part of the content text open the user card, drawn without an
     * underline.
     */
    private ClickableSpan userSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (userCardClickListener != null) {
                userCardClickListener.onUserCardClick(currentUid, "sailor");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    public LiveEnterRoomLayout(Context context) {
        this(context, null);
    }

    public LiveEnterRoomLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LiveEnterRoomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(ResourceIds2.Layouts.live_enter_room_layout, this, true);
        root = (LinearLayout) view.findViewById(ResourceIds2.Ids.root);
        avatarLayout = (RelativeLayout) view.findViewById(ResourceIds2.Ids.rl_avatar);
        avatarView = (CircleImageView) view.findViewById(ResourceIds2.Ids.avatar);
        frameView = (SimpleDraweeView) view.findViewById(ResourceIds2.Ids.frame);
        contentView = (TextView) view.findViewById(ResourceIds2.Ids.content);

        effectQueue = new LinkedBlockingDeque<>();
        baseMargin = ScreenUtils.dpToPx(getContext(), 5);
        // bgHeight and bgWidth are 16 and 72 times baseMargin; for example, a baseMargin of 15px
        // gives 240 by 1080.
        bgHeight = baseMargin * 16;
        bgWidth = baseMargin * 72;
        avatarLayout.setOnClickListener(clickListener);
    }

    public void addEffect(BiliLiveEntryEffect effect){
        LiveLog.logDebug("LiveEnterRoomLayout", () -> "add entryEffect, priority is " + effect.priority + "is me == " + effect.isMe());
        // The deque is unbounded, so add never blocks.
        effectQueue.add(effect);
        processQueue();
    }

    private void processQueue() {
        // Polls until one effect is taken or the queue runs out. A lower priority value wins, and
        // while the current effect is an isMe one, only another isMe effect with a lower value can
        // replace it.
        while (true) {
            try {
                if (!effectQueue.isEmpty()){
                    BiliLiveEntryEffect effects = effectQueue.poll();
                    if (effects == null) {
                        LiveLog.logDebug("LiveEnterRoomLayout", () -> "entry effects is null");
                        return;
                    }
                    // Example: with a current non-isMe effect of priority 2, a queued non-isMe
                    // effect of priority 5 is skipped and the loop polls again, while an isMe
                    // effect of any priority replaces it.
                    if (currentEffect == null){
                        currentEffect = effects;
                        LiveLog.logDebug("LiveEnterRoomLayout", () -> "handle effects, current effect priority is " + currentEffect.priority);
                    }else if (currentEffect.isMe()){
                        if (effects.isMe() && effects.priority < currentEffect.priority) {
                            // A displaced effect is dropped rather than requeued; the same holds
                            // in the branch below.
                            currentEffect = effects;
                        }
                    }else {
                        // 跳过优先级更低的他人特效
                        if (!effects.isMe() && effects.priority > currentEffect.priority) {
                            continue;
                        }
                        currentEffect = effects;
                    }
                }
            } catch (Exception e) {
                LiveLog.logError("LiveEnterRoomLayout", e, () -> "");
                // A failure while polling or comparing moves on to the next queued effect.
                continue;
            }

            // Only an effect not yet marked shown starts a show; loadBackground marks it.
            if (currentEffect != null && !currentEffect.isShowed()){
                currentUid = currentEffect.uid;
                tryShow();
            }
            return;
        }
    }

    private void tryShow() {
        // Posted so the view work runs on the UI thread.
        post(() -> {
            // An effect on screen is sent out first: its pending hide is cancelled, and the exit's
            // end calls processQueue, which finds the new effect that startExitAnimation requeued
            // and shows it.
            if (showing) {
                removeCallbacks(hideRunnable);
                startExitAnimation();
            } else {
                loadBackground();
            }
        });
    }

    private void loadBackground() {
        if (currentEffect != null) {
            // Opens a new show window: the fallback and the image callbacks each check suspended,
            // and whichever shows first sets it.
            suspended = false;
            // Shows the default background if the image hasn't arrived within 2 seconds.
            postDelayed(showRunnable, 2000);
                // Marked shown before the image returns, so a later processQueue does not start
                // this effect twice.
                currentEffect.setShowed(true);
                ImageRequest request = ImageRequest
                        .fromUri(TextFormatter.formatRange(currentEffect.bgUrl, bgWidth, bgHeight));
                // Callbacks run on the given executor, so view work in them is posted.
                ImageRequestBuilder2.getImagePipeline()
                        .fetchDecodedImage(request, null)
                        .subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                            @Override
                            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                if (!suspended) {
                                    CloseableReference<CloseableImage> reference = dataSource.getResult();
                                    if (reference != null) {
                                        // The image arrived in time, so the pending fallback is
                                        // cancelled.
                                        removeCallbacks(showRunnable);
                                        try {
                                            Drawable drawable = ImageLoader.getDrawable(
                                                    getContext(),
                                                    reference.get()
                                            );
                                            if (drawable instanceof BitmapDrawable) {
                                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    // The bitmap is copied because reference.close() in
                                                    // finally releases the pipeline's bitmap, which the
                                                    // background must outlive.
                                                    backgroundDrawable = new BitmapDrawable(
                                                            getResources(),
                                                            bitmap.copy(bitmap.getConfig(), true));
                                                }
                                                post(() -> showWithBackground());
                                            } else {
                                                post(showRunnable);
                                            }
                                        } catch (Exception e) {
                                            BLog.d(e.getMessage());
                                            post(showRunnable);
                                        } catch (OutOfMemoryError e) {
                                            BLog.d(e.getMessage());
                                            post(showRunnable);
                                        } finally {
                                            reference.close();
                                        }
                                    }
                                }
                            }

                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                if (!suspended) {
                                    // A failed load shows the default background at once instead
                                    // of waiting out the fallback delay.
                                    removeCallbacks(showRunnable);
                                    post(showRunnable);
                                }
                            }
                        }, new BoundedExecutor(HandlerFactory.getExecutor(2)));
        }
    }

    @UiThread
    private void showLayout() {
        // If the image path already showed this effect, the fallback does nothing.
        if (!suspended) {
            suspended = true;
            if (currentEffect != null) {
                updateContent();
                root.setBackgroundDrawable(ContextCompat
                        .getDrawable(getContext(), ResourceIds2.DrawableIds.live_bg_enter_room));
                setVisibility(VISIBLE);
                // startEnterAnimation cancels any pending hide, so the new hide must be posted
                // after it. Example: an effectiveTime of 3 hides after 3000 ms.
                startEnterAnimation();
                postDelayed(hideRunnable, currentEffect.effectiveTime * 1000);
            }
        }
    }

    private void showWithBackground() {
        if (currentEffect != null && !suspended) {
            suspended = true;
            // After a 200 ms wait it checks again that the bitmap exists and is not recycled
            // before showing.
            postDelayed(() -> {
                if (currentEffect != null &&
                        backgroundDrawable != null &&
                        backgroundDrawable.getBitmap() != null &&
                        !backgroundDrawable.getBitmap().isRecycled()) {
                        updateContent();
                        root.setBackgroundDrawable(backgroundDrawable);
                        setVisibility(VISIBLE);
                        startEnterAnimation();
                        postDelayed(hideRunnable, currentEffect.effectiveTime * 1000);
                    }
                }, 200);
        }
    }

    private void updateContent() {
        if (currentEffect != null) {
            bindText();
            LinearLayout.LayoutParams contentParam = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            // showAvatar 1 shows the avatar with a baseMargin content margin; any other value
            // hides it and indents the text by 4 * baseMargin.
            if (currentEffect.showAvatar == 1) {
                avatarLayout.setVisibility(VISIBLE);
                //加载小头像
                ImageLoader.getInstance().loadImage(currentEffect.face, avatarView);
                // Privilege types 1 to 3 get a border bitmap. Precondition: setGenerateBorderTask
                // has been called, since the factory is used without a null check.
                if (currentEffect.privilegeType > 0 && currentEffect.privilegeType <= 3) {
                    Bitmap bitmap = borderTaskFactory.createBorder(currentEffect.privilegeType);
                    frameView.setImageBitmap(bitmap);
                    frameView.setVisibility(View.VISIBLE);
                } else {
                    frameView.setVisibility(View.GONE);
                }
                contentParam.leftMargin = baseMargin;
            } else {
                avatarLayout.setVisibility(GONE);
                contentParam.leftMargin = baseMargin * 4;
            }
            contentView.setLayoutParams(contentParam);
        }
    }

    private void startEnterAnimation() {
        showing = true;
        if (enterAnimation == null) {
            // Built once and reused; AnimationSet(false) lets the slide keep its Bezier
            // interpolator and the fade its linear one.
            enterAnimation = new AnimationSet(false);
            Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceIds2.Anims.live_room_act_from_right_to_left);
            animation.setInterpolator(new BezierInterpolator(0,0.8f,0.07f,1));
            Animation alpha = AnimationUtils.loadAnimation(getContext(), ResourceIds2.Anims.live_room_act_fade_in);
            alpha.setInterpolator(new LinearInterpolator());
            enterAnimation.addAnimation(animation);
            enterAnimation.addAnimation(alpha);
        }
        startAnimation(enterAnimation);
        //移除hidden
        removeCallbacks(hideRunnable);
    }

    private void startExitAnimation() {
        // Cleared first so that processQueue, called when the animation ends, picks a fresh
        // effect. An effect that was chosen but not yet shown goes back to the head of the queue.
        if (currentEffect != null && !currentEffect.isShowed()) {
            effectQueue.addFirst(currentEffect);
        }
        currentEffect = null;
        if (exitAnimation == null) {
            // AnimationSet(true) makes both exit animations share the set's interpolator.
            exitAnimation = new AnimationSet(true);
            Animation animationRTL = AnimationUtils.loadAnimation(getContext(), ResourceIds2.Anims.live_room_act_from_left_to_right);
            Animation animationAlpha = AnimationUtils.loadAnimation(getContext(), ResourceIds2.Anims.live_room_act_fade_out);
            exitAnimation.addAnimation(animationRTL);
            exitAnimation.addAnimation(animationAlpha);
        }
        // The listener is set again on every exit; its onAnimationEnd hides the view and pulls the
        // next effect.
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
                showing = false;
                //处理队列中的消息
                processQueue();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(exitAnimation);
    }

    /**
     * Drops the effect on screen without an exit animation and tries the next queued effect at
     * once.
     */
    public void reset() {
        clearAnimation();
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
        showing = false;
        currentEffect = null;
        processQueue();
    }

    private void bindText() {
        if (currentEffect != null) {
            // The bundle holds the text plus the start and end of the part made clickable; a null
            // bundle leaves the view with empty text.
            Bundle bundle = NoticeTextUtils.buildSpanBundle(currentEffect.content, currentEffect.highlightColor);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (bundle != null) {
                ssb.append(bundle.getCharSequence("text", ""));
                contentView.setHighlightColor(Color.TRANSPARENT);
                int start = bundle.getInt("start", 0);
                int end = bundle.getInt("end", 0);
                // 部分文字高亮显示
                if (start < end && !TextUtils.isEmpty(ssb)) {
                    contentView.setHighlightColor(Color.TRANSPARENT);
                    // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
                    // highlight hides the press color.
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    ssb.setSpan(userSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            contentView.setText(ssb);
        }
    }

    public void setOnUserCardClickListener(OnUserCardClickListener listener) {
        this.userCardClickListener = listener;
    }

    /**
     * Receives the uid of the shown effect and the source tag "sailor".
     */
    public interface OnUserCardClickListener {
        void onUserCardClick(long uid, String from);
    }

    /**
     * Supplies the avatar border for privilege types 1 to 3; updateContent passes the type as
     * userLevel.
     */
    public static interface BorderBitmapFactory {
        Bitmap createBorder(int userLevel);
    }

    public void setGenerateBorderTask(BorderBitmapFactory factory) {
        this.borderTaskFactory = factory;
    }
}
