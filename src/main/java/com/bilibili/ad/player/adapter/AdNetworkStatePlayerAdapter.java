/*
 * Decides, each time the player reports a network type change during playback, whether to warn
 * about paid traffic, and holds the reporting thread until that decision is made. For any type
 * other than WIFI, the callback posts work to the main thread and then waits on a shared static
 * lock. The posted work pauses playback, classifies the environment and shows a dialog or toast.
 * unlockIjkNetworkCallback wakes the waiting thread and resumes playback if the change paused it.
 * A WIFI report releases the thread at once and closes any dialog. Subclasses supply the dialog UI
 * by overriding showDialog, and must call hideDialog or onContinuePlay once the user answers,
 * since showDialog alone leaves the thread waiting.
 */
package com.bilibili.ad.player.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import app.player.AdDismissListener;
import app.player.AdPlayerParamsFactory;
import app.player.AppResources14;
import app.player.EventHub;
import app.player.PlayerContext2;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.ijk.media.player.IjkNetworkUtils;

public class AdNetworkStatePlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    private static final String TAG = "AdNetworkStatePlayerAdapter";

    public enum VideoEnvironment {
        /**
         * 普通wifi环境，不需要显示提醒或者吐司
         */
        WIFI_FREE,
        /**
         * 收费wifi,显示提醒或吐司
         */
        WIFI_NOT_FREE,
        /**
         * 普通移动网络环境，显示提醒
         */
        MOBILE_DATA,
        /**
         * 免流播放成功，不显示提醒,显示toast
         */
        FREE_DATA_SUCCESS,
        /**
         * 免流失败，显示提醒
         */
        FREE_DATA_FAIL
    }

    public enum ShowAlertMode {
        /**
         * 该 app 范围内，只弹一次提醒
         */
        AppOnce,
        /**
         * 本次播放只弹一次提醒
         */
        PlayOnce,
        /**
         * 每次进来都提醒
         */
        EveryTime
    }

    /**
     * Static, so an unlock from one instance wakes threads waiting in any instance of this
     * adapter.
     */
    private static final Object sNetworkLock = new Object();

    /**
     * Shared by all instances; it is read in AppOnce mode and set by onContinuePlay.
     */
    private static boolean sEverShowAlert = false;

    /**
     * Per-instance counterpart, read in PlayOnce mode.
     */
    private boolean mEverShowAlert = false;

    /**当前网络下是否已经显示过吐司*/
    private boolean hasShownToastInCurrentNetwork;

    private VideoEnvironment mVideoEnvironment;

    /**
     * The player state captured at the first non-WIFI change; 0 means nothing is captured. While
     * it is nonzero, later changes keep the original state instead of overwriting it with the
     * paused one.
     */
    private int mPlayStateBeforeNetworkChanged = 0;

    public AdNetworkStatePlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "AdPlayerEventPLAYER_BUFFERING_START");
    }

    @Override
    public void onExtraInfo(int extraState, Object... args) {
        super.onExtraInfo(extraState, args);
        switch (extraState) {
            // Extra state 65568 releases any waiting network thread so it is not left blocked.
            case 65568:
                unlockIjkNetworkCallback();
                break;
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("AdPlayerEventPLAYER_BUFFERING_START".equals(event)) {
            // When hasShownDialog is set, buffering must not cover the dialog, so the buffering
            // view is hidden and the play icon is shown again.
            if (hasShownDialog) {
                hideBufferingView();
                if (getMediaController() instanceof AdDismissListener) {
                    ((AdDismissListener) getMediaController()).setPlayIconVisible(true);
                }
            }
        }
    }

    protected boolean hasShownDialog = false;

    @CallSuper
    protected void showDialog(@NonNull String message) {
        // Extra event 119 carries true when the dialog is shown and false when it is hidden.
        feedExtraEvent(119, true);
        hideBufferingView();
        if (getMediaController() instanceof AdDismissListener) {
            ((AdDismissListener) getMediaController()).setPlayIconVisible(true);
        }
    }

    @CallSuper
    protected void hideDialog() {
        // Clearing the flag and unlocking lets the waiting network thread return the URL, and
        // resumes playback if the change paused it.
        hasShownDialog = false;
        feedExtraEvent(119, false);
        unlockIjkNetworkCallback();
    }

    protected void onContinuePlay() {
        // Setting both flags makes AppOnce and PlayOnce modes skip later dialogs; unlocking lets
        // playback resume.
        sEverShowAlert = true;
        mEverShowAlert = true;
        unlockIjkNetworkCallback();
    }

    private void showToast(String content) {
        if (!hasShownToastInCurrentNetwork) {// 同一网络下只提示一次
            PlayerToastFactory.postShow(this, PlayerToastFactory.createLeftToast((CharSequence) content));
            // Reset only when a WIFI report arrives, so repeated changes between paid networks
            // show the toast once.
            hasShownToastInCurrentNetwork = true;
        }
    }

    /**
     * 子线程执行
     */
    @Override
    public String onNetworkStateChangedWhilePlaying(IjkNetworkUtils.NetWorkType networkType, String playUrl) {
        // 网络类型变化，判断是否需要弹窗
        final Activity activity = getActivity();
        // Returns null without blocking when the activity or handler is gone; otherwise it returns
        // playUrl unchanged once the decision is made.
        final Handler handler = getHandler();
        if (activity == null || handler == null) {
            return null;
        }
        if (networkType == IjkNetworkUtils.NetWorkType.WIFI) {
            // Nothing is waiting on the lock for this path; the posted hideDialog unlocks a second
            // time, which only posts another resume check.
            unlockIjkNetworkCallback();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A new network means the next paid network may show its toast again.
                    hasShownToastInCurrentNetwork = false;
                    hideDialog();
                }
            });
        } else {
            // 1) 在子线程阻塞等待主线程回调
            // 2）在主线程操作后再重新通知ijk层子线程
            synchronized (sNetworkLock) {
                try {
                    final String capturedUrl = playUrl;
                    // The post happens while the lock is held, and the main thread's unlock cannot
                    // take the lock until wait releases it. So the notify cannot arrive before the
                    // wait starts.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayStateBeforeNetworkChanged == 0) {
                                mPlayStateBeforeNetworkChanged = getState();
                                // State 3 is the only captured state that triggers a pause, and
                                // unlock resumes only for that same value.
                                if (mPlayStateBeforeNetworkChanged == 3) {
                                    pause();
                                }
                            }
                            judgeNetworkEnvironment(networkType, capturedUrl);
                            processAlertBasedOnEnvironment(mVideoEnvironment);
                        }
                    });
                    BLog.i(TAG, "block ijk thread");
                    // Blocks until notifyAll in unlockIjkNetworkCallback; an interrupt is logged,
                    // and the URL is returned anyway.
                    sNetworkLock.wait();
                } catch (InterruptedException e) {
                    BLog.e(TAG, e);
                }
            }
        }
        return playUrl;
    }

    /**
     * 唤醒被阻塞的ijk线程，并恢复网络变化前的播放状态
     */
    private void unlockIjkNetworkCallback() {
        // Posts the resume check, then wakes every thread waiting on the lock. The check runs on
        // the main thread and resets the captured state to 0 only after resuming.
        synchronized (sNetworkLock) {
            BLog.i(TAG, "notify ijk thread");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayStateBeforeNetworkChanged == 3) {
                        resume();
                        mPlayStateBeforeNetworkChanged = 0;
                    }
                }
            });
            sNetworkLock.notifyAll();
        }
    }

    protected boolean isFreeDataAutoPlay() {
        return AdPlayerParamsFactory.isFreeDataEnabled();
    }

    // 依据网络类型和免流信息，综合判断免流失败还是成功
    private void judgeNetworkEnvironment(final IjkNetworkUtils.NetWorkType netWorkType, String playUrl) {
        // Free data enabled and active on MOBILE: an order plus a playable state and a free URL
        // gives FREE_DATA_SUCCESS; an order failing either check gives FREE_DATA_FAIL; no order
        // gives MOBILE_DATA. Otherwise MOBILE gives MOBILE_DATA, WIFI_METERED gives WIFI_NOT_FREE,
        // and every other type gives WIFI_FREE.
        if (isFreeDataAutoPlay()
                && FreeDataPlayerUtils.isFreeDataActive(getContext())
                && netWorkType == IjkNetworkUtils.NetWorkType.MOBILE) {
            if (FreeDataPlayerUtils.isAnyFreeDataOrder(getContext())) {
                if (FreeDataPlayerUtils.isFreeDataPlayable(getContext()) && FreeDataPlayerUtils.isMediaUrlFree(getContext(), playUrl)) {
                    mVideoEnvironment = VideoEnvironment.FREE_DATA_SUCCESS;
                } else {
                    mVideoEnvironment = VideoEnvironment.FREE_DATA_FAIL;
                }
            } else {
                mVideoEnvironment = VideoEnvironment.MOBILE_DATA;
            }
        } else if (netWorkType == IjkNetworkUtils.NetWorkType.MOBILE) {
            mVideoEnvironment = VideoEnvironment.MOBILE_DATA;
        } else if (netWorkType == IjkNetworkUtils.NetWorkType.WIFI_METERED) {
            mVideoEnvironment = VideoEnvironment.WIFI_NOT_FREE;
        } else {
            mVideoEnvironment = VideoEnvironment.WIFI_FREE;
        }
    }

    private void processAlertBasedOnEnvironment(VideoEnvironment environment) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (environment) {
            case MOBILE_DATA:
                showDialogOrToast(getActivity().getString(AppResources14.Strings.dialog_warning_data_flow));
                break;
            case WIFI_FREE:
                // Free environments close the dialog, which also wakes the network thread.
                hideDialog();
                break;
            case WIFI_NOT_FREE:
                showDialogOrToast(activity.getString(AppResources14.Strings.toast_warning_data_money_wifi));
                break;
            case FREE_DATA_SUCCESS:
                hideDialog();
                showToast(activity.getString(AppResources14.Strings.unicom_video_play_tips));
                break;
            case FREE_DATA_FAIL:
                // A nonzero result code such as 7 is formatted into the message as "7"; code 0
                // falls back to the plain data warning. This case always shows the dialog,
                // whatever the alert mode.
                int code = FreeDataPlayerUtils.getFreeDataResultCode();
                String warnMsg;
                if (code != 0) {
                    warnMsg = activity.getString(AppResources14.Strings.dialog_warning_data_fail_fmt, String.valueOf(code));
                } else {
                    warnMsg = activity.getString(AppResources14.Strings.dialog_warning_data_flow);
                }
                showDialog(warnMsg);
                break;
            default:
                break;
        }
    }

    private void showDialogOrToast(@NonNull String msg) {
        // The dialog path keeps the network thread waiting for the user. The toast path unlocks
        // immediately, so playback continues.
        if (isNeedAlert()) {
            showDialog(msg);
        } else {
            showToast(msg);
            unlockIjkNetworkCallback();
        }
    }

    /**
     * AppOnce reads the flag shared by all instances, PlayOnce reads this instance's flag, and
     * EveryTime always alerts.
     */
    private boolean isNeedAlert() {
        switch (getShowAlertMode()) {
            case AppOnce:
                return !sEverShowAlert;
            case PlayOnce:
                return !mEverShowAlert;
            case EveryTime:
                return true;
        }
        return false;
    }

    @NonNull
    private ShowAlertMode getShowAlertMode() {
        // Fixed to EveryTime, so every paid-network change that reaches showDialogOrToast shows
        // the dialog.
        return ShowAlertMode.EveryTime;
    }
}
