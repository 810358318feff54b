/*
 * Drives the full-screen landscape control overlay for on-demand playback: it inflates the
 * controller layout, binds every control once on attach, and routes each tap through one onClick
 * dispatcher to injected collaborator interfaces. A periodic onTick refreshes title, clock,
 * network tip, progress, play state, page list, danmaku, like and coin state, with most of these
 * throttled to every sixth tick unless forced. Setters that swap a collaborator re-run the
 * matching refresh only when the reference actually changes. Seek-bar drags and screen-gesture
 * seeks share one seek listener and one gesture tracker, and the seeking flag keeps tick updates
 * from moving the bar mid-drag. When PlayerParamsHelper3.isPlayerFeatureEnabled() is true, most
 * secondary controls are hidden and their refreshers return early.
 */
package tv.danmaku.biliplayer.context.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.CountFormatter6;
import app.player.NetworkUtils2;
import app.player.NetworkUtils5;
import app.player.NeuronsEventReporter;
import app.player.PlayerRouting.PlayerConfig;
import app.player.PlayerParamsHelper3;
import app.player.PlayerSettings;
import app.player.SpannableHelper;
import app.player.ThemeUtils;
import app.player.TimeFormat2;
import app.player.TouchGestureTracker;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.biliplayer.features.biliad.AdIconClickListener;
import tv.danmaku.biliplayer.features.interact.InteractHost;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.screenshot.gif.GifClickLayout;
import tv.danmaku.biliplayer.features.seek.ThumbnailInfo;
import tv.danmaku.biliplayer.features.sidebar.SideBarRecommendLayout;
import tv.danmaku.biliplayer.features.ugcseason.UgcSeasonUtils;
import tv.danmaku.biliplayer.view.BasePanel;
import tv.danmaku.biliplayer.view.HighEnergySeekBar;
import tv.danmaku.biliplayer.view.PlayerSeekBar;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;

/**
 * Acts as the click listener for every control it binds and receives highlight points for the seek
 * bar through EnergeticPointsListener.
 */
public class DemandLandscapeController extends SeekableControllerWidget implements View.OnClickListener, EnergeticPointsListener {
    /**
     * Root view from createView; it is null before inflation, and getViewContext returns null in
     * that state.
     */
    private ConstraintLayout controllerView;
    private PlayerCallback playerCallback;
    private PageListProvider pageListProvider;
    private UgcSeasonProvider ugcSeasonProvider;
    private WatchLaterProvider watchLaterProvider;
    private QualitySelector qualitySelector;
    private BatteryController batteryController;
    private CoinController coinController;
    private ShareController shareController;
    private MoreMenuListener moreMenuListener;
    private DanmakuSettingListener danmakuSettingListener;
    private RecommendListener recommendListener;
    private RecommendClickListener recommendClickListener;
    private LockClickListener lockClickListener;
    private DanmakuController danmakuController;
    private LikeDislikeHandler likeDislikeHandler;
    private ControlStateProvider controlStateProvider;
    private TitleProvider titleProvider;
    /**
     * When set, this host takes precedence over watch-later, season and page-list handling for the
     * selector label, the next button and the title.
     */
    private InteractHost interactSwitcher;
    private AdIconClickListener adController;
    private View backView;
    private PlayerSeekBar seekBar;
    private TextView titleView;
    private TextView dateTimeView;
    private TextView tipsTitleView;
    private View chargeView;
    private ImageView payCoinView;
    private View shareView;
    private ImageView likeView;
    private View settingView;

    private ImageView adView;
    private TextView likeCountView;
    private ImageView dislikeView;
    private ImageView playPauseView;
    private TintImageView playNextView;
    private TextView timeView;
    private TextView pageListSelector;
    private TextView sendDanmakuView;
    private ImageView toggleDanmakuView;
    private View danmakuSettingView;
    private View danmakuSettingDot;
    private TextView mediaQualityView;
    private GifClickLayout gifClickLayout;
    private SideBarRecommendLayout recommendLayout;
    private ImageView recommendFakeCover;
    private FrameLayout handleView;
    /**
     * URL of the last cover loaded into recommendFakeCover, so an unchanged URL is not loaded
     * again on each refresh.
     */
    private String lastCoverUrl;
    private View lockView;
    /**
     * Created on first use and reused for each time-label update to avoid a new builder per tick.
     */
    private StringBuilder timeBuilder;
    private ViewGroup playerContainerTop;
    private ViewGroup playerContainerBottom;
    private View topViewBg;
    private View bottomViewBg;
    private View shotTipsView;
    /**
     * Last list passed to setEnergeticPoints, kept as passed (possibly null) and compared by
     * identity to skip repeated work.
     */
    private List<ThumbnailInfo.EnergeticPoint> energeticPoints;

    /**
     * Collects the source (68 seek bar, 51 gesture) and event kinds of the current seek so a
     * single gesture report can be sent when the seek ends.
     */
    private TouchGestureTracker seekTracker = new TouchGestureTracker();

    /**
     * True from the first user progress change until onStopTrackingTouch; while set, forced
     * progress updates from ticks are ignored so the bar does not jump under the finger.
     */
    private boolean seeking;
    /**
     * Ensures the start-of-seek report is sent once per seek; cleared again when tracking stops.
     */
    private boolean seekEyesReported;
    /**
     * Set by release() just before a gesture-driven start and read once by onStartTrackingTouch,
     * which then clears it, so the report sends "1" for gestures and "2" for bar drags.
     */
    private boolean seekFromGesture;
    /**
     * Chooses which argument form the seeking and seeked events use; set by the gesture entry
     * points and cleared after a user-originated stop.
     */
    private boolean seekFromUser;
    /**
     * Cached result of isDanmakuDisabled(), refreshed when the danmaku controller is set and
     * whenever the view is shown.
     */
    private boolean danmakuDisabled;

    /**
     * Progress at the start of tracking, reported instead of the final progress when the seek ends
     * with seekFromUser set.
     */
    private int seekStartProgress;
    /**
     * Guards initViews so views are looked up and listeners attached only once, even across
     * repeated attaches.
     */
    private boolean viewsInitialized;
    /**
     * Set by markTouching; while true the seek bar's touch listener consumes move events without
     * passing them to the bar.
     */
    private boolean touching;
    /**
     * Counts taps on the title; the tenth tap resets it and asks for the media info panel.
     */
    private int titleTapCount;

    /**
     * Shared by the hide animations of both the send box and the settings button; on end or cancel
     * it leaves both fully transparent and disabled, so running once per animator is harmless.
     */
    private AnimatorListenerAdapter hideAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (sendDanmakuView != null && danmakuSettingView != null) {
                sendDanmakuView.setAlpha(0);
                danmakuSettingView.setAlpha(0);
                sendDanmakuView.setEnabled(false);
                danmakuSettingView.setEnabled(false);
            }
        }

        // A cancel lands in the same hidden, disabled state, so a hide interrupted by a new toggle
        // never leaves the views half faded and still clickable.
        @Override
        public void onAnimationCancel(Animator animator) {
            if (sendDanmakuView != null && danmakuSettingView != null) {
                sendDanmakuView.setAlpha(0);
                danmakuSettingView.setAlpha(0);
                sendDanmakuView.setEnabled(false);
                danmakuSettingView.setEnabled(false);
            }
        }
    };

    /**
     * Counterpart of hideAnimListener: restores full alpha and enabled state on both views, then
     * re-applies the disabled rule so the send box is disabled again when danmaku sending is off.
     */
    private AnimatorListenerAdapter showAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (sendDanmakuView != null && danmakuSettingView != null) {
                sendDanmakuView.setAlpha(1);
                danmakuSettingView.setAlpha(1);
                sendDanmakuView.setEnabled(true);
                danmakuSettingView.setEnabled(true);
                // Must follow the blanket setEnabled(true) above, otherwise a disabled send box
                // would become tappable after the fade-in.
                updateDanmakuSendEnabled(danmakuDisabled);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (sendDanmakuView != null && danmakuSettingView != null) {
                sendDanmakuView.setAlpha(1);
                danmakuSettingView.setAlpha(1);
                sendDanmakuView.setEnabled(true);
                danmakuSettingView.setEnabled(true);
                updateDanmakuSendEnabled(danmakuDisabled);
            }
        }
    };

    // 68 marks a seek made on the seek bar, 51 one made by a screen gesture
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Recorded for every change, including programmatic setProgress calls from
            // updateProgress, which arrive with fromUser false.
            seekTracker.recordEvent(68, fromUser);
            // Only user or gesture changes move the time label and send seeking events;
            // tick-driven updates already set the label in updateProgress.
            if (fromUser) {
                updateTimeText(progress, seekBar.getMax());
                // Keeps the controller on screen while seeking so the time label stays readable.
                if (!isVisible()) {
                    showPersistent();
                }
                seeking = true;
                if (playerCallback != null) {
                    // The user-originated variant passes seekFromUser as an extra trailing
                    // argument so listeners can tell the two kinds apart.
                    if (seekFromUser) {
                        playerCallback.sendEvent("DemandPlayerEventMediaProgressSeeking", progress, seekBar.getMax(), true, seekFromUser);
                    } else {
                        playerCallback.sendEvent("DemandPlayerEventMediaProgressSeeking", progress, seekBar.getMax(), true);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Progress is read before startTracking so the pre-seek event carries the position the
            // seek began from.
            seekTracker.recordAction(68);
            int progress = seekBar.getProgress();
            if (DemandLandscapeController.this.seekBar != null) {
                DemandLandscapeController.this.seekBar.startTracking();
            }
            // Saved for onStopTrackingTouch, which reports this start position rather than the end
            // position for user-originated seeks.
            seekStartProgress = seekBar.getProgress();
            if (playerCallback != null) {
                playerCallback.sendEvent("DemandPlayerEventMediaProgressPreSeeking", progress, seekBar.getMax());
            }
            // Sent once per seek; the flag is cleared only in onStopTrackingTouch.
            if (!seekEyesReported) {
                seekEyesReported = true;
                if(playerCallback!=null)
                    playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_fast_times", "times", seekFromGesture ? "1" : "2", "");
            }
            // Cleared after the report so a later bar drag is not counted as a gesture.
            seekFromGesture = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTracker.recordClick(68);
            if(DemandLandscapeController.this.seekBar != null){
                DemandLandscapeController.this.seekBar.stopTracking();
            }
            // Cleared before events are sent so forced progress updates resume immediately after
            // the seek.
            seeking = false;
            if (playerCallback != null) {
                // User-originated seeks report the start progress and skip onSeekProgress;
                // otherwise the bar's final progress is committed through onSeekProgress and then
                // reported.
                if (seekFromUser) {
                    playerCallback.sendEvent("DemandPlayerEventMediaProgressSeeked", seekStartProgress, seekBar.getMax(), seekFromUser);
                    seekFromUser = false;
                } else {
                    playerCallback.onSeekProgress(seekBar.getProgress());
                    playerCallback.sendEvent("DemandPlayerEventMediaProgressSeeked", seekBar.getProgress(), seekBar.getMax());
                }

                // Sends the accumulated source and gesture data for this seek before the tracker
                // is cleared.
                NeuronsEventReporter.reportSeekGestureBase(playerCallback, seekTracker.getActionCode(), seekTracker.getGesture());

                // The reset happens only when a callback exists, so without one the tracker keeps
                // its data into the next seek.
                seekTracker.reset();
            }
            // Re-arms the one-time start report for the next seek.
            seekEyesReported = false;
        }
    };

    @Override
    protected ViewGroup createView(Context context, ViewGroup rootView) {
        // Inflated with attachToRoot false; the returned view is attached by the caller, and
        // controllerView must be set before initViews can bind anything.
        controllerView = (ConstraintLayout) LayoutInflater.from(context).inflate(AppResources14.Layouts.bili_player_controller_demand_landscape, rootView, false);
        return controllerView;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Binding happens on attach rather than in createView; initViews itself prevents repeating
        // it on later attaches.
        initViews();
    }

    private void initViews() {
        // Later attaches reuse the already bound views and listeners.
        if (viewsInitialized) {
            return;
        }
        Context context = getViewContext();
        // Without a context the method returns before viewsInitialized is set, so the next attach
        // tries again.
        if (context == null) {
            return;
        }
        backView = controllerView.findViewById(AppResources14.Ids.back);
        titleView = controllerView.findViewById(AppResources14.Ids.title);
        dateTimeView = controllerView.findViewById(AppResources14.Ids.date_time);
        tipsTitleView = controllerView.findViewById(AppResources14.Ids.tips_title);
        titleView.setSelected(true);
        // Gives the tip label a 4 dp rounded background in a translucent white.
        tipsTitleView.setBackgroundDrawable(createRoundedBackground(context, 4, context.getResources().getColor(AppResources14.Colors.white_alpha20)));
        chargeView = controllerView.findViewById(AppResources14.Ids.charge);
        payCoinView = controllerView.findViewById(AppResources14.Ids.pay_coin);
        shareView = controllerView.findViewById(AppResources14.Ids.share);
        settingView = controllerView.findViewById(AppResources14.Ids.setting);
        likeView = controllerView.findViewById(AppResources14.Ids.like);
        likeCountView = controllerView.findViewById(AppResources14.Ids.like_count);
        dislikeView = controllerView.findViewById(AppResources14.Ids.dislike);
        adView = controllerView.findViewById(AppResources14.Ids.ad);
        playPauseView = controllerView.findViewById(AppResources14.Ids.play_pause);
        playNextView = controllerView.findViewById(AppResources14.Ids.play_next);
        seekBar = controllerView.findViewById(AppResources14.Ids.seek_bar);
        timeView = controllerView.findViewById(AppResources14.Ids.time);
        toggleDanmakuView = controllerView.findViewById(AppResources14.Ids.toggle_danmaku);
        sendDanmakuView = controllerView.findViewById(AppResources14.Ids.send_danmaku);
        danmakuSettingView = controllerView.findViewById(AppResources14.Ids.danmaku_setting);
        danmakuSettingDot = controllerView.findViewById(AppResources14.Ids.danmaku_setting_dot);
        // Starts hidden; updateDanmakuState shows the dot only when settings are visible and the
        // pink dot is enabled.
        danmakuSettingDot.setVisibility(View.GONE);
        mediaQualityView = controllerView.findViewById(AppResources14.Ids.media_quality);
        pageListSelector = controllerView.findViewById(AppResources14.Ids.page_list_selector);
        gifClickLayout = controllerView.findViewById(AppResources14.Ids.gif_share);
        lockView = controllerView.findViewById(AppResources14.Ids.lock);
        recommendLayout = controllerView.findViewById(AppResources14.Ids.recommend_layout);
        handleView = controllerView.findViewById(AppResources14.Ids.handle_view);
        recommendFakeCover = controllerView.findViewById(AppResources14.Ids.recommend_fake_cover);
        shotTipsView = controllerView.findViewById(AppResources14.Ids.shot_tips_view);
        // Runs before the top and bottom containers are looked up; it only touches the gif, lock,
        // recommend and cover views, which are already bound at this point.
        updateOptionalViews();
        playerContainerTop = controllerView.findViewById(AppResources14.Ids.player_container_top);
        playerContainerBottom = controllerView.findViewById(AppResources14.Ids.player_container_bottom);
        topViewBg = controllerView.findViewById(AppResources14.Ids.top_view_bg);
        bottomViewBg = controllerView.findViewById(AppResources14.Ids.bottom_view_bg);
        updateDanmakuHint();

        // Placed after updateOptionalViews so these hides override whatever that call just made
        // visible.
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            chargeView.setVisibility(View.GONE);
            payCoinView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
            likeView.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
            dislikeView.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            toggleDanmakuView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the send box's slot in the constraint layout while
            // hiding it.
            sendDanmakuView.setVisibility(View.INVISIBLE);
            danmakuSettingView.setVisibility(View.GONE);
            danmakuSettingDot.setVisibility(View.GONE);
            gifClickLayout.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            handleView.setVisibility(View.GONE);
            recommendFakeCover.setVisibility(View.GONE);
            shotTipsView.setVisibility(View.GONE);
        }

        playPauseView.setScaleX(1.1f);
        playPauseView.setScaleY(1.1f);
        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);
        chargeView.setOnClickListener(this);
        payCoinView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        dislikeView.setOnClickListener(this);
        adView.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        // This listener is later removed or re-added by updateNextButton depending on whether a
        // next item exists.
        playNextView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // DOWN, UP and CANCEL always reset touching and reach the seek bar; other events are
        // consumed without reaching the bar while touching is true, because the || short-circuits.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_CANCEL: {
                        touching = false;
                        break;
                    }
                }
                return touching || seekBar.onTouchEvent(event);
            }
        });

        // Highlight segments are only available on the high-energy bar variant; taps on a segment
        // forward its point as an event.
        if (seekBar instanceof HighEnergySeekBar) {
            ((HighEnergySeekBar) seekBar).setOnEnergeticPartTapListener(new HighEnergySeekBar.EnergeticPartTapListener() {
                @Override
                public void onEnergeticPartTap(View v, @Nullable HighEnergySeekBar.EnergeticSegment part) {
                    // playerCallback is dereferenced without a null check, so a callback must be
                    // set before segments can be tapped.
                    if (part != null)
                        playerCallback.sendEvent("DemandPlayerEventProgressHighEnergeticPartTap", part.getPoint());
                }
            });
        }

        danmakuSettingView.setOnClickListener(this);
        sendDanmakuView.setOnClickListener(this);
        toggleDanmakuView.setOnClickListener(this);
        // In that mode the quality label is fixed text and gets no click listener, so the quality
        // picker cannot be opened from here.
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            mediaQualityView.setText("自动");
        }else{
            mediaQualityView.setOnClickListener(this);
        }
        pageListSelector.setOnClickListener(this);
        lockView.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        shotTipsView.setOnClickListener(this);

        // The handle view acts as the pull tab of the side recommend panel.
        recommendLayout.setHandleView(handleView);
        // A swipe click hides the controller before forwarding, so the recommend content is not
        // covered by the overlay.
        recommendLayout.setClicker(new SideBarRecommendLayout.SwipeClickListener() {
            @Override
            public void onClick() {
                hide();
                if (recommendClickListener != null) {
                    recommendClickListener.onRecommendClick(recommendLayout);
                }
            }
        });
        // Share types used here: 1 from the share button, 2 from a tap on this layout for a
        // screenshot, 3 from a long press for a GIF.
        gifClickLayout.setClicker(new GifClickLayout.GifClickCallback() {
            @Override
            public void onPress() {
                // Pressing dismisses any share tip and hides the shot tip view, but only when a
                // share controller exists.
                if (shareController != null) {
                    shareController.dismissShareTips();
                    shotTipsView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick() {
                if (shareController != null) {
                    // If no screenshot is ready yet, a tip is shown instead of opening the share
                    // flow.
                    if (shareController.isScreenshotReady()) {
                        shareController.onShareClick(gifClickLayout, playerContainerTop, 2);
                    } else {
                        // Uses the context captured at the start of initViews.
                        shareController.showShareTips(context.getResources().getString(AppResources14.Strings.shot_tips_record));
                    }
                }
            }

            @Override
            public void onLongPress() {
                if (shareController != null) {
                    // A long press only starts GIF sharing when recording is possible; otherwise
                    // it shows the GIF tip text.
                    if (shareController.isGifRecordable()) {
                        shareController.onShareClick(gifClickLayout, playerContainerTop, 3);
                    } else {
                        shareController.showShareTips(context.getResources().getString(AppResources14.Strings.gif_tips_record));
                    }
                }
            }

            @Override
            public void showTips(String tips) {
                if (shareController != null) {
                    shareController.showShareTips(tips);
                }
            }

            // The layout may hide only when a share controller exists and reports screenshots as
            // enabled.
            @Override
            public boolean canHide() {
                return shareController != null && shareController.isScreenshotEnabled();
            }

            @Override
            public void onRelease(boolean canceled) {
                if (shareController != null) {
                    shareController.setShareEnabled(canceled);
                }
            }
        });
        // Set only at the very end, so any early return above leaves the views eligible for
        // another attempt.
        viewsInitialized = true;
    }

    /**
     * Picks the send box placeholder text: a base hint first, then a pink-highlighted level hint
     * for logged-in users whose answer status is 1 or 2.
     */
    public void updateDanmakuHint() {
        Context context = getViewContext();
        // Safe to call before the views are bound; it simply does nothing then.
        if (context == null || sendDanmakuView == null) return;
        boolean isLoggedIn = BiliAccount.getInstance(context).isLoggedIn();
        String defaultHint = context.getString(AppResources14.Strings.PlayerController_tips_send_danmaku);
        // On KitKat and older the default string is always used; newer versions use the configured
        // copywriter text, falling back to the default when it is empty.
        CharSequence hint = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? defaultHint : PlayerConfig.getDanmakuCopywriter();
        if (TextUtils.isEmpty(hint)) {
            hint = defaultHint;
        }
        if (isLoggedIn) {
            int answerStatus = BiliAccount.getInstance(context).getAnswerStatus();
            // Each of statuses 1 and 2 builds a plain prefix followed by a suffix in the pink
            // color span; any other status keeps the base hint.
            if (answerStatus == 2 || answerStatus == 1) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                        context.getResources().getColor(AppResources14.Colors.pink));
                switch (answerStatus) {
                case 1:
                    builder.append(context.getString(
                            AppResources14.Strings.new_danmaku_input_user_level_hint_prefix_1));
                    SpannableHelper.appendSpanned(
                            context.getString(AppResources14.Strings.danmaku_input_user_level_hint_2),
                            foregroundColorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder);
                    hint = builder;
                    break;
                case 2:
                    builder.append(context.getString(
                            AppResources14.Strings.new_danmaku_input_user_level_hint_prefix_2));
                    SpannableHelper.appendSpanned(
                            context.getString(AppResources14.Strings.new_danmaku_input_user_level_hint_3),
                            foregroundColorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder);
                    hint = builder;
                    break;
                }
            }
        }
        // Overwrites the disabled text that updateDanmakuState may have put into the same view.
        sendDanmakuView.setText(hint);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        if (interactSwitcher != null) {
            // Clears the anchor so the host no longer points at this controller's selector view
            // after detach.
            interactSwitcher.setBubbleAnchorView(null);
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    protected void onTick(int elapsedSeconds, long totalElapsed, boolean force) {
        // Each tick first runs the base class, then refreshes every control.
        super.onTick(elapsedSeconds, totalElapsed, force);
        refreshControls(elapsedSeconds, force);
    }

    /**
     * Refreshers that take elapsedSeconds run their body only when forced or when elapsedSeconds
     * is divisible by their period: tick 12 passes the sixth-tick check, tick 13 does not. Setters
     * call refreshers with -1 and force true to bypass the throttle.
     */
    private void refreshControls(int elapsedSeconds, boolean force) {
        updateTitle(force);
        updateDateTime(elapsedSeconds, force);
        updateTipsTitle(elapsedSeconds, force);
        updateBatteryVisibility(force);
        updateShareVisibility(elapsedSeconds, force);
        // Runs every tick with force true, so it is skipped while a drag is in progress.
        updateProgressFromCallback();
        // -1 makes the icon follow the callback's current playing state.
        updatePlayPauseIcon(-1);
        updatePageListState(elapsedSeconds, force);
        updateDanmakuState(elapsedSeconds, force);
        updateEnergyBar(elapsedSeconds, force);
        updateNextButton();
        updateLikeState();
        updateCoinState();
        refreshLayoutState();
    }

    private void updateProgressFromCallback() {
        if (playerCallback != null) {
            updateProgress(playerCallback.getCurrentPosition(), playerCallback.getDuration(), true);
        }
    }

    /**
     * Without a handler the like, count and dislike views are hidden; with one, the like and
     * dislike selected states mirror the handler and both become visible.
     */
    private void updateLikeState() {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return;
        }
        if (likeDislikeHandler == null) {
            // Visibility is only written when it differs, avoiding redundant layout passes on
            // every tick.
            if (likeView != null && likeView.getVisibility() != View.GONE) {
                likeView.setVisibility(View.GONE);
            }
            if (likeCountView != null && likeCountView.getVisibility() != View.GONE) {
                likeCountView.setVisibility(View.GONE);
            }
            if (dislikeView != null && dislikeView.getVisibility() != View.GONE) {
                dislikeView.setVisibility(View.GONE);
            }
            return;
        }
        boolean liked = likeDislikeHandler.isLiked();
        boolean disliked = likeDislikeHandler.isDisliked();
        if (likeView != null) {
            likeView.setSelected(liked);
            if (likeView.getVisibility() != View.VISIBLE) {
                likeView.setVisibility(View.VISIBLE);
            }
        }
        if (dislikeView != null) {
            dislikeView.setSelected(disliked);
            if (dislikeView.getVisibility() != View.VISIBLE) {
                dislikeView.setVisibility(View.VISIBLE);
            }
        }
        // sync with like count
        PlayerUgcVideo.Chapter chapter = PlayerUgcVideoViewModel.getCurrentPlayItem((Activity) getViewContext());
        // The count view is hidden when no current chapter is found; otherwise its text comes from
        // the formatter with an empty-string default.
        if (chapter != null) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(CountFormatter6.formatCountOrDefault(chapter.getIndex(), ""));
        } else {
            likeCountView.setVisibility(View.GONE);
        }
    }

    private void updateCoinState() {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return;
        }
        // Mirrors the controller's checked state onto the coin icon; without a controller the icon
        // is left as it was.
        if (coinController != null) {
            boolean checked = coinController.isCoinChecked();
            if (payCoinView != null) {
                payCoinView.setSelected(checked);
            }
        }
    }

    private void updateShareVisibility(int elapsedSeconds, boolean force) {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return;
        }
        // Share button visibility is re-evaluated every sixth tick or when forced; it is shown
        // only while a controller exists and reports it visible.
        if (force || elapsedSeconds % 6 == 0) {
            if (shareController != null && shareController.isShareVisible()) {
                if (shareView.getVisibility() != View.VISIBLE) {
                    shareView.setVisibility(View.VISIBLE);
                }
            } else {
                if (shareView.getVisibility() == View.VISIBLE) {
                    shareView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs every tick without throttling: the next button is enabled when the callback has a next
     * item, a watch-later list exists, or a season is ready to play.
     */
    private void updateNextButton() {
        if ((playerCallback != null && playerCallback.hasNext())
                || (watchLaterProvider != null && watchLaterProvider.isWatchLater() && watchLaterProvider.hasWatchLaterList())
                || UgcSeasonUtils.isReadyToPlay(ugcSeasonProvider)) {
            // Enabling also re-attaches the click listener, which the disabled branch removed.
            playNextView.setImageTintList(AppResources14.Colors.white);
            playNextView.setOnClickListener(this);
            playNextView.setClickable(true);
        } else {
            playNextView.setImageTintList(AppResources14.Colors.white_alpha30);
            playNextView.setOnClickListener(null);
            playNextView.setClickable(false);
        }
        // Runs after the check above, so an invisible video view state always wins and disables
        // the button even when a next item exists.
        if (getViewContext() instanceof FragmentActivity) {
            PlayerUgcVideo.ViewState viewState = PlayerUgcVideoViewModel.getVideoInfo((FragmentActivity) getViewContext());
            if (viewState != null && !viewState.getVisible()) {
                playNextView.setImageTintList(AppResources14.Colors.white_alpha30);
                playNextView.setOnClickListener(null);
                playNextView.setClickable(false);
            }
        }
    }

    /**
     * Every sixth tick or when forced, the seek bar is refreshed, but only while the more menu
     * reports itself available.
     */
    private void updateEnergyBar(int elapsedSeconds, boolean force) {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return;
        }
        if (force || elapsedSeconds % 6 == 0) {
            if (moreMenuListener != null && moreMenuListener.isMoreAvailable() && seekBar != null) {
                seekBar.refresh();
            }
        }
    }

    /**
     * Every sixth tick or when forced, syncs the toggle icon and the send and settings views with
     * the controller's visibility; an active interaction treats danmaku as off.
     */
    private void updateDanmakuState(int elapsedSeconds, boolean force) {
        if (danmakuController != null&&!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            if (force || elapsedSeconds % 6 == 0) {
                toggleDanmakuView.setVisibility(View.VISIBLE);
                if (danmakuController.isDanmakuVisible()
                        && (controlStateProvider == null || !controlStateProvider.isInteracting())) {
                    // Drawable level 0 is the "on" icon and level 1 the "off" icon, matching the
                    // toggle handling in onClick.
                    toggleDanmakuView.getDrawable().setLevel(0);
                    danmakuSettingView.setAlpha(1);
                    danmakuSettingView.setEnabled(true);
                    if (!danmakuDisabled) {
                        sendDanmakuView.setEnabled(true);
                        sendDanmakuView.setClickable(true);
                        sendDanmakuView.setAlpha(1);
                    } else {
                        // When sending is disabled the box shows the disabled message in place of
                        // the hint and cannot be tapped.
                        sendDanmakuView.setText(AppResources14.Strings.player_disable_danmaku);
                        sendDanmakuView.setEnabled(false);
                        sendDanmakuView.setClickable(false);
                    }

                    // The pink dot shows only while danmaku settings are visible and the dot
                    // setting is still enabled; tapping settings clears it.
                    if (danmakuController.isDanmakuSettingsVisible() && PlayerSettings.DanmakuSettings.isPinkDotEnabled(getViewContext(), true)) {
                        danmakuSettingDot.setVisibility(View.VISIBLE);
                    } else {
                        danmakuSettingDot.setVisibility(View.GONE);
                    }
                    danmakuSettingDot.setAlpha(1);
                } else {
                    toggleDanmakuView.getDrawable().setLevel(1);

                    // In the off state the toggle itself is hidden while the view model reports
                    // seeking enabled.
                    if(PlayerUgcVideoViewModel.isSeekEnabled(ThemeUtils.findActivity(getViewContext()))){
                        toggleDanmakuView.setVisibility(View.INVISIBLE);
                    }

                    // Views are faded and disabled rather than removed, so their positions in the
                    // layout are kept.
                    sendDanmakuView.setAlpha(0);
                    danmakuSettingView.setAlpha(0);
                    danmakuSettingDot.setAlpha(0);
                    sendDanmakuView.setEnabled(false);
                    sendDanmakuView.setClickable(false);
                    danmakuSettingView.setEnabled(false);
                }
            }
        }
    }

    /**
     * When sending is allowed the box is re-enabled and its hint rebuilt, replacing any disabled
     * message; when disallowed it changes only if danmaku is currently visible.
     */
    private void updateDanmakuSendEnabled(boolean disabled) {
        if (!disabled) {
            sendDanmakuView.setEnabled(true);
            updateDanmakuHint();
        } else if (danmakuController != null && danmakuController.isDanmakuVisible()) {
            sendDanmakuView.setText(AppResources14.Strings.player_disable_danmaku);
            sendDanmakuView.setEnabled(false);
        }
    }

    /**
     * Every sixth tick or when forced, sets the selector label and next-button visibility with
     * precedence interact host, watch later, season, plain page list, none; for example, with both
     * watch later active and a page list set, the watch-later label wins.
     */
    private void updatePageListState(int elapsedSeconds, boolean force) {
        if (force || elapsedSeconds % 6 == 0) {
            if (interactSwitcher != null) {
                pageListSelector.setText(AppResources14.Strings.player_ugc_interact_title);
                // Inside interactive playback the next button shows only for the bangumi form of
                // interaction.
                if (interactSwitcher.isBangumiInteraction()) {
                    playNextView.setVisibility(View.VISIBLE);
                } else {
                    playNextView.setVisibility(View.GONE);
                }
                pageListSelector.setVisibility(View.VISIBLE);
            } else if (watchLaterProvider != null && watchLaterProvider.isWatchLater()) {
                pageListSelector.setText(AppResources14.Strings.VideoView_page_watch_later_list_selector);
                playNextView.setVisibility(View.VISIBLE);
                pageListSelector.setVisibility(View.VISIBLE);
            } else if (UgcSeasonUtils.isPlaying(ugcSeasonProvider)) {
                pageListSelector.setText(AppResources14.Strings.VideoView_page_list_selector);
                // A season that is playing but not active hides both controls.
                playNextView.setVisibility(ugcSeasonProvider.isSeasonActive() ? View.VISIBLE : View.GONE);
                pageListSelector.setVisibility(ugcSeasonProvider.isSeasonActive() ? View.VISIBLE : View.GONE);
            } else if (pageListProvider != null) {
                pageListSelector.setText(AppResources14.Strings.VideoView_page_list_selector);
                if (pageListProvider.isMultiPage()) {
                    playNextView.setVisibility(View.VISIBLE);
                } else {
                    // For a single-page item the next button follows hasPages, the same rule as
                    // the selector.
                    playNextView.setVisibility(pageListProvider.hasPages() ? View.VISIBLE : View.GONE);
                }
                pageListSelector.setVisibility(pageListProvider.hasPages() ? View.VISIBLE : View.GONE);
            } else {
                pageListSelector.setVisibility(View.GONE);
                playNextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates only on forced calls; the plain title is set only when its text differs, while the
     * interact title is always written.
     */
    private void updateTitle(boolean force) {
        if (playerCallback != null && force) {
            if (interactSwitcher == null) {
                CharSequence title = playerCallback.getTitle();
                if (title != null && !TextUtils.equals(title.toString(), titleView.getText().toString())) {
                    titleView.setText(title);
                }
            } else {
                titleView.setText(interactSwitcher.getCurTitle());
            }
        }
    }

    /**
     * The clock refreshes on forced calls, negative elapsed values, or every twentieth tick:
     * elapsed 40 updates it, 41 does not.
     */
    private void updateDateTime(int elapsedSeconds, boolean force) {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return;
        }
        if (force || elapsedSeconds < 0 || elapsedSeconds % 20 == 0) {
            dateTimeView.setText(TimeFormat2.currentClockTime());
        }
    }

    /**
     * Unlike the other refreshers, a negative elapsedSeconds also bypasses the sixth-tick throttle
     * here.
     */
    private void updateTipsTitle(int elapsedSeconds, boolean force) {
        if (!force && elapsedSeconds >= 0 && elapsedSeconds % 6 != 0) {
            return;
        }
        if (tipsTitleView == null) {
            return;
        }
        Context context = getViewContext();
        if (context == null) {
            return;
        }
        StringBuilder textBuilder = new StringBuilder();
        if (titleProvider != null) {
            String titleText = titleProvider.getTitleText();
            // Provider text wins and returns early; that path does not change the view's
            // visibility.
            if (!TextUtils.isEmpty(titleText)) {
                tipsTitleView.setText(textBuilder.append(titleText).toString());
                return;
            }
        }
        // With no active network the "network disabled" string is used, with an unnamed network
        // the "unknown" string, otherwise the network name upper-cased with the US locale.
        NetworkInfo networkInfo = NetworkUtils2.getActiveNetworkInfo(context);
        if (networkInfo == null) {
            textBuilder.append(context.getResources().getString(AppResources14.Strings.Player_controller_title_network_disable));
        } else {
            String network = NetworkUtils5.getNetworkName(networkInfo);
            if (TextUtils.isEmpty(network)) {
                textBuilder.append(context.getResources().getString(AppResources14.Strings.Player_controller_title_network_un_know));
            } else {
                textBuilder.append(network.toUpperCase(Locale.US));
            }
        }
        tipsTitleView.setVisibility(View.VISIBLE);
        tipsTitleView.setText(textBuilder.toString());
    }

    private void updateBatteryVisibility(boolean force) {
        // Battery visibility changes only on forced calls, such as from setBatteryController.
        if (force&&!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            chargeView.setVisibility(batteryController != null && batteryController.isBatteryAvailable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only reached from setShareController; it re-evaluates the shot, lock and recommend views
     * when a share controller exists.
     */
    private void refreshPlayerViews(int elapsedSeconds, boolean force) {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return;
        }
        if (shareController == null) {
            return;
        }
        if (force || elapsedSeconds % 6 == 0) {
            updateOptionalViews();
        }
    }

    /**
     * Each helper receives VISIBLE as the state to use when its own conditions allow showing.
     */
    private void updateOptionalViews() {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return;
        }
        updateShotVisibility(View.VISIBLE);
        updateLockVisibility(View.VISIBLE);
        updateRecommendLayout(View.VISIBLE);
    }

    /**
     * Returns the visibility actually applied: GONE when no listener exists or no recommend is
     * shown, otherwise the requested action.
     */
    private int updateRecommendLayout(int action) {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return View.GONE;
        }
        int visibility = View.GONE;
        if (recommendClickListener != null) {
            if (recommendClickListener.isRecommendShown()) {
                visibility = action;
            }
            if (visibility == View.VISIBLE) {
                String coverUrl = recommendClickListener.getRecommendCoverUrl();
                // The cover is loaded only when shown and when the URL is non-empty and differs
                // from the last one loaded.
                if (!TextUtils.isEmpty(coverUrl) && !coverUrl.equals(lastCoverUrl)) {
                    lastCoverUrl = coverUrl;
                    ImageLoader.getInstance().loadImage(coverUrl, recommendFakeCover);
                }
            }
        }
        // handleView is set alongside recommendLayout, since both are bound together in initViews.
        if (recommendLayout != null) {
            recommendLayout.setVisibility(visibility);
            handleView.setVisibility(visibility);
        }
        return visibility;
    }

    /**
     * Starts from the requested action, forces GONE unless the share controller can record a GIF
     * or has a screenshot ready, then forces GONE during an interaction; e.g. VISIBLE with no
     * share controller becomes GONE.
     */
    private int updateShotVisibility(int action) {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return View.GONE;
        }
        if (gifClickLayout != null) {
            action = (shareController != null && (shareController.isGifRecordable() || shareController.isScreenshotReady()))
                    ? action : View.GONE;
            action = (controlStateProvider != null && controlStateProvider.isInteracting())
                    ? View.GONE : action;
            gifClickLayout.setVisibility(action);
            // The shot tip follows the same result but only while a GIF is being recorded.
            shotTipsView.setVisibility(shareController != null && shareController.isRecordingGif() ? action : View.GONE);
        } else {
            action = View.GONE;
        }
        return action;
    }

    private int updateLockVisibility(int action) {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return View.GONE;
        }
        // The non-null gifClickLayout check stands in for "views are bound"; the lock shows only
        // while playback is locked in settings.
        if (gifClickLayout != null) {
            action = PlayerSettings.PlaybackSettings.isLocked(getViewContext()) ? action : View.GONE;
            lockView.setVisibility(action);
        } else {
            action = View.GONE;
        }
        return action;
    }

    /**
     * Ignored without a callback, during a drag when forced, or with a negative position or
     * non-positive duration; a position past the end is clamped to the duration.
     */
    public void updateProgress(int position, int duration, boolean force) {
        if (playerCallback == null) {
            return;
        }
        if (force && seeking) {
            return;
        }
        if (position < 0 || duration <= 0) {
            return;
        }
        if (position > duration) {
            position = duration;
        }
        // setProgress here re-enters the seek listener with fromUser false, which only records a
        // tracker event.
        if (seekBar != null) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            // The buffered fraction is scaled to the bar's units: duration 200000 with a buffer
            // fraction of 0.25 gives secondary progress 50000.
            int bufferPercent = (int) (duration * playerCallback.getBufferPercent());
            seekBar.setSecondaryProgress(bufferPercent);
        }
        updateTimeText(position, duration);
    }

    /**
     * Builds "elapsed/total" from the two formatted values in the reused builder.
     */
    private void updateTimeText(int position, int duration) {
        if (timeView != null) {
            String elapsed = TimeFormat2.formatMinutesSeconds(position);
            String total = TimeFormat2.formatMinutesSeconds(duration);
            if (timeBuilder == null) {
                timeBuilder = new StringBuilder();
            }
            timeBuilder.setLength(0);
            timeBuilder.append(elapsed).append('/').append(total);
            timeView.setText(timeBuilder.toString());
        }
    }

    /**
     * Level 1 shows the playing icon and level 0 the paused one; nothing happens without a
     * callback.
     */
    public void updatePlayPauseIcon(int level) {
        if (playerCallback != null) {
            // -1 takes the level from the current playing state
            level = level == -1 ? (playerCallback.isPlaying() ? 1 : 0) : level;
            if (playPauseView != null) {
                playPauseView.setImageLevel(level);
            }
        }
    }

    /**
     * Refreshes the quality label every tick and, while the controller is visible, re-evaluates
     * the shot button, asking for INVISIBLE during an interaction.
     */
    private void refreshLayoutState() {
        if(PlayerParamsHelper3.isPlayerFeatureEnabled()){
            return;
        }
        boolean interacting = controlStateProvider != null && controlStateProvider.isInteracting();

        // update quality
        if (mediaQualityView != null) {
            if (qualitySelector != null) {
                qualitySelector.updateQualityLabel(mediaQualityView);
            }
        }
        if (isVisible()) {
            updateShotVisibility(interacting ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Dispatches by view identity; most branches call playerCallback without a null check, so a
     * callback must be set before controls are tapped.
     */
    @Override
    public void onClick(View view) {
        if (view == titleView) {
            titleTapCount++;
            // For example, the tenth tap reaches 10, resets the count to 0 and sends the
            // media-info event; the count persists across other clicks.
            if (titleTapCount >= 10) {
                titleTapCount = 0;
                playerCallback.sendEvent("BasePlayerEventShowMediaInfo");
            }
        } else if (view == playPauseView) {
            playerCallback.togglePlay();
        } else if (view == backView) {
            playerCallback.onBackPressed();
            // Back is handled first, then two analytics events record the tap.
            playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "player.player-screen.player-control.top-back.click", "click", "2", "");
            playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.back.0.player"));
        } else if (view == chargeView) {
            if (batteryController != null) {
                batteryController.onBatteryClick(view);
            }
            playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_battery_click", "click", "", "");
        } else if (view == payCoinView) {
            if (coinController != null) {
                coinController.onCoinClick(view);
            }
            playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_coins_click", "click", "", "");
            playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.coins.0.player"));
        } else if (view == shareView) {
            if (shareController != null) {
                shareController.onShareClick(view, playerContainerTop, 1);
            }
            playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_share_click", "click", "", "");
        } else if (view == settingView) {
            if (moreMenuListener != null) {
                moreMenuListener.onMoreClick(view, playerContainerTop);
            }
            playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more.entrance.player"));
        } else if (view == danmakuSettingView) {
            if (danmakuSettingListener != null) {
                danmakuSettingListener.onDanmakuSettingClick(view, playerContainerTop);
            }
            // Opening the settings clears the pink dot both on screen and in the stored settings,
            // so it does not return on later ticks.
            if (danmakuSettingDot.getVisibility() == View.VISIBLE) {
                danmakuSettingDot.setVisibility(View.GONE);
                PlayerSettings.DanmakuSettings.clearPinkDot(getViewContext());
            }
            playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.0.player"));
        } else if (view == sendDanmakuView) {
            if (danmakuController != null) {
                danmakuController.onDanmakuSendClick();
            }
        } else if (view == toggleDanmakuView) {
            // Hiding fades both views out over 250 ms, removes the send click listener and dims
            // the toggle to 0.8; showing reverses each step. cancel() first fires the running
            // animation's cancel callback, so a quick off-then-on lands in the hidden state before
            // fading in.
            if (danmakuController != null) {
                if (danmakuController.isDanmakuVisible()) {
                    ViewPropertyAnimator propertyAnimator = sendDanmakuView.animate();
                    if (propertyAnimator != null) {
                        propertyAnimator.cancel();
                        propertyAnimator.alpha(0).setDuration(250).setListener(hideAnimListener).start();
                    } else {
                        sendDanmakuView.setVisibility(View.INVISIBLE);
                    }

                    propertyAnimator = danmakuSettingView.animate();
                    if (propertyAnimator != null) {
                        propertyAnimator.cancel();
                        propertyAnimator.alpha(0).setDuration(250).setListener(hideAnimListener).start();
                    } else {
                        danmakuSettingView.setVisibility(View.INVISIBLE);
                    }

                    if (PlayerSettings.DanmakuSettings.isPinkDotEnabled(getViewContext(), true)) {
                        danmakuSettingDot.setAlpha(0);
                    }
                    toggleDanmakuView.getDrawable().setLevel(1);
                    danmakuController.setDanmakuVisible(false);
                    // Detaching the listener makes the invisible send box ignore taps even before
                    // the fade ends.
                    sendDanmakuView.setOnClickListener(null);
                    toggleDanmakuView.setAlpha(0.8f);
                    playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-switch.0.player", "switch", "2"));
                } else {
                    ViewPropertyAnimator propertyAnimator = sendDanmakuView.animate();
                    if (propertyAnimator != null) {
                        propertyAnimator.cancel();
                        propertyAnimator.alpha(1).setDuration(250).setListener(showAnimListener).start();
                    } else {
                        sendDanmakuView.setVisibility(View.VISIBLE);
                    }

                    propertyAnimator = danmakuSettingView.animate();
                    if (propertyAnimator != null) {
                        propertyAnimator.cancel();
                        propertyAnimator.alpha(1).setDuration(250).setListener(showAnimListener).start();
                    } else {
                        danmakuSettingView.setVisibility(View.VISIBLE);
                    }

                    if (PlayerSettings.DanmakuSettings.isPinkDotEnabled(getViewContext(), true)) {
                        danmakuSettingDot.setAlpha(1);
                    }

                    toggleDanmakuView.getDrawable().setLevel(0);
                    danmakuController.setDanmakuVisible(true);
                    // Re-attaches the send listener removed when danmaku was hidden.
                    sendDanmakuView.setOnClickListener(this);
                    toggleDanmakuView.setAlpha(1f);
                    playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.danmaku-switch.0.player", "switch", "1"));
                }
            }
        } else if (view == pageListSelector) {
            // Uses the same precedence as updatePageListState, so the click opens the picker
            // matching the current label.
            if (interactSwitcher != null) {
                interactSwitcher.showInteractSwitcher();
            } else if (watchLaterProvider != null && watchLaterProvider.isWatchLater()) {
                watchLaterProvider.onWatchLaterSelectorClick(view);
            } else if (UgcSeasonUtils.isPlaying(ugcSeasonProvider)) {
                ugcSeasonProvider.onSeasonSelectorClick(view);
            } else if (pageListProvider != null) {
                pageListProvider.onPageSelectorClick(view);
            }
        } else if (view == mediaQualityView) {
            if (qualitySelector != null) {
                qualitySelector.onQualityClick(mediaQualityView, playerContainerBottom);
            }
        } else if (view == lockView) {
            // The lock click is ignored while isPlaying() is true, which in this class returns the
            // seeking flag.
            if (!isPlaying() && lockClickListener != null) {
                lockClickListener.onLockClick(view);
            }
        } else if (view == playNextView) {
            // Next goes to the watch-later list first, then the playing season, otherwise the
            // player callback.
            if (watchLaterProvider != null && watchLaterProvider.isWatchLater()) {
                watchLaterProvider.playNextWatchLater();
            } else if (UgcSeasonUtils.isPlaying(ugcSeasonProvider)) {
                ugcSeasonProvider.playNextEpisode();
            } else {
                playerCallback.playNext();
            }
            playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_nextp_click", "click", "", "");
        } else if (view == recommendLayout || view == handleView) {
            if (recommendClickListener != null) {
                recommendClickListener.onRecommendClick(recommendLayout);
            }
        } else if (view == shotTipsView) {
            // Tapping the tip dismisses the share tip and hides the tip view, but only when a
            // share controller exists.
            if (shareController != null) {
                shareController.dismissShareTips();
                shotTipsView.setVisibility(View.GONE);
            }
        } else if (view == likeView) {
            if (likeDislikeHandler != null) {
                likeDislikeHandler.onLike();
            }
        } else if (view == dislikeView) {
            if (likeDislikeHandler != null) {
                likeDislikeHandler.onDislike();
            }
        } else if (view == adView) {
            // Does nothing until an ad icon listener is set.
            if (adController != null) {
                adController.onAdIconClick();
            }
        }
    }

    @Override
    public void release() {
        // Gesture seek start: the flag must be set before onStartTrackingTouch runs, because that
        // method reads it for its report and then clears it.
        seekTracker.recordAction(51);
        seekFromGesture = true;
        seekBarListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void setPlaybackState(int position, boolean fromTouch, boolean fromUser) {
        // Gesture progress: fromTouch plays the role of fromUser, so only touch-driven changes
        // move the label and send seeking events.
        seekTracker.recordEvent(51, fromTouch);
        seekFromUser = fromUser;
        seekBarListener.onProgressChanged(seekBar, position, fromTouch);
    }

    public void markTouching() {
        // The flag is only set once the seek bar is bound.
        if (seekBar != null) {
            touching = true;
        }
    }

    @Override
    public void setMuted(boolean fromUser) {
        // Gesture seek end: seekFromUser is set first so onStopTrackingTouch picks the matching
        // report form.
        seekTracker.recordClick(51);
        seekFromUser = fromUser;
        seekBarListener.onStopTrackingTouch(seekBar);
    }

    @Override
    public void setPosition(int duration, int position) {
        updateProgress(duration, position, false);
    }

    @Override
    public int getCurrentPosition() {
        return seekBar.getMax();
    }

    @Override
    public int getDuration() {
        return seekBar.getProgress();
    }

    @Override
    public void setVolume(int position) {
        seekBar.setProgress(position);
    }

    @Override
    public boolean isPlaying() {
        return seeking;
    }

    @Override
    protected void onShowView(ViewGroup container) {
        // Shows both bars, their backgrounds and the seek bar, then re-evaluates optional views
        // and the cached danmaku disabled state.
        container.setVisibility(View.VISIBLE);
        playerContainerTop.setVisibility(View.VISIBLE);
        topViewBg.setVisibility(View.VISIBLE);
        playerContainerBottom.setVisibility(View.VISIBLE);
        bottomViewBg.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        updateOptionalViews();
        // Refreshed on each show so a change in the controller's availability since the last show
        // takes effect.
        danmakuDisabled = isDanmakuDisabled();
        updateDanmakuSendEnabled(danmakuDisabled);
    }

    private boolean isDanmakuDisabled() {
        return danmakuController != null
                && danmakuController.isDanmakuAvailable();
    }

    @Override
    protected void onHideView(ViewGroup container) {
        // INVISIBLE keeps the bars' layout space, so showing again does not reflow the overlay.
        playerContainerTop.setVisibility(View.INVISIBLE);
        topViewBg.setVisibility(View.INVISIBLE);
        playerContainerBottom.setVisibility(View.INVISIBLE);
        bottomViewBg.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);

        // The GIF button can stay on screen while the overlay is hidden, but only when a control
        // state provider exists and no ad is playing; otherwise the normal shot rules apply with
        // INVISIBLE.
        if (shareController != null && shareController.canShowGifShare()
                && controlStateProvider != null && !controlStateProvider.isPlayingAd()) {
            gifClickLayout.setVisibility(View.VISIBLE);
        } else {
            updateShotVisibility(View.INVISIBLE);
        }
        updateRecommendLayout(View.INVISIBLE);
        updateLockVisibility(View.INVISIBLE);
        if (playerCallback != null) {
            // Tells listeners the navigation can be dismissed along with the overlay.
            playerCallback.sendEvent("DemandPlayerEventDismissNavagation");
        }
    }

    private Context getViewContext() {
        // Returns null until createView has run, which callers use as a "not ready" signal.
        return controllerView != null ? controllerView.getContext() : null;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        // Refreshes progress only when a different callback is installed.
        boolean same = playerCallback == callback;
        playerCallback = callback;
        if (!same) {
            updateProgressFromCallback();
        }
    }

    public void setBatteryController(BatteryController controller) {
        boolean same = batteryController == controller;
        batteryController = controller;
        // A new battery controller forces an immediate visibility update.
        if (!same) {
            updateBatteryVisibility(true);
        }
    }

    public void setCoinController(CoinController controller) {
        // Coin state is picked up on the next tick.
        coinController = controller;
    }

    public void setShareController(ShareController controller) {
        boolean same = shareController == controller;
        shareController = controller;
        // A new controller re-evaluates the optional views at once, bypassing the tick throttle.
        if (!same) {
            refreshPlayerViews(-1, true);
        }
        // The GIF layout receives the controller on every call, even if it is unchanged.
        if (gifClickLayout != null) {
            gifClickLayout.setShareCallback(shareController);
        }
    }

    public void setMoreMenuListener(MoreMenuListener listener) {
        moreMenuListener = listener;
    }

    public void setDanmakuSettingListener(DanmakuSettingListener listener) {
        this.danmakuSettingListener = listener;
    }

    public void setDanmakuController(DanmakuController controller) {
        danmakuController = controller;
        // Only the cached flag is refreshed here; views follow on the next tick or show.
        danmakuDisabled = isDanmakuDisabled();
    }

    public void setQualitySelector(QualitySelector selector) {
        qualitySelector = selector;
        // The label is refreshed at once, so the selector must not be null.
        qualitySelector.updateQualityLabel(mediaQualityView);
    }

    public void setPageListProvider(PageListProvider provider) {
        boolean same = this.pageListProvider == provider;
        this.pageListProvider = provider;
        // Each of the three list providers re-runs updatePageListState only when the reference
        // changes.
        if (!same) {
            updatePageListState(-1, true);
        }
    }

    public void setUgcSeasonProvider(UgcSeasonProvider provider) {
        boolean same = ugcSeasonProvider == provider;
        ugcSeasonProvider = provider;
        if (!same) {
            updatePageListState(-1, true);
        }
    }

    public void setWatchLaterProvider(WatchLaterProvider provider) {
        final boolean same = watchLaterProvider == provider;
        watchLaterProvider = provider;
        if (!same) {
            updatePageListState(-1, true);
        }
    }

    public void setRecommendClickListener(RecommendClickListener listener) {
        if (recommendClickListener == listener) {
        }
        recommendClickListener = listener;
    }

    public void setLockClickListener(LockClickListener listener) {
        lockClickListener = listener;
    }

    public void setRecommendListener(RecommendListener listener) {
        final boolean same = this.recommendListener == listener;
        this.recommendListener = listener;
        // A changed listener re-runs the tip title refresh with the throttle bypassed.
        if (!same) {
            updateTipsTitle(-1, true);
        }
    }

    public void setTitleProvider(TitleProvider provider) {
        titleProvider = provider;
    }

    public void setLikeDislikeHandler(LikeDislikeHandler handler) {
        likeDislikeHandler = handler;
    }

    public void setAdIconClickListener(AdIconClickListener acc) {
        adController = acc;
    }

    public void setControlStateProvider(ControlStateProvider provider) {
        controlStateProvider = provider;
    }

    public void setInteractHost(InteractHost host) {
        interactSwitcher = host;
        // The host anchors its bubble at the page-list selector; onDetached clears this again.
        if (interactSwitcher != null) {
            interactSwitcher.setBubbleAnchorView(pageListSelector);
        }
    }

    @Override
    public void getSeekBarLocation(int[] rawPosition) {
        if (seekBar != null) {
            // Fills the caller's array with the window coordinates of the bar, so it must hold at
            // least two entries; left unchanged when the bar is unbound.
            seekBar.getLocationInWindow(rawPosition);
        }
    }

    @Override
    public int getSeekBarWidth() {
        // Usable track width: a 600 px bar with 20 px padding on each side gives 560.
        return seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
    }

    @Override
    public int getSeekBarPaddingLeft() {
        return seekBar.getPaddingLeft();
    }

    /**
     * Danmaku visibility and availability as read by the tick refresh and the toggle button.
     */
    public interface DanmakuController extends BasePanel.PanelListener {
        void setDanmakuVisible(boolean visible);

        boolean isDanmakuVisible();

        boolean isDanmakuAvailable();

        boolean isDanmakuSettingsVisible();

        void onDanmakuSendClick();
    }

    public interface LikeDislikeHandler {
        boolean isLiked();

        boolean isDisliked();

        void onLike();

        void onDislike();
    }

    public interface ControlStateProvider {
        boolean isPlayingAd();

        boolean isInteracting();
    }

    public interface RecommendListener {
    }

    /**
     * Share and screenshot state queried by the GIF button, shot tip and share button;
     * onShareClick gets type 1, 2 or 3 from this class.
     */
    public interface ShareController {
        boolean canShowGifShare();

        boolean isGifRecordable();

        boolean isScreenshotEnabled();

        boolean isScreenshotReady();

        boolean isShareVisible();

        void onShareClick(View anchor, ViewGroup parent, int type);

        void showShareTips(String tips);

        boolean setShareEnabled(boolean enabled);

        void dismissShareTips();

        boolean isRecordingGif();
    }

    /**
     * Watch-later state; it wins over seasons and page lists for both the selector and the next
     * button.
     */
    public interface WatchLaterProvider {
        boolean isWatchLater();

        boolean hasWatchLaterList();

        void onWatchLaterSelectorClick(View view);

        void playNextWatchLater();
    }

    public interface UgcSeasonProvider {
        boolean isSeasonActive();

        boolean hasSeasonEpisodes();

        void onSeasonSelectorClick(View view);

        void playNextEpisode();
    }

    /**
     * Plain page list, used only when no interact host, watch later or playing season applies.
     */
    public interface PageListProvider {
        boolean isMultiPage();

        boolean hasPages();

        void onPageSelectorClick(View view);
    }

    public interface MoreMenuListener {
        boolean isMoreAvailable();

        void onMoreClick(View moreView, View container);
    }

    public interface CoinController {
        boolean isCoinChecked();

        void onCoinClick(View view);
    }

    public interface BatteryController {
        boolean isBatteryAvailable();

        void onBatteryClick(View view);
    }

    /**
     * Recommend panel state; the cover URL is loaded into the fake cover only when it changes.
     */
    public interface RecommendClickListener {
        boolean isRecommendShown();

        void onRecommendClick(View view);

        String getRecommendCoverUrl();
    }

    public interface LockClickListener {
        void onLockClick(View view);
    }

    public interface DanmakuSettingListener {
        void onDanmakuSettingClick(View playbackSettingView, View container);
    }

    public interface TitleProvider {
        String getTitleText();
    }

    public interface QualitySelector {
        void onQualityClick(TextView qualityView, View container);

        void updateQualityLabel(TextView qualityView);
    }

    /**
     * Main playback link; sendEvent takes an event name followed by event-specific arguments.
     */
    public interface PlayerCallback {
        void sendEvent(String event, Object... args);

        void onSeekProgress(int progress);

        CharSequence getTitle();

        boolean isPlaying();

        int getCurrentPosition();

        int getDuration();

        float getBufferPercent();

        void togglePlay();

        void playNext();

        boolean hasNext();

        void onBackPressed();
    }

    public static Drawable createRoundedBackground(Context context, int circle, int color) {
        // Converts the dp radius to pixels with the display density and truncates it: 4 dp at
        // density 1.5 gives 6 px.
        int circlePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circle, context.getResources().getDisplayMetrics());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(circlePx);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    // icon type 100: no icon, 101: goods icon, 102: icon loaded from a url
    @Override
    public void updateAdIcon(Bundle adMeta) {
        // A null bundle keeps type 100 and hides the icon; types other than 100, 101 and 102 leave
        // the view as it is.
        int type = 100;
        String picUrl = "";
        if (adMeta != null) {
            type = adMeta.getInt("icon_type", 100);
            picUrl = adMeta.getString("icon_url");
        }
        if (type == 100) {
            adView.setVisibility(View.GONE);
        } else if (type == 101) {
            adView.setVisibility(View.VISIBLE);
            adView.setImageResource(AppResources14.DrawableIds.ic_ad_player_recommend_goods);
        } else if (type == 102) {
            adView.setVisibility(View.VISIBLE);
            // The icon URL is read straight from the bundle and handed to the loader for type 102.
            ImageLoader.getInstance().loadImage(picUrl, adView);
        }
    }

    @Override
    public void setEnergeticPoints(List<ThumbnailInfo.EnergeticPoint> energeticPoints) {
        // Works only with the high-energy bar and only when a different list reference arrives;
        // the field keeps the list as passed, so repeated null calls are skipped.
        if (seekBar instanceof HighEnergySeekBar && this.energeticPoints != energeticPoints) {
            this.energeticPoints = energeticPoints;
            if (energeticPoints == null) {
                energeticPoints = EMPTY_ENERGETIC_POINTS;
            }

            List<HighEnergySeekBar.EnergeticSegment> energeticParts = new ArrayList<>(energeticPoints.size());

            for (ThumbnailInfo.EnergeticPoint ep : energeticPoints) {
                // Points are in seconds and scaled to milliseconds: from 12, to 20 gives 12000 and
                // 20000; the callback's duration is read for each segment, so a callback must be
                // set.
                energeticParts.add(new HighEnergySeekBar.EnergeticSegment(playerCallback.getDuration(), ep.from * 1000, ep.to * 1000, ep));
            }

            ((HighEnergySeekBar) seekBar).setEnergeticParts(energeticParts);
        }
    }

    @Override
    public void clearEnergeticPoints() {
        // Resetting the field lets the next setEnergeticPoints call with the same list be applied
        // again.
        energeticPoints = null;
        if (seekBar instanceof HighEnergySeekBar)
            ((HighEnergySeekBar) seekBar).clearEnergeticParts();
    }
}
