/*
 * Pauses a player thread when the network changes during playback, until the main thread decides
 * whether playing on the new network needs a metered-data alert. The caller waits on a lock shared
 * by every instance. A runnable posted to the handler sorts the network into a VideoEnvironment
 * with judgeNetworkEnvironment. processAlertBasedOnEnvironment then shows the alert dialog or a
 * toast, or lets playback go on. Any path that ends the wait goes through
 * unlockIjkNetworkCallbackAndPlay or releaseNetworkLock: Wi-Fi, the continue button, free data
 * becoming active, errors, page changes or release. When a player is shared, the pending
 * environment, saved play state and alert visibility are handed over through SharingParams.
 */
package tv.danmaku.biliplayer.features.freedata;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.AppResources14;
import app.player.EventHub;
import app.player.NetworkUtils5;
import app.player.OverlayController;
import app.player.PlaybackSelection;
import app.player.PlayerContext2;
import app.player.PlayerRouting;

import com.bilibili.base.BiliContext;

import java.util.HashMap;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.NetworkAlertHelper;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkNetworkUtils;

/**
 * Registered as an EventHub listener in onAttached. Each instance keeps its own alert state, but
 * sEverShowAlert and sNetworkLock are static and shared across every instance.
 */
public class FreeDataNetworkStatePlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    private static final String TAG = "FreeDataNetworkStatePlayerAdapter";

    /**
     * Static, so a notifyAll from any instance wakes every thread waiting in any instance, not
     * just its own.
     */
    private static final Object sNetworkLock = new Object();
    /**
     * Set by the continue button in any instance. In AppOnce mode, once it is true, isNeedAlert
     * turns later MOBILE_DATA and WIFI_NOT_FREE prompts into toasts for the rest of the process.
     */
    private static boolean sEverShowAlert = false;

    /**
     * Player state saved by the first network change that paused playback; 0 means nothing is
     * saved. Only states 1, 2 and 3 are paused and later resumed. The unlock runnable resets it to
     * 0, and it travels to a sharing player in SharingParams.
     */
    private int mPlayStateBeforeNetworkChanged;
    protected NetworkAlertHelper mNetworkAlerts;
    protected NetworkAlertHelper.NetworkAlertListener mNetworkAlertsCallback;
    /**
     * Set when the free-flow button opens the free data service. On the next activity resume it is
     * cleared, and playback is released if free data became active.
     */
    private boolean mIsOrderingFreeData = false;
    /**
     * Set when showDialog held back the alert because a higher-priority popup was up. The caller
     * stays waiting until a pause toggle arrives with no higher popup left.
     */
    private boolean mPlayerStoppedByHigherWindow = false;
    /**
     * Per-instance counterpart of sEverShowAlert, read in PlayOnce mode.
     */
    private boolean mEverShowAlert = false;
    /**
     * Limits prompts to one per network. The first shown dialog or toast sets it; while it is
     * true, showDialog releases playback instead of re-showing and showToast posts nothing. It is
     * cleared on Wi-Fi, page change and free data activation.
     */
    private boolean hasShownAlertInCurrentNetwork;
    /**
     * Set once this player's state has been collected for sharing. onRelease then leaves the lock
     * and the saved play state untouched.
     */
    private boolean isBelongToASharingPlayer = false;
    /**
     * Restored from SharingParams and consumed once by onViewCreated to put the handed-over alert
     * back up.
     */
    private boolean isNeedShowAlertAfterSharing = false;
    private DemandLandscapeController.TitleProvider mNetworkTextCallback;
    /**
     * Latest result of judgeNetworkEnvironment. It drives the alert text, the toast after
     * continue, and the metered title text.
     */
    private VideoEnvironment mVideoEnvironment;

    /**
     * getShowAlertMode picks the mode, and isNeedAlert turns it into a yes/no for MOBILE_DATA and
     * WIFI_NOT_FREE prompts.
     */
    public enum ShowAlertMode {
    /**
     * Only popup alert once per APP lifetime
     */
    AppOnce,

    /**
     * Popup alert once for each new video
     */
    PlayOnce,

    /**
     * Show alert every time for any video
     */
    EveryTime
    }

    public FreeDataNetworkStatePlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
        mPlayStateBeforeNetworkChanged = 0;
    }

    /**
     * Each value selects one branch in processAlertBasedOnEnvironment and in showEnvironmentToast.
     */
    public enum VideoEnvironment {
        WIFI_FREE,
        WIFI_NOT_FREE,
        MOBILE_DATA,
        FREE_DATA_SUCCESS,
        FREE_DATA_FAIL,
        THIRD_VIDEO,
        DRM_VIDEO
    }

    /**
     * Returns appointName unchanged, or null when there is no activity or handler. On Wi-Fi it
     * releases any waiter and hides the alert without waiting. On any other type it posts the
     * decision to the handler and then waits on sNetworkLock, so the caller returns only after
     * some notifyAll on that lock.
     */
    @Override
    public String onNetworkStateChangedWhilePlaying(IjkNetworkUtils.NetWorkType networkType, String appointName) {
        Activity activity = getActivity();
        Handler handler = getHandler();
        if (activity == null || handler == null) {
            return null;
        }
        if (networkType == IjkNetworkUtils.NetWorkType.WIFI) {
            // Releases any thread still waiting from an earlier metered change. The flag reset and
            // hideDialog run on the handler thread, where all alert state is touched.
            unlockIjkNetworkCallbackAndPlay();
            handler.post(() -> {
                hasShownAlertInCurrentNetwork = false;
                hideDialog();
            });
            return appointName;
        }
        //must wait for the network Callback result;
        synchronized (sNetworkLock) {
            try {
                String finalAppointName = appointName;
                handler.post(() -> {
                    // With no controller, or playback already in progress, there is nothing to
                    // ask, so the waiter is released immediately.
                    if (mPlayerController == null || mPlayerController.isPlaybackInProgress()) {
                        unlockIjkNetworkCallbackAndPlay();
                        return;
                    }
                    // Stays set while the decision is pending; the unlock runnable clears it
                    // again.
                    mPlayerController.setFirstStarted(true);
                    // Only the first change saves the state, so a second change while the player
                    // is already paused cannot overwrite it. Example: state 3 is saved and paused;
                    // a later change sees 3, keeps it, and the eventual unlock resumes.
                    if (mPlayStateBeforeNetworkChanged == 0) {
                        mPlayStateBeforeNetworkChanged = getState();
                        if (mPlayStateBeforeNetworkChanged == 3
                                || mPlayStateBeforeNetworkChanged == 1
                                || mPlayStateBeforeNetworkChanged == 2) {
                            pause();
                        }
                    }

                    // The helper and its listener are created on the first metered change and
                    // attached to the controller container only once.
                    if (mNetworkAlerts == null) {
                        initNetworkAlertsCallback(getActivity());
                        initNetworkAlertsIfNeed();
                        mNetworkAlerts.attach(getControllerContainer(), mNetworkAlertsCallback);
                    }
                    mNetworkAlerts.setScreenMode3(getCurrentScreenMode());
                    // get the final state and change the alertDialog state.
                    judgeNetworkEnvironment(networkType, finalAppointName);
                    // appointName is passed as the url that isMediaUrlFree checks. The environment
                    // chosen here decides between a dialog, a toast and an immediate unlock.
                    processAlertBasedOnEnvironment(mVideoEnvironment);
                });
                BLog.i(TAG, "block ijk thread");
                // There is no loop or timeout. Any notifyAll on the shared lock ends the wait,
                // from this or another instance, as does an interrupt, which is only logged.
                sNetworkLock.wait();
            } catch (InterruptedException e) {
                BLog.e(TAG, e);
            }
        }
        return appointName;
    }

    /**
     * Posts the resume step, then wakes every waiter. Playback resumes only when the saved state
     * is 1, 2 or 3, and the saved state is always reset to 0. Many paths call this even when
     * nothing is waiting; the notify then has no effect, but the posted reset and resume still
     * run.
     */
    private void unlockIjkNetworkCallbackAndPlay() {
        //inform ijkplayer to go on.
        synchronized (sNetworkLock) {
            getHandler().post(() -> {
                if (mPlayerController != null) {
                    mPlayerController.setFirstStarted(false);
                }
                if (mPlayStateBeforeNetworkChanged == 3
                        || mPlayStateBeforeNetworkChanged == 1
                        || mPlayStateBeforeNetworkChanged == 2) {
                    resume();
                }
                mPlayStateBeforeNetworkChanged = 0;
            });
            BLog.i(TAG, "notify ijk thread");
            sNetworkLock.notifyAll();
        }
    }

    /**
     * Wakes waiters without resuming playback or clearing the saved state, unlike
     * unlockIjkNetworkCallbackAndPlay.
     */
    private void releaseNetworkLock() {
        synchronized (sNetworkLock) {
            BLog.i(TAG, "notify ijk thread");
            sNetworkLock.notifyAll();
        }
    }

    /**
     * Subclasses may override this to change how often MOBILE_DATA and WIFI_NOT_FREE prompts show
     * a dialog.
     */
    @NonNull
    protected ShowAlertMode getShowAlertMode() {
        return ShowAlertMode.AppOnce;
    }

    /**
     * Example: in AppOnce mode, after any player's continue tap, this returns false and
     * showDialogOrToast shows a toast and plays. The default branch is not reached for the three
     * declared modes.
     */
    private boolean isNeedAlert() {
        boolean ret;
        switch (getShowAlertMode()) {
            case AppOnce:
                ret = !sEverShowAlert;
                break;
            case PlayOnce:
                ret = !mEverShowAlert;
                break;
            case EveryTime:
                ret = true;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Besides registering events, it restores the environment, saved play state and alert
     * visibility when a SharingParams object was stored under KEY_SHARE_PARAMS.
     */
    @Override
    public void onAttached(PlaybackSelection selection) {
        super.onAttached();
        registerEvent(this
                , "BasePlayerEventOnVideoSeek"
                , "BasePlayerEventPlayingPageChanged"
                , "BasePlayerEventSwitchingQuality"
                , "DemandPlayerEventOnBufferingViewShown"
                , "BasePlayerEventPlayerContextSharingStateChanged"
                , "DemandPlayerEventDismissAllPopupWindow"
                , "BasePlayerEventPlayPauseToggle"
                , "BasePlayerEventOnVideoUpdate"
                , "BasePlayerEventPlayingPageChanged"
                , "DemandPlayerEventFirstStartAfterPrepared"
        );
        if (selection != null) {
            SharingParams sharingParams = (SharingParams) selection.get(KEY_SHARE_PARAMS);
            if (sharingParams != null) {
                mVideoEnvironment = sharingParams.videoEnvironment;
                mPlayStateBeforeNetworkChanged = sharingParams.savedPlayState;
                isNeedShowAlertAfterSharing = sharingParams.alertsVisible;
            }
        }
    }

    /**
     * Re-shows the handed-over alert using the restored environment, without reclassifying the
     * network.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (isNeedShowAlertAfterSharing) {
            isNeedShowAlertAfterSharing = false;
            if (mNetworkAlerts == null) {
                initNetworkAlertsCallback(getActivity());
                initNetworkAlertsIfNeed();
                mNetworkAlerts.attach(getControllerContainer(), mNetworkAlertsCallback);
            }
            mNetworkAlerts.setScreenMode3(getCurrentScreenMode());
            processAlertBasedOnEnvironment(mVideoEnvironment);
        }
    }

    private static final String KEY_SHARE_PARAMS = "ShareParams";

    /**
     * Snapshot passed between players that share a context; filled by collectSharingParams and
     * read in onAttached.
     */
    private static class SharingParams {
        public int savedPlayState = 0;
        public VideoEnvironment videoEnvironment;
        public boolean alertsVisible;
    }

    /**
     * Marks this instance as sharing before storing the snapshot, so its onRelease will not
     * release the lock or resume playback.
     */
    @Override
    public void collectSharingParams(@NonNull PlaybackSelection selection) {
        isBelongToASharingPlayer = true;
        SharingParams sharingParams = new SharingParams();
        sharingParams.alertsVisible = mNetworkAlerts != null && mNetworkAlerts.isShowing();
        sharingParams.videoEnvironment = mVideoEnvironment;
        sharingParams.savedPlayState = mPlayStateBeforeNetworkChanged;
        selection.set(KEY_SHARE_PARAMS, sharingParams);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        resumePlayIfActiveFreeData();
    }

    /**
     * Acts only when all of these hold: the alert is showing, the video type supports free data,
     * and the user went to order free data. The flag is cleared before the activity check, so an
     * order that did not activate needs another tap.
     */
    private void resumePlayIfActiveFreeData() {
        boolean isNotFreeDataVideo = !videoTypeSupportFreeData();
        if (mNetworkAlerts != null && mNetworkAlerts.isShowing()
                && !isNotFreeDataVideo
                && mIsOrderingFreeData) {
            mIsOrderingFreeData = false;
            if (FreeDataPlayerUtils.isFreeDataActive(getContext())) {
                hasShownAlertInCurrentNetwork = false;
                unlockIjkNetworkCallbackAndPlay();
                hideDialog();
            }
        }
    }

    /**
     * Extra code 65568 only wakes the waiting thread; playback is not resumed and the saved state
     * is kept.
     */
    @Override
    public void onExtraInfo(int extra, Object... objects) {
        super.onExtraInfo(extra, objects);
        if (extra == 65568) {
            releaseNetworkLock();
        }
    }

    /**
     * Each branch handles one registered event.
     */
    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("BasePlayerEventPlayingPageChanged")) {
            hasShownAlertInCurrentNetwork = false;
            unlockIjkNetworkCallbackAndPlay();
        } else if ("DemandPlayerEventOnBufferingViewShown".equals(event)) {
            // Keeps the buffering view hidden while the alert covers the player.
            if (mNetworkAlerts != null && mNetworkAlerts.isShowing()) {
                hideBufferingView();
            }
        } else if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            // Hides the alert only for a different popup whose priority is at least
            // MeteredAlert's. hideDialog then also releases the waiting thread.
            if (args.length > 0 && args[0] instanceof DemandPlayerEvent.DemandPopupWindows) {
                DemandPlayerEvent.DemandPopupWindows higherPopUpType = (DemandPlayerEvent.DemandPopupWindows) args[0];
                if (!DemandPlayerEvent.DemandPopupWindows.MeteredAlert.equals(higherPopUpType) && higherPopUpType.priority >=
                        DemandPlayerEvent.DemandPopupWindows.MeteredAlert.priority) {
                    hideDialog();
                }
            }
        } else if ("BasePlayerEventPlayPauseToggle".equals(event)
                && mPlayerStoppedByHigherWindow) {
            // Playback is released, and the flag cleared, only when args[0] is Boolean.TRUE and no
            // higher popup is still shown.
            boolean isPaused = args.length > 0
                    && Boolean.TRUE.equals(args[0]);
            if (!hasHigherPopupShown() && isPaused) {
                unlockIjkNetworkCallbackAndPlay();
                mPlayerStoppedByHigherWindow = false;
            }
        } else if ("BasePlayerEventOnVideoUpdate".equals(event)
                && mNetworkAlerts != null
                && mNetworkAlerts.isShowing()
                && getActivity() != null) {
            // Dividing by 1024 truncates: 5,242,880 gives 5120 in the formatted text. Anything
            // under 1024 gives 0 and the generic text.
            long size = getCurrentMediaSize() / 1024;
            String alertsText;
            if (size > 0) {
                alertsText = getActivity().getString(AppResources14.Strings.dialog_warning_data_fmt, String.valueOf(size));
            } else {
                alertsText = getActivity().getString(AppResources14.Strings.dialog_play_by_4g);
            }
            mNetworkAlerts.setContinueText(alertsText);
        }

    }

    /**
     * Any player error releases the waiting thread and reports the error as handled.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        unlockIjkNetworkCallbackAndPlay();
        return true;
    }

    /**
     * The same title provider is installed on both controller types that accept one; other
     * controllers are left alone.
     */
    @Override
    public void onMediaControllerChanged(@Nullable OverlayController oldController, OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        initNetworkTextCallbackIfNeed();
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newController).setTitleProvider(mNetworkTextCallback);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView) newController).setTitleProvider(mNetworkTextCallback);
        }
    }

    private void initNetworkTextCallbackIfNeed() {
        if (mNetworkTextCallback == null) {
            // Gives a title only on a metered network when the last classification was
            // FREE_DATA_SUCCESS; otherwise it returns null.
            mNetworkTextCallback = () -> {
                Context context = BiliContext.getApplication();
                if (isNetworkMetered() && context != null && mVideoEnvironment == VideoEnvironment.FREE_DATA_SUCCESS) {
                    return context.getString(AppResources14.Strings.unicom_network_player_status_title_233);
                }
                return null;
            };
        }
    }

    /**
     * DRM media counts as free only on a free-data card that is not a telecom card.
     */
    private boolean supportFreeDataDrm(Context context) {
        return FreeDataPlayerUtils.isFreeDataCard(context)
                && !FreeDataPlayerUtils.isTelecomCard(context);
    }

    /**
     * When a higher popup is up, this also hides buffering and records that playback is held, so
     * the pause-toggle event can release it later.
     */
    private boolean checkHigherPopupShown() {
        if (hasHigherPopupShown()) {
            hideBufferingView();
            mPlayerStoppedByHigherWindow = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Answers are gathered through postEvent into param. Items are read right after the call, so
     * only answers added by then count.
     */
    private boolean hasHigherPopupShown() {
        DemandPlayerEvent.PopupQueryResult<Boolean> param = new DemandPlayerEvent.PopupQueryResult<>();
        postEvent("DemandPlayerEventIsHigherPopupShown",
                DemandPlayerEvent.DemandPopupWindows.MeteredAlert, param);
        return param.items.contains(true);
    }

    /**
     * A player that handed its state to a sharing player skips the unlock, so its saved play state
     * is not resumed or reset here.
     */
    @Override
    public void onRelease() {
        if (!isBelongToASharingPlayer) {
            unlockIjkNetworkCallbackAndPlay();
        }
        if (mNetworkAlerts != null && mNetworkAlerts.isShowing()) {
            mNetworkAlerts.hide();
        }
    }

    /**
     * Updates the layout only while the alert is showing; a hidden alert picks up the mode in
     * processAlertBasedOnEnvironment.
     */
    @Override
    public void onPlayerScreenModeChanged(@Nullable PlayerScreenMode oldMode, @Nullable PlayerScreenMode newMode) {
        if (mNetworkAlerts != null && mNetworkAlerts.isShowing() && newMode != null) {
            mNetworkAlerts.setScreenMode3(newMode);
        }
    }

    /**
     * Decision tree with examples. MOBILE, free data active and ordered, type vupload, not DRM,
     * url free: FREE_DATA_SUCCESS. Same but the url is not free: FREE_DATA_FAIL. MOBILE without
     * free data: MOBILE_DATA. WIFI_METERED: WIFI_NOT_FREE. Any other non-mobile type: WIFI_FREE.
     */
    private void judgeNetworkEnvironment(IjkNetworkUtils.NetWorkType networkType, String url) {
        boolean freeData = FreeDataPlayerUtils.isFreeDataActive(getContext())
                && networkType == IjkNetworkUtils.NetWorkType.MOBILE
                && FreeDataPlayerUtils.isAnyFreeDataOrder(getContext());
        if (freeData) {
            if (videoTypeSupportFreeData()) {
                if (isDrmResource()) {
                    if (supportFreeDataDrm(getContext())) {
                        mVideoEnvironment = VideoEnvironment.FREE_DATA_SUCCESS;
                    } else {
                        mVideoEnvironment = VideoEnvironment.DRM_VIDEO;
                    }
                } else if (FreeDataPlayerUtils.isFreeDataPlayable(getContext())
                        && FreeDataPlayerUtils.isMediaUrlFree(getContext(), url)) {
                    mVideoEnvironment = VideoEnvironment.FREE_DATA_SUCCESS;
                } else {
                    mVideoEnvironment = VideoEnvironment.FREE_DATA_FAIL;
                }
            } else {
                mVideoEnvironment = VideoEnvironment.THIRD_VIDEO;
            }
        } else if (networkType == IjkNetworkUtils.NetWorkType.MOBILE) {
            mVideoEnvironment = VideoEnvironment.MOBILE_DATA;
        } else {
            boolean isMeteredNetwork = networkType == IjkNetworkUtils.NetWorkType.WIFI_METERED;
            if (isMeteredNetwork) {
                mVideoEnvironment = VideoEnvironment.WIFI_NOT_FREE;
            } else {
                mVideoEnvironment = VideoEnvironment.WIFI_FREE;
            }
        }
    }

    /**
     * Protected and idempotent, so subclasses can supply another helper before first use.
     */
    protected void initNetworkAlertsIfNeed() {
        if (mNetworkAlerts == null) {
            mNetworkAlerts = new NetworkAlertHelper();
        }
    }

    /**
     * Created once; the activity captured here is the one later used to open the free data
     * service.
     */
    protected void initNetworkAlertsCallback(Activity activity) {
        if (mNetworkAlertsCallback == null) {
            mNetworkAlertsCallback = new NetworkAlertHelper.EmptyNetworkAlertListener() {
                @Override
                public void onHidden() {
                    super.onHidden();
                    // Tells other components that the metered alert is gone, whichever path hid
                    // it.
                    postEvent("DemandPlayerEventOnMeterAlertDismiss");
                }

                @Override
                public void onContinueClick() {
                    postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                            "vplayer_chargewifi_layer_click", "click", "1", "");
                    // Setting both flags records consent for AppOnce and PlayOnce before playback
                    // is released.
                    sEverShowAlert = true;
                    mEverShowAlert = true;
                    unlockIjkNetworkCallbackAndPlay();
                    showEnvironmentToast(mVideoEnvironment);
                }

                @Override
                public void onFreeflowClick() {
                    postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                            "vplayer_chargewifi_layer_click", "click", "2", "");
                    // Only records the ordering; playback stays held until
                    // resumePlayIfActiveFreeData sees free data active on return.
                    mIsOrderingFreeData = true;
                    PlayerParams pp = getPlayerParams();
                    String referFrom = (pp != null && pp.isEpisode()) ? "bili-bangumi-player"
                            : "bili-player";
                    PlayerRouting.CommonRouter.startFreeDataService(activity, referFrom);
                }

                @Override
                public void onBackClick() {
                    performBackPressed();
                }

                @Override
                public void onPanelClick() {
                    // Controls are shown only in vertical thumb mode; taps elsewhere do nothing.
                    if (isInVerticalThumbScreenMode()) {
                        showMediaControllers();
                    }
                }

                // FREE_DATA_SUCCESS and WIFI_FREE show nothing. Each other case builds text with
                // or without the size. Every toast goes through showToast, which posts only while
                // hasShownAlertInCurrentNetwork is false.
                private void showEnvironmentToast(VideoEnvironment environment) {

                    Context context = getActivity();
                    if (context == null) return;
                    long size = getCurrentMediaSize() / 1024;
                    switch (environment) {
                        case FREE_DATA_SUCCESS:
                            break;
                        case MOBILE_DATA:
                            String text;
                            if (size > 0) {
                                text = context.getString(AppResources14.Strings.toast_warning_data_wifi_fmt, String.valueOf(size));
                            } else {
                                text = context.getString(AppResources14.Strings.dialog_warning_data_flow);
                            }
                            showToast(text);
                            break;
                        case WIFI_FREE:
                            break;
                        case WIFI_NOT_FREE:
                            String wifi;
                            if (size > 0) {
                                wifi = context.getString(AppResources14.Strings.toast_warning_data_money_wifi_fmt, String.valueOf(size));
                            } else {
                                wifi = context.getString(AppResources14.Strings.toast_warning_data_money_wifi);
                            }
                            showToast(wifi);
                            break;
                        case THIRD_VIDEO:
                            String other;
                            if (size > 0) {
                                other = context.getString(AppResources14.Strings.toast_warning_data_other_fmt, String.valueOf(size));
                            } else {
                                other = context.getString(AppResources14.Strings.toast_warning_data_other);
                            }
                            showToast(other);
                            break;
                        case FREE_DATA_FAIL:
                            if (size > 0) {
                                other = context.getString(AppResources14.Strings.toast_warning_data_wifi_fmt, String.valueOf(size));
                            } else {
                                other = context.getString(AppResources14.Strings.dialog_warning_data_flow);
                            }
                            showToast(other);
                            break;
                        case DRM_VIDEO:
                            String drmfail;
                            if (FreeDataPlayerUtils.isTelecomCard(context)) {
                                drmfail = context.getString(AppResources14.Strings.dialog_warning_data_drm_tcard);
                            } else {
                                drmfail = context.getString(AppResources14.Strings.dialog_warning_data_drm);
                            }
                            if (size > 0) {
                                text = context.getString(AppResources14.Strings.toast_warning_data_wifi_fmt, String.valueOf(size));
                            } else {
                                text = context.getString(AppResources14.Strings.dialog_warning_data_flow);
                            }
                            showToast(drmfail);
                            showToast(text);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Sets layout and title visibility first, then builds the continue text from the media size
     * shared by every dialog case.
     */
    protected void processAlertBasedOnEnvironment(VideoEnvironment videoEnvironment) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        mNetworkAlerts.setScreenMode3(getCurrentScreenMode());
        mNetworkAlerts.setTitleVisibility(View.VISIBLE);
        long size = getCurrentMediaSize() / 1024;
        String alertsText;
        if (size > 0) {
            alertsText = getActivity().getString(AppResources14.Strings.dialog_warning_data_fmt, String.valueOf(size));
        } else {
            alertsText = getActivity().getString(AppResources14.Strings.dialog_play_by_4g);
        }
        switch (videoEnvironment) {
            // Free data covers the play, so everything covering the player is removed and the
            // waiter is released without asking.
            case FREE_DATA_SUCCESS:
                mNetworkAlerts.setTitleVisibility(View.GONE);
                hideDialog();
                hideBufferingView();
                showToast(activity.getString(AppResources14.Strings.unicom_video_play_tips));
                unlockIjkNetworkCallbackAndPlay();
                break;
            case MOBILE_DATA: {
                String mobileAlertText;
                if (size > 0) {
                    mobileAlertText = getActivity().getString(AppResources14.Strings.toast_warning_data_wifi_fmt, String.valueOf(size));
                } else {
                    mobileAlertText = getActivity().getString(AppResources14.Strings.dialog_warning_data_flow);
                }
                // MOBILE_DATA and WIFI_NOT_FREE alone consult the alert mode; each has its own
                // toast text for when no dialog is needed.
                showDialogOrToast(alertsText, activity.getString(AppResources14.Strings.dialog_warning_data_flow), mobileAlertText);
                break;
            }
            case WIFI_NOT_FREE: {
                String wifiNotFreeText;
                if (size > 0) {
                    wifiNotFreeText = activity.getString(AppResources14.Strings.toast_warning_data_money_wifi_fmt, String.valueOf(size));
                } else {
                    wifiNotFreeText = activity.getString(AppResources14.Strings.toast_warning_data_money_wifi);
                }
                showDialogOrToast(alertsText, activity.getString(AppResources14.Strings.dialog_warning_fee_wifi), wifiNotFreeText);
                break;
            }
            // Unmetered Wi-Fi needs no prompt.
            case WIFI_FREE:
                hideDialog();
                unlockIjkNetworkCallbackAndPlay();
                break;
            case THIRD_VIDEO: {
                // THIRD_VIDEO, DRM_VIDEO and FREE_DATA_FAIL always request a dialog, whatever the
                // mode, and pass true to hide the open-service tip.
                showDialog(alertsText, activity.getString(AppResources14.Strings.unicom_warning_playing_with_3rd), true);
                break;
            }
            case DRM_VIDEO: {
                String drmfail;
                if (FreeDataPlayerUtils.isTelecomCard(activity)) {
                    drmfail = activity.getString(AppResources14.Strings.dialog_warning_data_drm_tcard);
                } else {
                    drmfail = activity.getString(AppResources14.Strings.dialog_warning_data_drm);
                }
                showDialog(alertsText, drmfail, true);
                break;
            }
            case FREE_DATA_FAIL: {
                int errorCode = FreeDataPlayerUtils.getFreeDataResultCode();
                String errorText;
                // Example: result code 0 gives the unknown-error text. Code 3026 uses the
                // ip-format string with the code, and any other code, such as 1001, uses the
                // generic format with the code.
                if (errorCode == 0 || getContext() == null) {
                    errorText = activity.getString(AppResources14.Strings.dialog_warning_data_fail_fmt_unknown);
                } else if (errorCode == 2000
                        || errorCode == 3026
                        || errorCode == 4004) {
                    errorText = activity.getString(AppResources14.Strings.dialog_warning_data_fail_fmt_ip, String.valueOf(errorCode));
                } else {
                    errorText = activity.getString(AppResources14.Strings.dialog_warning_data_fail_fmt, String.valueOf(errorCode));
                }
                showDialog(alertsText, errorText, true);
                break;
            }
        }

    }

    /**
     * When no dialog is needed, it shows a toast and releases playback.
     */
    private void showDialogOrToast(String dialogText, String unicomTipText, @NonNull String toastText) {
        if (isNeedAlert()) {
            showDialog(dialogText, unicomTipText, false);
        } else {
            showToast(toastText);
            unlockIjkNetworkCallbackAndPlay();
        }
    }

    /**
     * Four outcomes. If the alert is showing, only its texts are updated. If it was already shown
     * on this network, playback is released instead. If a higher popup is up, nothing is shown and
     * the caller keeps waiting. Otherwise the alert is shown.
     */
    private void showDialog(String time, String text, boolean isHideUnicomTip) {
        if (mNetworkAlerts != null) {
            if (mNetworkAlerts.isShowing()) {
                mNetworkAlerts.setContinueText(time);
                mNetworkAlerts.showTitle(text);
                if (isHideUnicomTip) {
                    // true passes 0 instead of the open-service string resource.
                    mNetworkAlerts.setUnicomTip(0);
                } else {
                    mNetworkAlerts.setUnicomTip(AppResources14.Strings.dialog_open_unicom_service);
                }
            } else {
                if (hasShownAlertInCurrentNetwork) {
                    unlockIjkNetworkCallbackAndPlay();
                } else if (!checkHigherPopupShown()) {
                    hasShownAlertInCurrentNetwork = true;
                    mNetworkAlerts.setContinueText(time);
                    mNetworkAlerts.showTitle(text);
                    if (isHideUnicomTip) {
                        mNetworkAlerts.setUnicomTip(0);
                    } else {
                        mNetworkAlerts.setUnicomTip(AppResources14.Strings.dialog_open_unicom_service);
                    }
                    mNetworkAlerts.show();
                    // Announcing MeteredAlert closes lower-priority popups through their own
                    // DismissAllPopupWindow handling.
                    postEvent("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.MeteredAlert);
                    hideBufferingView();
                    hideMediaControllers();
                    postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                            "vplayer_chargewifi_layer_show", "show", "", "");
                }
            }
        }
    }

    /**
     * Hiding the alert always releases playback as well; nothing happens if it is not showing.
     */
    private void hideDialog() {
        if (mNetworkAlerts != null && mNetworkAlerts.isShowing()) {
            mNetworkAlerts.hide();
            unlockIjkNetworkCallbackAndPlay();
        }
    }

    /**
     * Shares the once-per-network flag with showDialog, so after a dialog or toast on this
     * network, later toasts are dropped.
     */
    private void showToast(String message) {
        if (!hasShownAlertInCurrentNetwork) {
            hasShownAlertInCurrentNetwork = true;
            PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToast((CharSequence) message));
        }
    }

    /**
     * Falls back to the application context when the activity is gone; with neither, the network
     * counts as not metered.
     */
    private boolean isNetworkMetered() {
        ContextWrapper contextWrapper = getActivity();
        if (contextWrapper == null) {
            contextWrapper = BiliContext.getApplication();
        }
        return contextWrapper != null
                && NetworkUtils5.isMetered(contextWrapper);
    }

    /**
     * Looks up the size for the current quality in the "key_page_size" map; if the map or the
     * entry is missing, it returns 0. Callers divide by 1024 and treat 0 as unknown.
     */
    private long getCurrentMediaSize() {
        long size = 0;
        PlayerParams nowPlay = getPlayerParams();
        if (nowPlay != null) {
            ResolveResourceParams rp = nowPlay.videoParams.getResolveParams();
            HashMap<Integer, Long> data = (HashMap<Integer, Long>) rp.mExtraParams.get("key_page_size", null);
            int currentQuality = rp.getQualityInt();
            if (data == null) {
                size = 0;
            } else if (data.get(currentQuality) == null) {
                size = 0;
            } else {
                size = data.get(currentQuality);
            }
        }
        return size;
    }

    /**
     * Returns true when the current media resource passes VideoViewParams.isCacheable; it is false
     * without player params.
     */
    private boolean isDrmResource() {
        PlayerParams nowPlay = getPlayerParams();
        return nowPlay != null
                && VideoViewParams.isCacheable(nowPlay.videoParams.getMediaResource());
    }

    /**
     * Free data applies to keys "vupload", "bangumi" and "movie", or to any clip; without player
     * params it is false.
     */
    protected final boolean videoTypeSupportFreeData() {
        PlayerParams nowPlay = getPlayerParams();
        if (nowPlay != null) {
            String type = nowPlay.videoParams.getKey();
            return "vupload".equals(type)
                    || "bangumi".equals(type)
                    || "movie".equals(type)
                    || nowPlay.videoParams.getResolveParams().isClip();
        }
        return false;
    }
}
