/*
 * Drives the preview shown while the user drags the progress bar: either a card above the seek bar
 * with a thumbnail and/or energetic point, or a centred text toast with position and duration.
 * Seek events from the event hub reach onEvent, which records the start position, calls
 * showProgress on each drag update and hideProgress on release, then restores the controller
 * visibility seen before the drag. A ThumbnailSeekManager, rebuilt in a posted task on prepare and
 * resume, supplies bitmaps and energetic points through mCallback. Work that needs a prepared
 * video is queued in mWaitingVideoPreparedRunnables and drained in onPrepared.
 */
package tv.danmaku.biliplayer.features.seek;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import common.AppResources;
import app.player.EventArgs;
import app.player.EventHub;
import app.player.HandlerFactory;
import app.player.NetworkUtils5;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerRouting;
import app.player.PlaybackSelection;
import app.player.ScreenUtils2;
import app.player.TimeFormat2;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.context.controller.EnergeticPointsListener;
import tv.danmaku.biliplayer.context.controller.SeekableControllerWidget;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.features.verticalplayer.VideoScreenModeHelper;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Show seek progress
 */
public final class PlayerThumbnailAdapter extends PlayerAdapter implements EventHub.EventListener {
    /**
     * Reassigned inside the task that initThumbnail posts and read by the seek and event paths;
     * null until that task runs and again after onActivityDestroy.
     */
    private volatile  ThumbnailSeekManager mSeekingThumbnailManager   = null;
    /**
     * Set from the interact-options-panel event; while true, showProgress returns at once and
     * seeking does not show the controllers.
     */
    private boolean                        mInteractOptionsPanelIsShowing = false;
    /**
     * Controller visibility captured at pre-seek so the seek-end branch can restore it; reset to
     * false afterwards.
     */
    private boolean                        mControllerShownBeforeSeek = false;
    /**
     * Start position of the drag, taken from the pre-seek event, used for the "+Ns" offset and
     * cleared when the seek ends.
     */
    private Integer                        mBeginProgress;
    private PlayerToast                    mCenterPlayerToast;
    /**
     * Loaded in onPrepared; used only for precise drags that have a start position.
     */
    private String                         mProgressTextFMT;
    /**
     * The current controller when it is a SeekableControllerWidget, otherwise null; it provides
     * seek bar geometry and may receive energetic points.
     */
    private SeekableControllerWidget mAbsDemandMediaController;
    /**
     * True after a non-ad onPrepared, false after a page switch, and recomputed from isPrepared on
     * resume; it gates initThumbnail and decides whether the energetic-points task runs now or is
     * queued.
     */
    private boolean                        mIsVideoPrepared;
    /**
     * Copied from player config in onPrepared; supportThumbnail is false while this is false.
     */
    private boolean                        onlineTriggerStarted = false;
    /**
     * Created at most once by initPlayerThumbnail.
     */
    private SeekThumbnailToast mThumbnailViewHolder;

    /**
     * Tasks deferred until the next prepared callback, run in insertion order.
     */
    private List<Runnable> mWaitingVideoPreparedRunnables = new ArrayList<>();

    public PlayerThumbnailAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    /**
     * The contains check stops the same runnable instance from being queued twice when several
     * controller changes or resumes happen before preparation.
     */
    private void runAtVideoPrepared(Runnable runnable) {
        if (!mWaitingVideoPreparedRunnables.contains(runnable)) {
            mWaitingVideoPreparedRunnables.add(runnable);
        }
    }

    @Override
    public void onPlayerScreenModeChanged(@Nullable PlayerScreenMode oldMode, @Nullable PlayerScreenMode newMode) {
        super.onPlayerScreenModeChanged(oldMode, newMode);
        // Forces updateThumbnailPosition to re-measure the window bottom, which changes with the
        // screen mode.
        deviceHeight = -1;
    }

    @Override
    public void onAttached(@Nullable PlaybackSelection s) {
        super.onAttached(s);
        registerEvent(this,
                "DemandPlayerEventMediaProgressSeeking",
                "DemandPlayerEventMediaProgressSeeked",
                "DemandPlayerEventMediaProgressPreSeeking",
                "BasePlayerEventPlayingPageChanged",
                "DemandPlayerEventProgressHighEnergeticPartTap",
                "DemandPlayerEventOnSwitchPage",
                "DemandPlayerEventOnInteractOptionsPanelIsShowing"
        );
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);

        // During ads the prepared flag and queue stay untouched, so queued tasks wait for the main
        // video's prepare.
        if (PlayerHelperKt.isAdPlaying(this)) {
            return;
        }
        // Must be set before initThumbnail, because the manager is created with the current
        // supportThumbnail result.
        onlineTriggerStarted = PlayerRouting.PlayerConfig.isVideoShotTrigger();
        mIsVideoPrepared = true;
        if (supportThumbnail() || supportEnergeticPoint()) {
            initThumbnail();
        }

        // Removing each task before running it leaves the queue empty once the loop ends.
        while (!mWaitingVideoPreparedRunnables.isEmpty()) {
            mWaitingVideoPreparedRunnables.remove(0).run();
        }

        Context context = BiliContext.application();
        mProgressTextFMT = context.getString(AppResources.Strings.PlayerController_toast_message_play_progress_fmt);
    }

    @Override
    public void onMediaControllerChanged(OverlayController oldController, OverlayController controller) {
        super.onMediaControllerChanged(oldController, controller);

        if (controller instanceof SeekableControllerWidget) {
            mAbsDemandMediaController = (SeekableControllerWidget) controller;
        } else {
            mAbsDemandMediaController = null;
        }

        // Energetic points go to the new controller now when prepared, otherwise on the next
        // onPrepared.
        if (!mIsVideoPrepared) {
            runAtVideoPrepared(mSetEnergeticPointsRunnable);
        } else {
            mSetEnergeticPointsRunnable.run();
        }
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();

        if (mThumbnailViewHolder != null) {
            mThumbnailViewHolder.hide();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

        // initThumbnail checks mIsVideoPrepared, which at this point still holds its value from
        // before this resume; the flag is refreshed only on the next line.
        if (supportThumbnail() || supportEnergeticPoint()) {
            initThumbnail();
        }

        mIsVideoPrepared = isPrepared();
        if (!mIsVideoPrepared) {
            runAtVideoPrepared(mSetEnergeticPointsRunnable);
        } else {
            mSetEnergeticPointsRunnable.run();
        }
    }

    /**
     * Skipped without an activity or root view, so callers must still null-check
     * mThumbnailViewHolder.
     */
    private void initPlayerThumbnail() {
        final Activity activity = getActivity();
        final ViewGroup rootView = getRootView();
        if (activity == null || rootView == null || mThumbnailViewHolder != null) {
            return;
        }
        mThumbnailViewHolder = new SeekThumbnailToast(this);
        mThumbnailViewHolder.attachToParent(activity, rootView);
    }


    private boolean supportThumbnail() {
        boolean mobileNetShot = FreeDataPlayerUtils.isEnabled() && FreeDataPlayerUtils.isActive(BiliContext.application());
        Context context = getContext();
        // A mobile network passes only when free-data is both enabled and active.
        return onlineTriggerStarted
                && context != null
                && mAbsDemandMediaController != null
                && (!NetworkUtils5.isMobileNetwork(context) || mobileNetShot)
                && !isInMultiWindowMode(); //player support thumbnail feature
    }

    private boolean supportEnergeticPoint() {
        // isVerticalVideo returns true when there is no player controller, so energetic points are
        // then off.
        return !isVerticalVideo() && isAvailable() && isEnableHighEnergeticPoint();//player support energetic point feature
    }

    private boolean supportEnergeticPointDetail() {
        // Unlike supportEnergeticPoint, the detail card requires landscape mode instead of a
        // non-vertical video.
        return isInLandscapeScreenMode() && isAvailable() && isEnableHighEnergeticPoint();//player support energetic point feature
    }

    private boolean isVerticalVideo() {
        if (mPlayerController == null) {
            return true;
        }
        return VideoScreenModeHelper.getOrientationType(mPlayerController.getPlayerInfo()) == 1;
    }

    private boolean isEnableHighEnergeticPoint() {
        // Defaults to true when the bundle has no such key.
        boolean result = ParamsBundle.fromParams(getPlayerParams())
                .getValue("bundle_key_enable_high_energetic_point", true);
        return result;
    }

    /**
     * Decides from purchase state whether energetic points may show: true when either bundle flag
     * is "1", when ep_status is none of 5-9, 12 or 13, or when it is 5, 6, 7 or 13 and the account
     * is VIP. Example: status 6, not bought, non-VIP gives false; the same with VIP gives true;
     * status 9 unbought gives false even for VIP.
     */
    private boolean isAvailable() {
        PlayerParams playerParams = getPlayerParams();
        if (playerParams == null || playerParams.videoParams == null) {
            return false;
        }
        if (getPlayerParamsHolder() == null) {
            return false;
        }

        int epStatus = getEpStatus();
        boolean isPaidStatus1 = epStatus == 5 || epStatus == 7;
        boolean isPaidStatus2 = epStatus == 9;
        boolean isPaidStatus3 = epStatus == 6;
        boolean isPaidStatus4 = epStatus == 8;
        boolean isPaidStatus5 = epStatus == 12;
        boolean isPaidStatus6 = epStatus == 13;
        ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
        boolean boughtOrNotPay = "1".equals(
                bundle.getValue("bundle_key_bangumi_buy_status", ""))
                || "1".equals(
                bundle.getValue("bundle_key_season_pay_pack_paid", ""));
        Context context = getContext();
        return boughtOrNotPay
                || !(isPaidStatus1 || isPaidStatus2 || isPaidStatus3 || isPaidStatus4 || isPaidStatus5 || isPaidStatus6)
                || ((isPaidStatus1 || isPaidStatus3 || isPaidStatus6) && BiliAccount.getInstance(context).isVip());
    }

    private int getEpStatus() {
        PlayerParams playerParams = getPlayerParams();
        if (playerParams == null || playerParams.videoParams == null) {
            // The default 2 lies outside the listed statuses, so isAvailable treats it as
            // available.
            return 2;
        }
        return playerParams.videoParams.getResolveParams().mExtraParams.get("ep_status", 2);
    }


    private boolean matchedVerticalFullScreenMode() {
        // Vertical full screen qualifies only when the display width exceeds 720 px.
        return isInVerticalFullScreenMode() && getContext() != null && ScreenUtils2.getDisplayWidth(getContext()) > 720;
    }

    /**
     * Reusable buffer filled with the seek bar's window coordinates.
     */
    private int[] seekBarLocation = new int[2];
    /**
     * Cached bottom of the visible window; -1 means not yet measured.
     */
    private int deviceHeight = -1;

    /**
     * Positions are milliseconds. With screenshots available, the card shows the position, a
     * signed offset and optionally an energetic point (mode 3, else 1). Without them, an energetic
     * point card (mode 2) or nothing is shown alongside a centred text toast. A toast-touch drag
     * shows the gesture-seek toast instead.
     */
    protected void showProgress(Integer position, Integer trackLength, Integer beginProgress, boolean preciseDragging,
                                boolean isToastTouch) {
        if (mInteractOptionsPanelIsShowing) {
            return;
        }
        final long duration = trackLength;

        String positionStr = TimeFormat2.formatMinutesSeconds(position);
        final String durationStr = TimeFormat2.formatMinutesSeconds((int) duration);

        if (isVerticalPlaying() || isToastTouch) {
            // Posts the gesture-seek toast whenever isToastTouch is true.
            if (isToastTouch) {
                PlayerToastFactory.postShow(this, PlayerToastFactory.createCenterToast(
                        BiliContext.application().getResources().getString(AppResources.Strings.PlayerController_gesture_seek)));
            }
        }

        boolean showScreenShot = supportThumbnail() && (isInLandscapeScreenMode() || matchedVerticalFullScreenMode())
                && mSeekingThumbnailManager != null
                && mSeekingThumbnailManager.hasThumbnails();
        // Looked up even when screenshots are off, since the text-toast path can still show the
        // point.
        final ThumbnailInfo.EnergeticPoint pointByPosition = mSeekingThumbnailManager != null
                ? mSeekingThumbnailManager.getEnergeticPoint((long) position) : null;
        boolean showEnergeticPoint = supportEnergeticPointDetail() && pointByPosition != null;
        // Creates the card holder, if possible, before either branch touches it.
        initPlayerThumbnail();
        if (showScreenShot && mSeekingThumbnailManager != null) {
            beginProgress = beginProgress == null ? 0 : beginProgress;
            // Whole seconds, truncated toward zero: start 10000, position 73500 gives 63 and
            // "+63s"; position 5000 with start 10000 gives -5 and "-5s", the sign coming from the
            // number itself; equal positions give "0s".
            Integer offset = 1 * (position - beginProgress) / 1000;
            String text = offset > 0 ? String.format("+%ss", offset) : String.format("%ss", offset);
            if (isToastTouch) {
                mCenterPlayerToast = PlayerToastFactory.createCenterToast(
                        BiliContext.application().getResources().getString(AppResources.Strings.PlayerController_gesture_seek));
                PlayerToastFactory.postShow(this, mCenterPlayerToast);
                if (mThumbnailViewHolder != null) {
                    mThumbnailViewHolder.hide();
                }
            } else {
                PlayerToastFactory.postDismiss(this, mCenterPlayerToast);
                mThumbnailViewHolder.setTitle(positionStr);
                // The offset subtitle is left blank in vertical full screen.
                mThumbnailViewHolder.setSubtitle(matchedVerticalFullScreenMode() ? "" : text);
                if (showEnergeticPoint) {
                    mThumbnailViewHolder.bindEnergeticPoint(pointByPosition);
                    mThumbnailViewHolder.setDisplayMode(3);
                } else {
                    mThumbnailViewHolder.setDisplayMode(1);
                }
                // The image and placement both take seconds, hence the division.
                updateThumbnailImg(position / 1000);
                updateThumbnailPosition(position / 1000, trackLength / 1000);
            }
        } else {
            if (showEnergeticPoint) {
                mThumbnailViewHolder.setTitle(positionStr);
                mThumbnailViewHolder.bindEnergeticPoint(pointByPosition);
                mThumbnailViewHolder.setDisplayMode(2);
                updateThumbnailPosition(position / 1000, trackLength / 1000);
            } else {
                mThumbnailViewHolder.hide();
            }

            // onEvent always passes false for preciseDragging, so from there the toast is either
            // the gesture string or "position/duration".
            mCenterPlayerToast = PlayerToastFactory.createCenterToast(isToastTouch ?
                    BiliContext.application().getResources().getString(AppResources.Strings.PlayerController_gesture_seek) :
                    (preciseDragging && beginProgress != null ?
                            String.format(mProgressTextFMT, positionStr, durationStr)
                            : String.format("%s/%s", positionStr, durationStr)));
            PlayerToastFactory.postShow(this, mCenterPlayerToast);
        }
    }

    protected void hideProgress() {
        if (mThumbnailViewHolder != null) {
            mThumbnailViewHolder.hide();
        }
        PlayerToastFactory.postDismiss(this, mCenterPlayerToast);
    }

    /**
     * The bottom margin is the window bottom minus the seek bar's top y, e.g. 1080 - 980 = 100 px;
     * it stays 0 without a seekable controller. Horizontal placement uses the root width and the
     * seek bar's left and right insets.
     */
    private void updateThumbnailPosition(int seekPosition, int totalDuration) {
        if (mSeekingThumbnailManager == null || mThumbnailViewHolder == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        int yOffset = 0;
        if (mAbsDemandMediaController != null) {
            mAbsDemandMediaController.getSeekBarLocation(seekBarLocation);
            if (deviceHeight == -1) {
                deviceHeight = getDeviceHeight(activity);
            }
            if (deviceHeight != -1) {
                yOffset = deviceHeight - seekBarLocation[1];
            }
        }
        mThumbnailViewHolder.setBottomMargin(yOffset);
        mThumbnailViewHolder.updatePosition(seekPosition, totalDuration,
                getThumbnailDistanceX(activity),
                getThumbnailLeftOffset(activity),
                getThumbnailRightOffset(activity));
    }

    /**
     * A new manager is built with the current thumbnail support and cid/avid as strings, and the
     * old one is released only after the field is swapped, so the field never holds a released
     * manager.
     */
    private void initThumbnail() {
        final PlayerParams playerParams = getPlayerParams();
        if (playerParams == null || !mIsVideoPrepared) {
            return;
        }
        HandlerFactory.post(2, () -> {
            final ThumbnailSeekManager oldManager = mSeekingThumbnailManager;
            mSeekingThumbnailManager = ThumbnailSeekManager.create(getContext(), supportThumbnail(),
                "" + playerParams.videoParams.getResolveParams().mCid, "" + playerParams.videoParams.getResolveParams().mAvid,
                mCallback);
            if (oldManager != null) {
                oldManager.release();
            }
        });
    }

    private void updateThumbnailImg(int currPositionS) {
        if (mSeekingThumbnailManager == null || mThumbnailViewHolder == null) {
            return;
        }
        mSeekingThumbnailManager.loadThumbnail(currPositionS);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mSeekingThumbnailManager != null) {
            mSeekingThumbnailManager.release();
            mSeekingThumbnailManager = null;
        }
    }

    /**
     * Returns the root view width, or -1 without an activity or params.
     */
    private int getThumbnailDistanceX(Activity activity) {
        PlayerParams playerParams = getPlayerParams();
        if (activity == null || playerParams == null) {
            return -1;
        }
        return getRootView().getWidth();
    }

    /**
     * Left inset of the seek track inside the root view: seek bar x minus root x, clamped at 0,
     * plus the seek bar's left padding; e.g. 120 - 0 + 24 = 144.
     */
    private int getThumbnailLeftOffset(Activity activity) {
        int thumbnailLeftDepend = -1;

        PlayerParams playerParams = getPlayerParams();
        if (activity == null || playerParams == null) {
            return thumbnailLeftDepend;
        }

        int[] seekbarLocation = new int[2];
        mAbsDemandMediaController.getSeekBarLocation(seekbarLocation);
        int[] rootLocation = new int[2];
        getRootView().getLocationInWindow(rootLocation);
        thumbnailLeftDepend = seekbarLocation[0] - rootLocation[0];
        thumbnailLeftDepend = thumbnailLeftDepend >= 0 ? thumbnailLeftDepend : 0;
        thumbnailLeftDepend += mAbsDemandMediaController.getSeekBarPaddingLeft();

        return thumbnailLeftDepend;
    }

    /**
     * Root width minus left inset minus seek bar width, e.g. 1920 - 144 - 1600 = 176.
     */
    private int getThumbnailRightOffset(Activity activity) {
        PlayerParams playerParams = getPlayerParams();
        return activity == null || playerParams == null
                ? -1
                : getRootView().getWidth() - getThumbnailLeftOffset(activity) - mAbsDemandMediaController.getSeekBarWidth();

    }

    /**
     * Uses the bottom edge of the decor view's visible rectangle as the usable height.
     */
    private static int getDeviceHeight(Activity activity) {
        if (activity == null) {
            return -1;
        }
        Rect outRect = new Rect();
        activity.getWindow().getDecorView().getGlobalVisibleRect(outRect);
        return outRect.bottom;
    }

    private ThumbnailSeekManager.ThumbnailSeekCallback mCallback = new ThumbnailSeekManager.ThumbnailSeekCallback() {
        @Override
        public void onThumbnailLoaded(Bitmap bmp) {
            // Recycled or null bitmaps are ignored, leaving the current image in place.
            if (mThumbnailViewHolder != null && bmp != null && !bmp.isRecycled()) {
                mThumbnailViewHolder.setThumbnail(bmp);
            }
        }

        @Override
        public void onThumbnailUnavailable() {
            if (mThumbnailViewHolder != null) {
                mThumbnailViewHolder.clearThumbnail();
            }
        }

        @Override
        public void onEnergeticPointsLoaded(List<ThumbnailInfo.EnergeticPoint> points) {
            //前瞻和视频预览 在 widget没准备好的时候，直接调用，widget内部并不会缓存，
            // 所以我们需要先缓存一下
            if (!mIsVideoPrepared) {
                // When prepared, the update is posted rather than run inside the callback.
                runAtVideoPrepared(mSetEnergeticPointsRunnable);
            } else {
                post(mSetEnergeticPointsRunnable);
            }
        }
    };

    /**
     * Re-evaluates the manager's points against the current duration, then gives them to the
     * controller if it accepts energetic points, points are supported and the duration is
     * positive; otherwise it clears the controller's points.
     */
    private Runnable mSetEnergeticPointsRunnable = new Runnable() {
        @Override
        public void run() {
            final ThumbnailSeekManager seekingManager = mSeekingThumbnailManager;
            if (seekingManager != null) {
                seekingManager.updateEnergeticPoints(seekingManager.getEnergeticPoints(), getDuration());
            }

            if (mAbsDemandMediaController instanceof EnergeticPointsListener) {
                if (seekingManager != null
                        && supportEnergeticPoint()
                        && getDuration() > 0) {
                    ((EnergeticPointsListener) mAbsDemandMediaController).setEnergeticPoints(seekingManager.getEnergeticPoints());
                } else {
                    ((EnergeticPointsListener) mAbsDemandMediaController).clearEnergeticPoints();
                }
            }
        }
    };


    @Override
    public void onEvent(String event, Object... args) {
        if ("DemandPlayerEventMediaProgressPreSeeking".equals(event)) {
            // Only args[0] is read, but at least two arguments are required.
            if (args != null && args.length > 1) {
                mBeginProgress = (Integer) args[0];
            }
            mControllerShownBeforeSeek = isMediaControllersShown();
        } else if ("DemandPlayerEventMediaProgressSeeking".equals(event)) {
            // Args are position, track length, a show flag compared by identity to Boolean.TRUE,
            // and an optional toast-touch flag; the controllers are shown even when the flag is
            // not set.
            if (args != null && args.length > 2 && args[2] == Boolean.TRUE) {
                boolean isToastTouch = args.length > 3 && args[3] == Boolean.TRUE;
                showProgress((Integer) args[0], (Integer) args[1], mBeginProgress, false, isToastTouch);
            }
            if (!mInteractOptionsPanelIsShowing) {
                showMediaControllers();
            }
        } else if ("DemandPlayerEventMediaProgressSeeked".equals(event)) {
            hideProgress();
            mBeginProgress = null;
            if (mControllerShownBeforeSeek) {
                showMediaControllers();
            } else {
                hideMediaControllers();
            }
            mControllerShownBeforeSeek = false;
        } else if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            if (mThumbnailViewHolder != null) {
                mThumbnailViewHolder.clearThumbnail();
            }
        } else if ("DemandPlayerEventProgressHighEnergeticPartTap".equals(event)) {
            // Shows the point card (mode 4) only while the controllers are visible; point.from is
            // in seconds and is converted to milliseconds for the title.
            if (isMediaControllersShown()) {
                final ThumbnailInfo.EnergeticPoint point = (ThumbnailInfo.EnergeticPoint) args[0];
                initPlayerThumbnail();
                if (mThumbnailViewHolder != null && supportEnergeticPoint()) {
                    int progressS = point.from;
                    mThumbnailViewHolder.setTitle(TimeFormat2.formatMinutesSeconds(progressS * 1000));
                    mThumbnailViewHolder.bindEnergeticPoint(point);
                    mThumbnailViewHolder.setDisplayMode(4);
                    updateThumbnailPosition(progressS * 1000, getDuration());
                }
            }
        } else if ("DemandPlayerEventOnSwitchPage".equals(event)) {
            // Later energetic-point updates are deferred until the next prepare, and the
            // controller's points are cleared right away.
            mIsVideoPrepared = false;
            if (mAbsDemandMediaController instanceof EnergeticPointsListener) {
                ((EnergeticPointsListener) mAbsDemandMediaController).clearEnergeticPoints();
            }
        }else if ("DemandPlayerEventOnInteractOptionsPanelIsShowing".equals(event)) {
            if (args != null && args.length > 0) {
                mInteractOptionsPanelIsShowing = EventArgs.getBoolean(0, args);
            }
        }
    }
}
