/*
 * Polls a sleep-mode timer once a second to warn with a toast when about a minute is left and,
 * when it runs out, to show a full-screen stop layout, pause playback and let the screen turn off.
 * The polling Runnable reads the remaining time from SleepModeController, which onActivityStart
 * creates before first posting the Runnable; onActivityStop (when finishing) and onActivityDestroy
 * remove it. mActivityStopped and mTempPlayPause, set by lifecycle callbacks and the
 * DemandPlayerEventPlayPause event, decide whether completion or a return from background also
 * triggers onTime. Either button on the stop layout hides it and may resume playback through
 * dismissSleepViewAndResume.
 */
package tv.danmaku.biliplayer.features.sleepmode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import app.AppResources;
import app.player.DensityUtils;
import app.player.EventHub;
import app.player.PlayerContext2;

import com.bilibili.base.BiliContext;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.PlayerCompletionPayLayout;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class DemandSleepModeAdapter extends PlayerAdapter implements EventHub.EventListener {

    /**
     * Durations in milliseconds, compared against the controller's left time.
     */
    private static final long SECOND = 1000;
    private static final long MINUTE = 1000 * 60;

    private PlayerCompletionPayLayout mSleepView;

    private boolean mIsPlayingBeforeSleep;
    private boolean mActivityStopped;
    private boolean mTempPlayPause;

    private SleepModeController mSleepModeHelper;

    /**
     * Each flag lets its alert fire once per window; both reset once the left time is outside both
     * windows.
     */
    private boolean mOneMinuteAlerted = false;
    private boolean mOnTimeAlerted = false;

    public DemandSleepModeAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    /**
     * Reposts itself every 1000 ms, so each window below spans two seconds to make sure at least
     * one tick lands inside it despite timing drift. For example, a tick at 60 500 ms left falls
     * in the one-minute window and one at 400 ms falls in the on-time window. It dereferences
     * mSleepModeHelper, so it must not run before initRoute.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long time = mSleepModeHelper.getLeftTime();

            // Window is (59 s, 61 s]; the default Integer.MIN_VALUE returned when no state is
            // available lands in the reset branch.
            if (time > 59 * SECOND && time <= 61 * SECOND) {
                if (!mOneMinuteAlerted) {
                    onLastMinute();
                    mOneMinuteAlerted = true;
                }
            } else if (time > -SECOND && time <= SECOND) {
                if (!mOnTimeAlerted) {
                    onTime();
                    mOnTimeAlerted = true;
                }
            } else {
                mOneMinuteAlerted = false;
                mOnTimeAlerted = false;
            }

            // Reposted on every branch, so polling continues until removeCallbacks is called.
            postDelay(this, 1000);
        }
    };

    /**
     * Does nothing until initRoute has created the controller.
     */
    private void continueTimerInBackground(boolean continueTimer) {
        if (mSleepModeHelper != null) {
            mSleepModeHelper.setContinueInBackground(continueTimer);
        }
    }

    private void initRoute() {
        if (mSleepModeHelper == null) {
            mSleepModeHelper = new SleepModeController();
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this,
                "BasePlayerEventPlayPauseToggle",
                "DemandPlayerEventPlayPause",
                "DemandPlayerEventIsHigherPopupShown");
    }

    @Override
    public void onRelease() {
        if (mSleepView != null) {
            mSleepView.hide();
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("BasePlayerEventPlayPauseToggle".equals(event)) {
            if (args != null && args.length >= 1 && args[0] instanceof Boolean) {
                if ((Boolean) args[0] && mSleepView != null && mSleepView.isShowing()) {
                    mSleepView.hide();
                }
            }
        } else if ("DemandPlayerEventPlayPause".equals(event)) {
            mTempPlayPause = (args != null) && (args.length > 0) && Boolean.TRUE.equals(args[0]);
        }else if ("DemandPlayerEventIsHigherPopupShown".endsWith(event)) {
            if(mSleepView != null && mSleepView.isShowing() && args.length>1 &&
                    (args[0] instanceof DemandPlayerEvent.DemandPopupWindows) &&
                    (args[1] instanceof DemandPlayerEvent.PopupQueryResult)){
                DemandPlayerEvent.PopupQueryResult queryResult = (DemandPlayerEvent.PopupQueryResult) args[1];
                DemandPlayerEvent.DemandPopupWindows popup = (DemandPlayerEvent.DemandPopupWindows) args[0];
                queryResult.items.add(popup.priority<DemandPlayerEvent.DemandPopupWindows.SleepMode.priority ? true:false);
            }
        }
    }


    @Override
    public void onActivityStart() {
        initRoute();
        // Removing first keeps a single polling chain; a second start without it would double the
        // tick rate.
        removeCallbacks(mRunnable);
        postDelay(mRunnable, 1000);

        mActivityStopped = false;

        //关注一下播放中的时候，选择定时播放，进入后台，时间到停止播放。后台回来之后可以暂停
        if (isPlayingComplete() && mTempPlayPause) {
            onTime();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Ads are skipped, and while stopped the check is left to onActivityStart, which calls
        // onTime on return.
        if (!PlayerHelperKt.isAdPlaying(this) && mTempPlayPause && !mActivityStopped) {
            onTime();
        }

        // The base handling runs after onTime, so the pause and stop layout are already in place.
        super.onCompletion(mp);
    }

    @Override
    public void onActivityStop() {
        Activity activity = getActivity();
        PlayerParams params = getPlayerParams();
        boolean enableBg = false;
        if (params != null) {
            Object value = ParamsBundle.fromParams(params).getValue("bundle_key_player_params_controller_enable_background_music", false);
            enableBg = (boolean) value;
        }

        // A finishing activity is treated as destroyed, so the polling chain ends there rather
        // than waiting for onActivityDestroy.
        boolean isDestroyed = (activity == null || activity.isFinishing());
        //activity 注销，移除定时器
        if (isDestroyed) {
            removeCallbacks(mRunnable);
        }

        //在开启后台播放，未注销的activity 切换后台时，定时服务切到后台。
        if (!isDestroyed && enableBg) {
            continueTimerInBackground(true);
        } else {
            continueTimerInBackground(false);
        }

        mActivityStopped = true;
    }

    @Override
    public void onActivityDestroy() {
        removeCallbacks(mRunnable);
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldScreenMode, PlayerScreenMode newScreenMode) {
        super.onPlayerScreenModeChanged(oldScreenMode, newScreenMode);
        //屏幕模式切换后重新创建并显示停播界面
        if (mSleepView != null && mSleepView.isShowing()) {
            mSleepView.hide();
            // Rebuilt because the layout is created with the screen mode current at build time.
            showSleepViewAndPause();
        }
    }

    public void onLastMinute() {
        // No toast is shown while the activity is stopped or when the purchase flag applies.
        if (isVideoNeedPurchase() || mActivityStopped) {
            return;
        }
        PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToastFromRes(AppResources.Strings.PlayerTips_sleep_mode_last_minute));
    }

    public void onTime() {
        // Captured before pausing so dismissSleepViewAndResume can restore playback.
        mIsPlayingBeforeSleep = isPlaying();
        showSleepViewAndPause();
        // Set to true here and back to false when either stop-layout button is tapped.
        mPlayerController.setFirstStarted(true);
    }

    private void showSleepViewAndPause() {
        Context context = getContext();
        ViewGroup containerView = getControllerContainer();
        // Returns without pausing if there is no context or container, while onTime still records
        // the state and updates the controller.
        if (context == null || containerView == null) {
            return;
        }

        //保证单例，避免创建多个定时停播view
        if (mSleepView != null) {
            if (containerView.indexOfChild(mSleepView) != -1) {
                containerView.removeView(mSleepView);
            }
            ViewGroup parentView = (ViewGroup) mSleepView.getParent();
            if (parentView != null) {
                parentView.removeView(mSleepView);
            }
        }

        initSleepView(context, containerView, isInLandscapeScreenMode());
        // Tells other popups to close, naming SleepMode as the one taking over.
        this.postEvent("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.SleepMode);
        mSleepView.show();

        hideMediaControllers();
        pause();
        setKeepScreenOn(false);

        // Only when stopped with background playback off.
        if (isInBackground()) {
            this.postEvent("DemandPlayerEventPausedInBackground");
        }
    }

    /**
     * Playback resumes if it was playing when the timer fired or if isToResume is set; the
     * continue button passes true and the back button false.
     */
    private void dismissSleepViewAndResume(boolean isToResume) {
        if (mSleepView != null) {
            mSleepView.hide();
        }

        if (mIsPlayingBeforeSleep || isToResume) {
            resume();
        }

        setKeepScreenOn(true);
        this.postEvent("DemandPlayerEventSleepWindowDismiss");

        // Cleared so the next completion or activity start does not show the stop layout again.
        mTempPlayPause = false;

        hideMediaControllers();
    }


    private void initSleepView(Context context, ViewGroup containerView, boolean isHorScreen) {
        Resources resources = context.getResources();
        int buttonHeight = (int) resources.getDimension(AppResources.Dimens.player_button_height_normal);
        // The bottom margin is the resource dimension plus 16 density-scaled units.
        int marginBottom = (int) resources.getDimension(AppResources.Dimens.player_completion_layout_margin_bottom_normal);
        marginBottom += (int) DensityUtils.scaleByDensity(BiliContext.getApplication(), 16);
        mSleepView = PlayerCompletionPayLayout.createSleepMode(context,
                containerView,
                getCurrentScreenMode())
                .setTipsText(AppResources.Strings.PlayerTips_sleep_mode_on_time)
                .setPriceVisibility(View.GONE)
                .setPayButtonSize(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight)
                .setPayButtonText(AppResources.Strings.continue_play)
                .setContentBottomMargin(marginBottom)
                .setListener(new PlayerCompletionPayLayout.EmptyListener() {
                    @Override
                    public void onBackClick() {
                        mPlayerController.setFirstStarted(false);
                        dismissSleepViewAndResume(false);
                    }

                    @Override
                    public void onPriceClick() {

                    }

                    @Override
                    public void onPayClick() {
                        mPlayerController.setFirstStarted(false);
                        dismissSleepViewAndResume(true);
                    }
                });

        // Added hidden; showSleepViewAndPause calls show after posting the popup dismissal.
        mSleepView.hide();

        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the layout fills the container in both
        // directions.
        containerView.addView(mSleepView, -1, -1);
    }

    private void setKeepScreenOn(boolean keepScreenOn) {
        if (mPlayerController != null) {
            View surfaceView = mPlayerController.getSurfaceView();
            if (surfaceView != null) {
                surfaceView.setKeepScreenOn(keepScreenOn);
                // Applied to the root view as well as the surface so the flag covers the whole
                // window.
                surfaceView.getRootView().setKeepScreenOn(keepScreenOn);
            }
        }
    }

    private boolean isVideoNeedPurchase() {
        PlayerParams params = getPlayerParams();
        if (params != null) {
            String needPurchase = (String) ParamsBundle.fromParams(params).getValue("bundle_key_movie_need_purchase", "");
            // True only for the values "1" and "3"; an absent value defaults to "" and gives
            // false.
            return ("1".equals(needPurchase) || "3".equals(needPurchase));
        }

        return false;
    }

    private boolean isInBackground() {
        Object value;
        PlayerParams params = getPlayerParams();
        boolean enableBg = false;
        if (params != null) {
            value = ParamsBundle.fromParams(params).getValue("bundle_key_player_params_controller_enable_background_music", false);
            enableBg = (boolean) value;
        }

        // Counts as background only while stopped with background playback disabled; with it
        // enabled, playback is expected to go on.
        return mActivityStopped && !enableBg;
    }

}
