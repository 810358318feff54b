/*
 * Drives the on-demand player's control overlay: it inflates a layout, looks up its optional
 * widgets once on attach, and routes their clicks to the player callback and the injected
 * providers. Each playback tick from the base widget pulls position and duration from the player
 * callback, redraws the seek bar and timer, and refreshes danmaku, title, network-tip, next-button
 * and quality views, mostly every sixth position. Drags on the seek bar, and seeks started from
 * outside through the overridden seek hooks, share the same listener and the `seeking` flag, which
 * keeps tick updates from moving the thumb mid-drag. Account sign-in topics are subscribed on each
 * attach and unsubscribed on detach so the danmaku input hint tracks the login state.
 */
package tv.danmaku.biliplayer.context.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.NetworkUtils2;
import app.player.NetworkUtils5;
import app.player.NeuronsEventReporter;
import app.player.PlayerParamsHelper3;
import common.PlayerResources;
import app.player.PlayerRouting;
import app.player.PlayerSettings;
import app.player.TimeFormat2;
import app.player.SpannableHelper;
import app.player.ThemeUtils;
import app.player.TouchGestureTracker;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.ControlStateProvider;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.DanmakuController;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.DanmakuSettingListener;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.MoreMenuListener;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.PageListProvider;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.PlayerCallback;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.QualitySelector;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.RecommendListener;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.TitleProvider;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.UgcSeasonProvider;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController.WatchLaterProvider;
import tv.danmaku.biliplayer.features.biliad.AdIconClickListener;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.seek.ThumbnailInfo;
import tv.danmaku.biliplayer.features.ugcseason.UgcSeasonUtils;
import tv.danmaku.biliplayer.view.HighEnergySeekBar;
import tv.danmaku.biliplayer.view.PlayerSeekBar;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;

/**
 * 播放器底层控制面板，响应播放进度和播放状态等变化；与播放器的简单通信可以直接通过{@link PlayerCallback#sendEvent(String, Object...)}发送事件
 */
public class PlayerControllerView extends SeekableControllerWidget implements View.OnClickListener, EnergeticPointsListener {

    /**
     * 底层UI的Layout
     */
    @LayoutRes
    private int                          layoutResId;
    /**
     * 底层UI的根View
     */
    private ViewGroup                    rootView;

    /**
     * 返回
     */
    private View                         backButton;
    /**
     * 分享
     */
    private View                         shareButton;
    /**
     * 设置
     */
    private View                         settingsButton;
    /**
     * 播放按钮
     */
    private ImageView                    playButton;
    /**
     * 时间显示
     */
    private TextView                     timerText;
    /**
     * 提示信息（网络状态等）
     */
    private TextView                     tipsTitle;
    /**
     * 弹幕开关按钮
     */
    private ImageView                    danmakuToggle;
    /**
     * 弹幕发送框
     */
    private TextView                     danmakuSendText;
    /**
     * 画质信息
     */
    private TextView                     qualityText;
    /**
     * 播放进度条
     */
    private PlayerSeekBar                progressBar;
    /**
     * 上方背景
     */
    private View                         topBackground;
    /**
     * 下方背景
     */
    private View                         bottomBackground;
    /**
     * 视频标题
     */
    private TextView                     titleText;
    /**
     * 广告Icon
     */
    private ImageView                    adIcon;
    /**
     * 屏幕切换按钮
     */
    private ImageView                    screenToggleView;
    /**
     * 竖屏弹幕设置按钮
     */
    private View                         verticalDanmakuSetting;
    /**
     * 多P选择器
     */
    private TextView                     pageListSelector;
    /**
     * 设置按钮红点
     */
    private View                         danmakuSettingDot;
    /**
     * 播放下一个视频的播放按钮
     */
    private TintImageView                playNextButton;

    /**
     * 上方面板
     */
    private ViewGroup                    topContainer;
    /**
     * 下方面板
     */
    private ViewGroup                    bottomContainer;
    /**
     * Wrapper around the progress bar; shown and hidden together with the top and bottom panels.
     */
    private View                         progressContainer;
    /**
     * 是否绑定过UI元素点击事件
     */
    private boolean                      viewsBound;

    /**
     * Seek状态标识：是否正在Seek
     */
    private boolean                      seeking;
    /**
     * True when the current seek was begun through setPlaybackState or setMuted with a true flag.
     * It adds an extra argument to the seeking events and makes the seeked event carry the start
     * position; onStopTrackingTouch clears it.
     */
    private boolean                      seekFromPlayer;
    /**
     * Bar progress captured when a drag starts; sent as the seeked position for seeks flagged with
     * seekFromPlayer.
     */
    private int                          seekStartProgress;
    /**
     * Set by release() just before it starts tracking, so the fast-seek report sent at drag start
     * says "1" for these seeks and "2" for plain touch drags; cleared once that report has been
     * decided.
     */
    private boolean                      fastSeekFlag;
    /**
     * Limits the fast-seek report to one per drag: set at drag start, reset when the drag stops.
     */
    private boolean                      fastSeekReported;


    /**
     * Reused for every timer update, since that text is rebuilt on each progress change, including
     * each playback tick.
     */
    private StringBuilder                timeBuilder;
    private ShareHandler                 shareHandler;

    private ScreenSwitchHandler          screenSwitchHandler;
    private TitleProvider                titleProvider;                       // 提示文案提供者，优先于网络信息显示

    private PlayerCallback               playerCallback;                      // 播放器接口
    private QualitySelector              speedSelector;                       // 清晰度选择器
    private MoreMenuListener             moreMenuListener;                    // 更多设置菜单回调
    /**
     * Source of danmaku visibility and availability; when null the danmaku toggle, send box and
     * settings dot are never refreshed on ticks and the toggle click does nothing.
     */
    private DanmakuController            danmakuToggleProvider;
    private DanmakuSettingListener       danmakuSettingListener;
    /**
     * Only compared by identity in setChapterProvider, where a changed value forces a network-tip
     * refresh.
     */
    private RecommendListener            chapterProvider;
    private AdIconClickListener          adIconHandler;
    /**
     * When set and reporting an ad in progress, the danmaku controls are drawn in their disabled
     * state even if danmaku is visible.
     */
    private ControlStateProvider         adStateProvider;
    /**
     * 播放下一个视频的provider
     */
    private WatchLaterProvider           nextPageProvider;
    private PageListProvider             pageListProvider;
    private UgcSeasonProvider            ugcSeasonProvider;
    /**
     * Sampled from isDanmakuEnabled() when the danmaku provider is set and on every show. While
     * true, the enabled branch of updateDanmakuControls puts the mini-disabled text into the send
     * box and makes it unclickable instead of enabling it.
     */
    private boolean                      danmakuDisabledMini;

    private int                          titleTapCount;                       // 标题点击计数，每10次发送显示媒体信息事件

    /**
     * 进度条拖动回调
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener    = new SeekBar.OnSeekBarChangeListener() {

                                                                   // Runs for touch drags, for setPlaybackState
                                                                   // forwarding and for programmatic setProgress calls
                                                                   // (fromUser false). Only user changes mark the view
                                                                   // as seeking and notify the player.
                                                                   @Override
                                                                   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                                       // fromUser为true的情况，表示用户操作，否则是播放驱动起来的进度走动
                                                                       eventGate.recordEvent(SEEK_GESTURE, fromUser);
                                                                       // The timer follows the thumb on every change, so
                                                                       // during a drag it shows the target time rather than
                                                                       // the playing position.
                                                                       updateTimeText(progress, seekBar.getMax());

                                                                       if (fromUser) {
                                                                           seeking = true;                 // 标识进度改变，供播放进度刷新判定

                                                                           if (playerCallback != null) {
                                                                               // The four-argument form tells the player this seek
                                                                               // came from the external entry; otherwise the
                                                                               // three-argument form is sent.
                                                                               if (seekFromPlayer) {
                                                                                   playerCallback.sendEvent("DemandPlayerEventMediaProgressSeeking", progress, seekBar.getMax(), true, seekFromPlayer); // 发送事件给播放器
                                                                               } else {
                                                                                   playerCallback.sendEvent("DemandPlayerEventMediaProgressSeeking", progress, seekBar.getMax(), true); // 发送事件给播放器
                                                                               }
                                                                           }
                                                                       }
                                                                   }

                                                                   // Called by the bar on touch-down and by release()
                                                                   // for external seeks. It records the gesture,
                                                                   // freezes the bar's tracking state, remembers the
                                                                   // start position and sends the pre-seeking event.
                                                                   @Override
                                                                   public void onStartTrackingTouch(SeekBar seekBar) {
                                                                       eventGate.recordAction(SEEK_GESTURE);
                                                                       if (progressBar != null)
                                                                           progressBar.startTracking();

                                                                       seekStartProgress = seekBar.getProgress();
                                                                       if (playerCallback != null)
                                                                           playerCallback.sendEvent("DemandPlayerEventMediaProgressPreSeeking", seekBar.getProgress(), seekBar.getMax());
                                                                       // Only the first start in a drag sends the fast-seek
                                                                       // report; e.g. release() sets fastSeekFlag, so the
                                                                       // report carries "1", and the flag is then cleared
                                                                       // so a later touch drag reports "2".
                                                                       if (!fastSeekReported) {
                                                                           fastSeekReported = true;
                                                                           if(playerCallback != null) {
                                                                               playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_fast_times", "times", fastSeekFlag ? "1" : "2", "");

                                                                           }
                                                                       }
                                                                       fastSeekFlag = false;
                                                                   }

                                                                   // Ends a drag from either source: clears the seeking
                                                                   // flag, tells the player the final or start
                                                                   // position, reports the gesture and resets the
                                                                   // tracker for the next drag.
                                                                   @Override
                                                                   public void onStopTrackingTouch(SeekBar seekBar) {
                                                                       eventGate.recordClick(SEEK_GESTURE);
                                                                       if (progressBar != null)
                                                                           progressBar.stopTracking();

                                                                       // Cleared before the player is notified, so the next
                                                                       // onTick can move the thumb again through
                                                                       // setProgressAndMax.
                                                                       seeking = false;

                                                                       if (playerCallback != null) {
                                                                           // An external seek reports the position where the
                                                                           // drag began and skips onSeekProgress; a touch drag
                                                                           // seeks the player to the bar's final progress
                                                                           // first.
                                                                           if (seekFromPlayer) {
                                                                               playerCallback.sendEvent("DemandPlayerEventMediaProgressSeeked", seekStartProgress, seekBar.getMax(), seekFromPlayer);
                                                                               seekFromPlayer = false;
                                                                           } else {
                                                                               playerCallback.onSeekProgress(seekBar.getProgress());
                                                                               playerCallback.sendEvent("DemandPlayerEventMediaProgressSeeked", seekBar.getProgress(), seekBar.getMax()); // 发送事件给播放器
                                                                           }

                                                                           // 统计进度拖动操作，包括按压、释放动作
                                                                           NeuronsEventReporter.reportSeekGestureLegacy(playerCallback, eventGate.getActionCode(), eventGate.getGesture());
                                                                           // Resetting after the report keeps one drag's action
                                                                           // and gesture codes from leaking into the next; with
                                                                           // no player callback, neither the report nor the
                                                                           // reset happens.
                                                                           eventGate.reset();
                                                                       }
                                                                       // Re-arms the one-per-drag fast-seek report
                                                                       // regardless of whether a callback was present.
                                                                       fastSeekReported = false;
                                                                   }
                                                               };

    /**
     * 账号登录及账号信息变化时刷新弹幕输入提示
     */
    private AccountListener              accountListener       = topic -> {
                                                                   // The listener can fire before the views are bound,
                                                                   // so the send box may still be null.
                                                                   if (danmakuSendText != null)
                                                                       danmakuSendText.setText(buildDanmakuHint(getContext()));
                                                               };

    /**
     * Collects action, event and click codes for the current drag; read by the seek-gesture report
     * on release and then reset.
     */
    private TouchGestureTracker          eventGate             = new TouchGestureTracker();

    /**
     * 弹幕按钮显隐动画的监听器，对应于{@link #updateDanmakuControls(int, boolean)}
     */
    private AnimatorListenerAdapter      fadeListener          = new AnimatorListenerAdapter() {

                                                                   // Attached to the 250 ms fades started by the
                                                                   // danmaku toggle; on end or cancel it calls
                                                                   // updateDanmakuControls(0, true), which passes the
                                                                   // throttle and re-applies alpha, enabled state and
                                                                   // icon level from the provider.
                                                                   @Override
                                                                   public void onAnimationCancel(Animator animation) {
                                                                       updateDanmakuControls(0, true);
                                                                   }

                                                                   @Override
                                                                   public void onAnimationEnd(Animator animation) {
                                                                       updateDanmakuControls(0, true);
                                                                   }
                                                               };

    /**
     * 构造方法，可以传入自定义Layout资源；如果希望使用默认UI，则参数为0
     */
    public PlayerControllerView(@LayoutRes int layout) {
        // Zero selects the built-in vertical fullscreen layout; any other value is inflated as
        // given.
        this.layoutResId = (layout == 0) ? PlayerResources.Layouts.bili_player_controller_demand_vertical_fullscreen : layout;
    }

    /* ========== View事件处理 ========== */

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        // Inflated without attaching, so the parent only supplies layout parameters; the root is
        // kept because every lookup and getContext() go through it.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return rootView;
    }

    @Override
    protected void onAttached() {
        // Views are resolved only after the base class has attached, since bindViews reads
        // rootView.
        super.onAttached();
        bindViews();
    }

    /**
     * Looks up every widget and wires its listener only the first time (guarded by viewsBound).
     * Every widget is null-checked because a custom layout may not contain it. The account
     * subscription below sits outside the guard so it is renewed on every attach, matching the
     * unsubscribe in onDetached.
     */
    private void bindViews() {
        if (!viewsBound) {
            topContainer = (ViewGroup) rootView.findViewById(PlayerResources.Ids.player_container_top);
            bottomContainer = (ViewGroup) rootView.findViewById(PlayerResources.Ids.player_container_bottom);
            backButton = rootView.findViewById(PlayerResources.Ids.player_widget_back);
            settingsButton = rootView.findViewById(PlayerResources.Ids.player_widget_settings);
            playButton = (ImageView) rootView.findViewById(PlayerResources.Ids.player_widget_play);
            timerText = (TextView) rootView.findViewById(PlayerResources.Ids.player_widget_timer);
            progressBar = (PlayerSeekBar) rootView.findViewById(PlayerResources.Ids.player_widget_progressbar);
            progressContainer = rootView.findViewById(PlayerResources.Ids.player_container_progressbar);
            shareButton = rootView.findViewById(PlayerResources.Ids.player_widget_share);
            titleText = (TextView) rootView.findViewById(PlayerResources.Ids.player_widget_title);
            danmakuToggle = (ImageView) rootView.findViewById(PlayerResources.Ids.player_widget_danmaku_toggle);
            danmakuSendText = (TextView) rootView.findViewById(PlayerResources.Ids.player_widget_danmaku_send);
            qualityText = (TextView) rootView.findViewById(PlayerResources.Ids.player_widget_quality);
            topBackground = rootView.findViewById(PlayerResources.Ids.player_widget_top_bg);
            bottomBackground = rootView.findViewById(PlayerResources.Ids.player_widget_bottom_bg);
            adIcon = (ImageView) rootView.findViewById(PlayerResources.Ids.player_widget_ad);
            screenToggleView = (ImageView) rootView.findViewById(PlayerResources.Ids.player_widget_screen_toggle);
            tipsTitle = (TextView) rootView.findViewById(PlayerResources.Ids.player_widget_tips_title);
            verticalDanmakuSetting = rootView.findViewById(PlayerResources.Ids.player_vertical_danmaku_setting);
            pageListSelector = (TextView) rootView.findViewById(PlayerResources.Ids.page_list_selector);
            danmakuSettingDot = rootView.findViewById(PlayerResources.Ids.danmaku_vertical_setting_dot);
            playNextButton = (TintImageView) rootView.findViewById(PlayerResources.Ids.player_widget_play_next);

            // The settings dot starts hidden; updateDanmakuControls shows it later when the
            // pink-dot setting allows.
            if (danmakuSettingDot != null) {
                danmakuSettingDot.setVisibility(View.GONE);
            }
            // 开启该模式时隐藏更多、分享、弹幕等按钮
            if (PlayerParamsHelper3.isPlayerFeatureEnabled()) {
                if (settingsButton != null) {
                    settingsButton.setVisibility(View.GONE);
                }

                if (shareButton != null) {
                    shareButton.setVisibility(View.GONE);
                }

                if (danmakuToggle != null) {
                    danmakuToggle.setVisibility(View.GONE);
                }

                if (danmakuSendText != null) {
                    danmakuSendText.setVisibility(View.GONE);
                }

                if (adIcon != null) {
                    adIcon.setVisibility(View.GONE);
                }

                if (tipsTitle != null) {
                    tipsTitle.setVisibility(View.GONE);
                }

                if (verticalDanmakuSetting != null) {
                    verticalDanmakuSetting.setVisibility(View.GONE);
                }

                if (danmakuSettingDot != null) {
                    danmakuSettingDot.setVisibility(View.GONE);
                }
            }

            // Selected state lets the title scroll; the click listener feeds the ten-tap
            // media-info counter in onClick. In feature mode the title gets neither.
            if (titleText != null && !PlayerParamsHelper3.isPlayerFeatureEnabled()) {
                titleText.setSelected(true);
                titleText.setOnClickListener(this);
            }

            if (tipsTitle != null) {
                // 4 dp rounded rectangle in the 20 % white color behind the tip text.
                tipsTitle.setBackgroundDrawable(createRoundedBackground(tipsTitle.getContext(), 4, tipsTitle.getContext().getResources().getColor(PlayerResources.Colors.white_alpha20)));
            }

            if (playButton != null) {
                playButton.setOnClickListener(this);
            }

            if (shareButton != null) {
                shareButton.setOnClickListener(this);
            }

            if (backButton != null) {
                backButton.setOnClickListener(this);
            }

            if (danmakuToggle != null) {
                danmakuToggle.setOnClickListener(this); // 弹幕显示按钮
            }

            // In feature mode the quality label is fixed to the automatic text and never gets a
            // click listener, so the quality selector is unreachable.
            if (qualityText != null) {
                // 开启该模式时画质显示为“自动”
                if (PlayerParamsHelper3.isPlayerFeatureEnabled()) {
                    qualityText.setText("自动");
                } else {
                    qualityText.setOnClickListener(this); // 画质切换按钮
                }
            }

            if (settingsButton != null) {
                settingsButton.setOnClickListener(this);
            }

            if (danmakuSendText != null) {
                danmakuSendText.setOnClickListener(this);
            }

            if (adIcon != null) {
                adIcon.setOnClickListener(this);
            }

            if (screenToggleView != null) {
                screenToggleView.setOnClickListener(this);
            }

            if (progressBar != null) {
                progressBar.setOnSeekBarChangeListener(seekBarListener);
            }

            // Only the high-energy bar variant reports taps on highlighted segments; a tap outside
            // any segment gives null and sends nothing.
            if (progressBar instanceof HighEnergySeekBar) {
                ((HighEnergySeekBar) progressBar).setOnEnergeticPartTapListener((seekBar, energeticSegment) -> {
                    if (energeticSegment != null) {
                        playerCallback.sendEvent("DemandPlayerEventProgressHighEnergeticPartTap", energeticSegment.getPoint());
                    }
                });
            }

            if (verticalDanmakuSetting != null) {
                verticalDanmakuSetting.setOnClickListener(this);
            }

            if (pageListSelector != null) {
                pageListSelector.setOnClickListener(this);
            }
            if (playNextButton != null) {
                playNextButton.setOnClickListener(this);
            }

            // Fills the send box with the login-dependent hint once the views exist.
            refreshDanmakuHint();

            // Marked bound after all listeners are set, so a later attach skips every lookup
            // above.
            viewsBound = true;
        }
        // Subscribed on each attach; onDetached removes the same listener for the same two topics.
        BiliAccount.getInstance(getContext()).subscribe(accountListener, Topic.SIGN_IN, Topic.ACCOUNT_INFO_UPDATE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Mirrors the subscription in bindViews so the listener is not called after the view
        // leaves its host.
        BiliAccount.getInstance(getContext()).unsubscribe(accountListener, Topic.SIGN_IN, Topic.ACCOUNT_INFO_UPDATE);
    }

    /**
     * 播放时间变化，更新Seek控制UI以及播放时间显示
     */
    @Override
    protected void onTick(int position, long duration, boolean fromUser) {
        super.onTick(position, duration, fromUser);

        // Pulls the latest position and duration from the player first, so the throttled updates
        // below run on a fresh progress and play icon.
        refreshControls();

        if(!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            // Several updates below are skipped in feature mode, matching the controls hidden in
            // bindViews.
            showProgressIfNeeded(position, fromUser);
        }
        updateTitle(fromUser);
        if(!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            updateDanmakuControls(position, fromUser);
        }
        // Network tips and the next button are refreshed on every tick, also in feature mode; each
        // applies its own throttle or checks.
        updateNetworkTips(position, duration, fromUser);
        updateNextButton();
        if(!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            updateSpeedText();
        }
    }

    /**
     * Incremental update: while a drag is in progress the bar is left alone. The -1 state makes
     * setPlayState read isPlaying() from the player.
     */
    private void refreshControls() {
        if(playerCallback != null) {
            setProgressAndMax(playerCallback.getCurrentPosition(), playerCallback.getDuration(), true);
            setPlayState(-1);
        }
    }

    /**
     * 显示控制面板
     */
    @Override
    protected void onShowView(ViewGroup view) {
        // Restores every panel hidden by onHideView and re-samples danmaku availability into
        // danmakuDisabledMini, since the provider's answer can change while hidden.
        view.setVisibility(View.VISIBLE);
        if (topContainer != null)
            topContainer.setVisibility(View.VISIBLE);
        if (topBackground != null)
            topBackground.setVisibility(View.VISIBLE);
        if (bottomContainer != null)
            bottomContainer.setVisibility(View.VISIBLE);
        if (bottomBackground != null)
            bottomBackground.setVisibility(View.VISIBLE);

        danmakuDisabledMini = isDanmakuEnabled();
        if (progressContainer != null)
            progressContainer.setVisibility(View.VISIBLE);
    }

    private boolean isDanmakuEnabled() {
        return danmakuToggleProvider != null && danmakuToggleProvider.isDanmakuAvailable();
    }

    /**
     * 隐藏操作界面的控制面板
     */
    @Override
    protected void onHideView(ViewGroup view) {
        // INVISIBLE keeps the panels' space in the layout, so showing them again causes no
        // relayout jump.
        if (topContainer != null)
            topContainer.setVisibility(View.INVISIBLE);
        if (topBackground != null)
            topBackground.setVisibility(View.INVISIBLE);
        if (bottomContainer != null)
            bottomContainer.setVisibility(View.INVISIBLE);
        if (bottomBackground != null)
            bottomBackground.setVisibility(View.INVISIBLE);
        if (progressContainer != null)
            progressContainer.setVisibility(View.INVISIBLE);
    }

    private void showProgressIfNeeded(int position, boolean fromUser) {
        // Throttle shared by the tick updates: a user-driven tick always passes, others only when
        // position is a multiple of 6, e.g. 12 passes and 13 does not.
        if (fromUser || (position % 6 == 0)) {
            if (moreMenuListener != null && moreMenuListener.isMoreAvailable() && progressBar != null)
                progressBar.refresh();
        }
    }

    /**
     * Syncs the danmaku toggle icon, send box, settings button and pink dot with the provider. The
     * enabled branch needs danmaku visible and no ad playing; otherwise everything is drawn off.
     * Called from ticks and from fadeListener.
     */
    private void updateDanmakuControls(int position, boolean fromUser) {
        if ((danmakuToggleProvider != null) && (fromUser || (position % 6 == 0))) {
            if (danmakuToggle != null) {
                danmakuToggle.setVisibility(View.VISIBLE);
            }
            // A visible-danmaku provider still falls into the off branch while an ad plays, per
            // controlStateOk().
            boolean enabled = danmakuToggleProvider.isDanmakuVisible() && controlStateOk();
            if (enabled) {
                if (danmakuToggle != null) {
                    danmakuToggle.getDrawable().setLevel(0); // 弹幕开启图标
                    if (verticalDanmakuSetting != null) {
                        verticalDanmakuSetting.setAlpha(1.0f);
                        verticalDanmakuSetting.setEnabled(true);
                    }
                }
                if (danmakuSendText != null) {
                    // When danmakuDisabledMini is true, the send box shows the mini-disabled
                    // string and stays unclickable; alpha is left unchanged.
                    if (!danmakuDisabledMini) {
                        danmakuSendText.setEnabled(true);
                        danmakuSendText.setClickable(true);
                        danmakuSendText.setAlpha(1.0f);
                    } else {
                        danmakuSendText.setText(PlayerResources.Strings.player_disable_danmaku_mini);
                        danmakuSendText.setEnabled(false);
                        danmakuSendText.setClickable(false);
                    }
                }

                // The dot shows only while the provider exposes danmaku settings and the stored
                // pink-dot setting (default true) is on; it is cleared for good in onClick.
                boolean afterChapter = danmakuToggleProvider.isDanmakuSettingsVisible() && PlayerSettings.DanmakuSettings.isPinkDotEnabled(getContext(), true);

                if (danmakuSettingDot != null) {
                    danmakuSettingDot.setVisibility(afterChapter ? View.VISIBLE : View.GONE);
                }
            } else {
                if (danmakuToggle != null) {
                    danmakuToggle.getDrawable().setLevel(1); // 弹幕关闭图标
                    // In the off branch the toggle is also hidden when the view model allows
                    // seeking for the hosting activity.
                    if (PlayerUgcVideoViewModel.isSeekEnabled(ThemeUtils.findActivity(getContext()))) {
                        danmakuToggle.setVisibility(View.INVISIBLE);
                    }
                }
                if (danmakuSendText != null) {
                    danmakuSendText.setAlpha(0.f);
                    danmakuSendText.setEnabled(false);
                    danmakuSendText.setClickable(false);
                    // The vertical settings button is dimmed only inside the send-box check, so a
                    // layout without the send box leaves it untouched.
                    if (verticalDanmakuSetting != null) {
                        verticalDanmakuSetting.setAlpha(0.f);
                        verticalDanmakuSetting.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * True when no ad-state provider is set.
     */
    private boolean controlStateOk() {
        return adStateProvider == null || !adStateProvider.isPlayingAd();
    }

    /**
     * Runs only when the page-list or season provider changes, with -1 and fromUser true so the
     * throttle always passes. The season provider takes precedence over the page list for both
     * views.
     */
    private void updatePageControls(int position, boolean fromUser) {
        if (fromUser || (position % 6 == 0)) {
            if (pageListSelector != null) {
                if (ugcSeasonProvider != null) {
                    pageListSelector.setText(PlayerResources.Strings.VideoView_page_list_selector);
                    pageListSelector.setVisibility(ugcSeasonProvider.isSeasonActive() ? View.VISIBLE : View.GONE);
                } else if (pageListProvider != null) {
                    pageListSelector.setText(PlayerResources.Strings.VideoView_page_list_selector);
                    pageListSelector.setVisibility(pageListProvider.isMultiPage() ? View.VISIBLE : View.GONE);
                } else {
                    pageListSelector.setVisibility(View.GONE);
                }
            }
            if (playNextButton != null) {
                // Watch-later mode shows the next button before the season and multi-page rules
                // are consulted.
                if (nextPageProvider != null && nextPageProvider.isWatchLater()) {
                    playNextButton.setVisibility(View.VISIBLE);
                } else if (ugcSeasonProvider != null) {
                    playNextButton.setVisibility(ugcSeasonProvider.isSeasonActive() ? View.VISIBLE : View.GONE);
                } else if (pageListProvider != null) {
                    playNextButton.setVisibility(pageListProvider.isMultiPage() ? View.VISIBLE : View.GONE);
                } else {
                    playNextButton.setVisibility(View.GONE);
                }
            }

        }
    }

    private void updateTitle(boolean fromUser) {
        // Titles are pulled only on user-driven ticks.
        if (playerCallback != null && titleText != null && fromUser) {
            CharSequence currentTitle = playerCallback.getTitle();
            // Comparing strings first avoids setting the same title again on each user tick.
            if (currentTitle != null && !TextUtils.equals(currentTitle.toString(), titleText.getText().toString())) {
                titleText.setText(currentTitle);
            }
        }
    }

    private void updateNextButton() {
        if (playNextButton != null) {
            // Next is enabled when any source has a following item: the player's own list, a
            // non-empty watch-later list in watch-later mode, or a UGC season ready to play.
            if ((playerCallback != null && playerCallback.hasNext())
                    || (nextPageProvider != null && nextPageProvider.isWatchLater() && nextPageProvider.hasWatchLaterList())
                    || UgcSeasonUtils.isReadyToPlay(ugcSeasonProvider)) {
                playNextButton.setImageTintList(PlayerResources.Colors.white);
                playNextButton.setOnClickListener(this);
                playNextButton.setClickable(true);
            } else {
                // Disabled state uses the 30 % white tint and removes the click listener, so taps
                // never reach onClick.
                playNextButton.setImageTintList(PlayerResources.Colors.white_alpha30);
                playNextButton.setOnClickListener(null);
                playNextButton.setClickable(false);
            }
        }
    }

    /* ========== 核心方法 ========== */

    /**
     * 设置Seek的进度和最大值，支持正在拖动就不设置，同时将最大值和缓存进度的进度UI更新放在一起
     */
    public void setProgressAndMax(int progress, int max, boolean incremental) {
        // Ignored without a player callback, for negative progress, for a max of zero or less, and
        // for incremental calls during a drag; non-incremental callers such as setPosition update
        // even while seeking.
        if (playerCallback != null && !(incremental && seeking) && progress >= 0 && max > 0) {
            // Clamps overshoot, e.g. progress 61000 with max 60000 is drawn as 60000.
            if (progress > max)
                progress = max;
            if (progressBar != null) {
                progressBar.setMax(max);
                progressBar.setProgress(progress);
                // Buffered amount is the player's buffer value times max, truncated; e.g. max
                // 200000 and 0.5 give 100000.
                progressBar.setSecondaryProgress((int) (max * playerCallback.getBufferPercent()));
            }
            updateTimeText(progress, max);
        }
    }

    /**
     * Formats both values with the same minutes-seconds formatter and joins them as "progress/max"
     * in the shared builder.
     */
    private void updateTimeText(int progress, int max) {
        if (timerText != null) {
            String timeText = TimeFormat2.formatMinutesSeconds(progress);
            String maxText = TimeFormat2.formatMinutesSeconds(max);

            if (timeBuilder == null)
                timeBuilder = new StringBuilder();
            timeBuilder.setLength(0);
            timeBuilder.append(timeText).append('/').append(maxText);

            timerText.setText(timeBuilder.toString());
        }
    }

    /**
     * Public entry to rebuild the send-box hint; does nothing before the root view exists.
     */
    public void refreshDanmakuHint() {
        Context ctx = getContext();
        if (ctx != null && danmakuSendText != null) {
            danmakuSendText.setText(buildDanmakuHint(ctx));
        }
    }

    /**
     * Starts from the built-in hint, replaces it with the configured copy on newer SDKs when that
     * copy is non-empty, then for logged-in users with answer status 1 or 2 builds a two-part text
     * whose second part uses the theme pink color. Other statuses keep the earlier hint; a null
     * context gives an empty string.
     */
    private CharSequence buildDanmakuHint(Context ctx) {
        // API 19 以上才使用配置的文案
        CharSequence hint = "";
        if (ctx != null) {
            boolean login = BiliAccount.getInstance(ctx).isLoggedIn();
            hint = ctx.getString(PlayerResources.Strings.PlayerController_tips_send_danmaku);
            // The check is strictly greater than KITKAT, so KITKAT itself keeps the built-in hint.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                String hintTemp = PlayerRouting.PlayerConfig.getDanmakuCopywriter();
                if (!TextUtils.isEmpty(hintTemp)) {
                    hint = hintTemp;
                }
            }
            if (login) {
                int userLevel = BiliAccount.getInstance(ctx).getAnswerStatus();
                switch (userLevel) {
                    case 1:
                        SpannableStringBuilder spanable1 = new SpannableStringBuilder();
                        spanable1.append(ctx.getString(PlayerResources.Strings.new_danmaku_input_user_level_hint_1));
                        SpannableHelper.appendSpanned(ctx.getString(PlayerResources.Strings.new_danmaku_input_user_level_hint_2), new ForegroundColorSpan(ThemeUtils.getThemeColor(ctx, PlayerResources.Colors.daynight_color_theme_pink)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spanable1);
                        hint = spanable1;
                        break;
                    case 2:
                        SpannableStringBuilder spanable2 = new SpannableStringBuilder();
                        spanable2.append(ctx.getString(PlayerResources.Strings.new_danmaku_input_user_level_hint_1));
                        SpannableHelper.appendSpanned(ctx.getString(PlayerResources.Strings.new_danmaku_input_user_level_hint_3), new ForegroundColorSpan(ThemeUtils.getThemeColor(ctx, PlayerResources.Colors.daynight_color_theme_pink)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, spanable2);
                        hint = spanable2;
                        break;
                    default:
                }

            }
        }
        // Returns a plain string or a spannable; both go straight into setText.
        return hint;
    }

    /**
     * Null until createView has run, which is why callers check the context before use.
     */
    private Context getContext() {
        return rootView != null ? rootView.getContext() : null;
    }

    public void setPlayState(int state) {
        if (playerCallback != null) {
            // 0、1以外的状态按播放器当前是否在播放决定
            if (state != 0 && state != 1) {
                // Any other state, e.g. the -1 passed by refreshControls, is resolved from the
                // player: playing gives level 1, otherwise 0.
                state = playerCallback.isPlaying() ? 1 : 0;
            }

            if (playButton != null) {
                playButton.setImageLevel(state);
            }
        }
    }

    private void updateSpeedText() {
        if (qualityText != null && speedSelector != null) {
            // The selector writes the current quality label into the view itself.
            speedSelector.updateQualityLabel(qualityText);
        }
    }

    private void updateNetworkTips(int position, long duration, boolean fromUser) {
        // The explicit position < 0 check is needed because in Java -1 % 6 is -1, not 0;
        // setChapterProvider passes -1 to force a refresh.
        if (fromUser || (position < 0) || (position % 6 == 0)) { // 网络提示较少变化，每6次刷新一次
            if (tipsTitle != null) {
                Context ctx = getContext();
                if (ctx != null) {
                    StringBuilder tips = new StringBuilder();
                    // A non-empty provider title replaces the network text and returns early
                    // without touching the tip's visibility.
                    if (titleProvider != null) {
                        String currentTitle = titleProvider.getTitleText();
                        if (!TextUtils.isEmpty(currentTitle)) {
                            tips.append(currentTitle);
                            tipsTitle.setText(tips.toString());
                            return;
                        }
                    }
                    // No active network gives the disabled text; an empty network name gives the
                    // unknown text.
                    NetworkInfo info = NetworkUtils2.getActiveNetworkInfo(ctx);
                    if (info == null) {
                        tips.append(ctx.getResources().getString(PlayerResources.Strings.Player_controller_title_network_disable));
                    } else {
                        String result = NetworkUtils5.getNetworkName(info);
                        if (TextUtils.isEmpty(result)) {
                            tips.append(ctx.getResources().getString(PlayerResources.Strings.Player_controller_title_network_un_know));
                        } else {
                            // Locale.US keeps the upper-casing independent of the device language.
                            tips.append(result.toUpperCase(Locale.US));
                        }
                    }
                    // The tip is made visible whenever network text is shown.
                    tipsTitle.setVisibility(View.VISIBLE);
                    tipsTitle.setText(tips.toString());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleText) {
            // Counts title taps; on the tenth the counter resets to 0 and the media-info event is
            // sent, e.g. taps 1 to 9 only count.
            if (++titleTapCount >= 10) { // 10次连击触发
                titleTapCount = 0;
                playerCallback.sendEvent("BasePlayerEventShowMediaInfo");
            }
        } else if (v == playButton) {
            // Only toggles playback; the play icon is corrected on the next tick through
            // setPlayState(-1).
            playerCallback.togglePlay();
        } else if (v == backButton) {
            // Back is delegated to the player before the two click reports are sent.
            playerCallback.onBackPressed();
            playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "player.player-screen.player-control.top-back.click", "click", "2", "");
            playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.ReportEvent("player.player.back.0.player"));
        } else if (v == qualityText) {
            // The bottom panel is passed as the container for the quality picker.
            if (speedSelector != null)
                speedSelector.onQualityClick(qualityText, bottomContainer);
        } else if (v == shareButton) {
            if (shareHandler != null)
                shareHandler.onShare(shareButton, bottomContainer);
        } else if (v == danmakuSendText) {
            if (danmakuToggleProvider != null)
                danmakuToggleProvider.onDanmakuSendClick();
        } else if (v == settingsButton) {
            // The more-menu opens against the top panel; the entrance report is sent even when no
            // listener is set.
            if (moreMenuListener != null) {
                moreMenuListener.onMoreClick(v, topContainer);
            }
            playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.ReportEvent("player.player.full-more.entrance.player"));
        } else if (v == danmakuToggle) { // 用动画切换弹幕发送框和弹幕设置按钮
            // The toggle needs the provider, send box and settings button all present; otherwise
            // the tap has no effect.
            if (danmakuToggleProvider != null && danmakuSendText != null && verticalDanmakuSetting != null) {
                if (danmakuToggleProvider.isDanmakuVisible()) {
                    // Turning danmaku off fades the send box and settings button to 0 over 250 ms.
                    // When animate() gives null, the views are hidden directly instead.
                    ViewPropertyAnimator animator = danmakuSendText.animate();
                    if (animator != null) {
                        // Cancelling first stops a fade still running from a quick previous tap;
                        // the cancel itself triggers fadeListener, which resyncs from the
                        // provider.
                        animator.cancel();
                        animator.alpha(0.f).setDuration(250).setListener(fadeListener).start();
                    } else {
                        danmakuSendText.setVisibility(View.INVISIBLE);
                    }

                    ViewPropertyAnimator animator2 = verticalDanmakuSetting.animate();
                    if (animator2 != null) {
                        animator2.cancel();
                        animator2.alpha(0.f).setDuration(250).setListener(fadeListener).start();
                    } else {
                        verticalDanmakuSetting.setVisibility(View.INVISIBLE);
                    }

                    if (danmakuSettingDot != null && PlayerSettings.DanmakuSettings.isPinkDotEnabled(getContext(), true)) {
                        danmakuSettingDot.setAlpha(0.f);
                    }
                    // Icon, provider state and listener change at once, while the views fade;
                    // fadeListener redraws them from the new provider state when the fade ends.
                    danmakuToggle.getDrawable().setLevel(1); // 弹幕关闭图标
                    danmakuToggleProvider.setDanmakuVisible(false);
                    // Removing the listener keeps the faded send box from opening input while
                    // danmaku is off.
                    danmakuSendText.setOnClickListener(null);
                    // The toggle is dimmed to 0.8 while danmaku is off and restored to full
                    // opacity when it is turned back on.
                    danmakuToggle.setAlpha(0.8f);
                    playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.ReportEvent("player.player.danmaku-switch.0.player", "switch", "2"));// 上报关闭弹幕
                } else {
                    // Turning danmaku on mirrors the off branch: fade in to 1, icon level 0,
                    // provider visible, send box clickable again, report "1".
                    ViewPropertyAnimator animator = danmakuSendText.animate();
                    if (animator != null) {
                        animator.cancel();
                        animator.alpha(1.f).setDuration(250).setListener(fadeListener).start();
                    } else {
                        danmakuSendText.setVisibility(View.VISIBLE);
                    }

                    ViewPropertyAnimator animator2 = verticalDanmakuSetting.animate();
                    if (animator2 != null) {
                        animator2.cancel();
                        animator2.alpha(1.f).setDuration(250).setListener(fadeListener).start();
                    } else {
                        verticalDanmakuSetting.setVisibility(View.VISIBLE);
                    }

                    if (danmakuSettingDot != null && PlayerSettings.DanmakuSettings.isPinkDotEnabled(getContext(), true)) {
                        danmakuSettingDot.setAlpha(1.f);
                    }
                    danmakuToggle.getDrawable().setLevel(0); // 弹幕开启图标
                    danmakuToggleProvider.setDanmakuVisible(true);
                    danmakuSendText.setOnClickListener(this);
                    danmakuToggle.setAlpha(1.f);
                    playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.ReportEvent("player.player.danmaku-switch.0.player", "switch", "1"));// 上报开启弹幕
                }
            }
        } else if (v == adIcon) {
            // Ad-icon taps go only to the injected handler.
            if (adIconHandler != null)
                adIconHandler.onAdIconClick();
        } else if (v == screenToggleView) {
            // Screen switching is delegated; both reports are sent even without a handler.
            if (screenSwitchHandler != null)
                screenSwitchHandler.onTap();
            playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "player.player-screen.player-control.bottom-switch.click", "click", "2", "");
            playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.ReportEvent("player.player.switch.0.player", "switch_type", "2"));
        } else if (v == verticalDanmakuSetting) {
            // The danmaku settings panel opens inside the bottom panel and needs both the listener
            // and that panel.
            if (danmakuSettingListener != null && bottomContainer != null) {
                danmakuSettingListener.onDanmakuSettingClick(v, bottomContainer);
            }
            // Opening settings hides the pink dot and clears its stored flag, so
            // updateDanmakuControls no longer shows it.
            if (danmakuSettingDot != null && danmakuSettingDot.getVisibility() == View.VISIBLE) {
                danmakuSettingDot.setVisibility(View.GONE);
                PlayerSettings.DanmakuSettings.clearPinkDot(getContext());
            }
            playerCallback.sendEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.ReportEvent("player.player.danmaku-set.0.player"));
        } else if (v == pageListSelector) {
            // 优先处理ugc
            if (UgcSeasonUtils.isPlaying(ugcSeasonProvider)) {
                // A season that is playing takes the selector tap; otherwise the page-list
                // provider gets it, and with neither nothing opens.
                ugcSeasonProvider.onSeasonSelectorClick(v);
            } else if (pageListProvider != null) {
                pageListProvider.onPageSelectorClick(v);
            }
        } else if (v == playNextButton) {
            // Next follows the same precedence as updatePageControls: watch later, then a playing
            // season, then the player's own next; the click report is sent in every case.
            if (nextPageProvider != null && nextPageProvider.isWatchLater()) {
                nextPageProvider.playNextWatchLater();
            } else if (UgcSeasonUtils.isPlaying(ugcSeasonProvider)) {
                ugcSeasonProvider.playNextEpisode();
            } else {
                playerCallback.playNext();
            }
            playerCallback.sendEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_nextp_click", "click", "", "");
        }
    }

    /* ========== Seek事件处理 ========== */
    private static final int SEEK_GESTURE = 68;

    @Override
    public void release() { // 外部开始拖动进度
        // External seek start records action code 51, while touch drags on the bar record
        // SEEK_GESTURE, so the two sources carry different codes into the report.
        eventGate.recordAction(51);
        // Set before forwarding so onStartTrackingTouch sends "1" in its fast-seek report.
        fastSeekFlag = true;
        // Reuses the bar's own start handler, so external and touch seeks share one path.
        seekBarListener.onStartTrackingTouch(progressBar);
    }

    @Override
    public void setPlaybackState(int position, boolean fromUser, boolean by) {
        // Records the external seek event and its flag, then feeds the position through the bar
        // listener as if the bar had moved.
        eventGate.recordEvent(51, fromUser);
        this.seekFromPlayer = by;
        seekBarListener.onProgressChanged(progressBar, position, fromUser);
    }

    @Override
    public void setMuted(boolean by) { // 外部结束拖动进度
        // Records the click code for an external seek, stores the flag that decides which seeked
        // event is sent, then runs the normal stop handler.
        eventGate.recordClick(51);
        this.seekFromPlayer = by;
        seekBarListener.onStopTrackingTouch(progressBar);
    }

    @Override
    public void setPosition(int position, int duration) {
        // Non-incremental, so the bar is updated even while a drag is in progress.
        setProgressAndMax(position, duration, false);
    }

    @Override
    public int getCurrentPosition() {
        return (progressBar == null) ? 0 : progressBar.getMax();
    }

    @Override
    public int getDuration() {
        return (progressBar == null) ? 0 : progressBar.getProgress();
    }

    @Override
    public void setVolume(int progress) {
        if (progressBar != null) {
            // A programmatic setProgress also reaches onProgressChanged with fromUser false, which
            // refreshes the timer text.
            progressBar.setProgress(progress);
        }
    }

    @Override
    public boolean isPlaying() { // 是否正在拖动进度
        // True from the first user progress change of a drag until onStopTrackingTouch, not from
        // touch-down.
        return seeking;
    }

    /* ========== Public Listeners ========== */

    public void setTitleProvider(TitleProvider titleProvider) {
        this.titleProvider = titleProvider;
    }

    /**
     * 设置播放器事件触发器
     */
    public void setPlayerCallback(PlayerCallback playerCallback) {
        // Controls are refreshed only when a different callback instance is set; setting the same
        // one again does nothing more.
        boolean refresh = (this.playerCallback == playerCallback);
        this.playerCallback = playerCallback;
        if (!refresh) {
            refreshControls();
        }
    }

    public void setSpeedSelector(QualitySelector speedSelector) {
        this.speedSelector = speedSelector;
        speedSelector.updateQualityLabel(qualityText);
    }

    public void setMoreMenuListener(MoreMenuListener moreMenuListener) {
        this.moreMenuListener = moreMenuListener;
    }

    public void setDanmakuToggleProvider(DanmakuController danmakuController) {
        this.danmakuToggleProvider = danmakuController;
        // Availability is sampled right away so danmakuDisabledMini matches the new provider
        // before the next show.
        this.danmakuDisabledMini = isDanmakuEnabled();
    }

    public void setDanmakuSettingListener(DanmakuSettingListener danmakuSettingListener) {
        this.danmakuSettingListener = danmakuSettingListener;
    }

    public void setNextPageProvider(WatchLaterProvider watchLaterProvider) {
        this.nextPageProvider = watchLaterProvider;
    }

    public void setShareHandler(ShareHandler shareHandler) {
        this.shareHandler = shareHandler;
    }

    public void setScreenSwitchHandler(ScreenSwitchHandler listener) {
        this.screenSwitchHandler = listener;
    }

    public void setChapterProvider(RecommendListener chapterProvider) {
        // A changed provider forces an unthrottled network-tip refresh; -1 for both values passes
        // the position < 0 check.
        boolean refresh = (this.chapterProvider == chapterProvider);
        this.chapterProvider = chapterProvider;
        if (!refresh) {
            updateNetworkTips(-1, -1L, true);
        }
    }

    public void setAdIconHandler(AdIconClickListener adIconClickListener) {
        this.adIconHandler = adIconClickListener;
    }

    public void setAdStateProvider(ControlStateProvider adStateProvider) {
        this.adStateProvider = adStateProvider;
    }

    public void setPageListProvider(PageListProvider pageListProvider) {
        // A different page-list provider immediately re-evaluates the selector and next-button
        // visibility.
        boolean refresh = (this.pageListProvider == pageListProvider);
        this.pageListProvider = pageListProvider;
        if (!refresh) {
            updatePageControls(-1, true);
        }
    }

    public void setUgcSeasonProvider(UgcSeasonProvider provider) {
        // Same refresh rule as the page-list setter; the season provider takes precedence inside
        // updatePageControls.
        boolean refresh = (ugcSeasonProvider == provider);
        this.ugcSeasonProvider = provider;
        if (!refresh) {
            updatePageControls(-1, true);
        }
    }

    @Override
    public void getSeekBarLocation(int[] location) {
        if (progressBar != null) {
            // Fills the caller's array with window coordinates; the array must have at least two
            // slots, and it is left unchanged when the bar is absent.
            progressBar.getLocationInWindow(location);
        }
    }

    @Override
    public int getSeekBarWidth() {
        // Usable track width: e.g. a 600 px bar with 20 px padding on each side gives 560.
        return progressBar.getWidth() - progressBar.getPaddingLeft() - progressBar.getPaddingRight();
    }

    @Override
    public int getSeekBarPaddingLeft() {
        return progressBar.getPaddingLeft();
    }

    @Override
    public void updateAdIcon(Bundle ext) {
        // Missing extras or a missing key default to type 100, which hides the icon.
        int adIconShowType = 100;
        String adIconUrl = "";
        if (ext != null) {
            adIconShowType = ext.getInt("icon_type", 100);
            // Without the key the URL is null for type 102 and is passed as is to the image
            // loader.
            adIconUrl = ext.getString("icon_url");
        }

        // 100：不显示；101：显示推荐商品图标；102：显示网络图片
        if (adIconShowType == 100) {
            adIcon.setVisibility(View.GONE);
        } else if (adIconShowType == 101) {
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setImageResource(PlayerResources.DrawableIds.ic_ad_player_recommend_goods);
        } else if (adIconShowType == 102) {
            adIcon.setVisibility(View.VISIBLE);
            // Any type other than 100, 101 or 102 leaves the icon as it was.
            ImageLoader.getInstance().loadImage(adIconUrl, adIcon);
        }
    }

    // ========== 高能观点 ============

    private List<ThumbnailInfo.EnergeticPoint> energeticPoints;

    @Override
    public void setEnergeticPoints(List<ThumbnailInfo.EnergeticPoint> points) {
        // 相同列表不重复设置
        if (progressBar instanceof HighEnergySeekBar && energeticPoints != points) {
            // The incoming list is cached before the null substitution, so a later null call is
            // recognised as identical and skipped.
            this.energeticPoints = points;
            if (points == null) {
                // Null is drawn as an empty set of segments, clearing the bar's highlights.
                points = EMPTY_ENERGETIC_POINTS;
            }
            List<HighEnergySeekBar.EnergeticSegment> energeticParts = new ArrayList<>(points.size());
            for (ThumbnailInfo.EnergeticPoint point : points) {
                // Each point's from and to are multiplied by 1000, e.g. 30 and 45 become 30000 and
                // 45000, and placed against the player's current duration.
                energeticParts.add(new HighEnergySeekBar.EnergeticSegment(playerCallback.getDuration(), point.from * 1000, point.to * 1000, point));
            }
            ((HighEnergySeekBar) progressBar).setEnergeticParts(energeticParts);
        }
    }

    @Override
    public void clearEnergeticPoints() {
        // Dropping the cached list lets the same list be applied again by setEnergeticPoints.
        energeticPoints = null;
        if (progressBar instanceof HighEnergySeekBar) {
            ((HighEnergySeekBar) progressBar).clearEnergeticParts();
        }
    }

    /* ========== 调整UI使用的静态方法 ========== */

    /**
     * 生成标准的圆角矩形，作为View的背景
     */
    public static Drawable createRoundedBackground(Context context, int radiusDp, int color) {
        // Converts dp to pixels with the display density, truncated; e.g. 4 dp at density 2.0
        // gives 8 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, context.getResources().getDisplayMetrics());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(px);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(color);
        return background;
    }

    /**
     * Implemented by the host to switch screen mode when the toggle is tapped.
     */
    public interface ScreenSwitchHandler {

        void onTap();
    }

    /**
     * Receives the share button as anchor and the bottom panel as container for the share UI.
     */
    public interface ShareHandler {

        void onShare(View anchor, ViewGroup panel);
    }
}
