/*
 * Adds metered-network handling to NetworkStatePlayerAdapter. It tracks the last network mode,
 * whether the player is prepared, and whether its context is shared. On cellular it pauses behind
 * a NetworkAlertView whose texts and buttons depend on FreeDataUtils checks, the source type and
 * the expected page size. registerNetworkReceiver saves the position and restarts playback, and
 * onPrepared replays that position afterwards. onStart installs a segment filter and resolve and
 * fallback listeners that swap a failing segment's URL for a backup, converted through
 * FreeDataUtils on cellular. Message 10001 resets the per-playback flags.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.norraria.blps.playerwrapper.PlayerController;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.norraria.blps.playerwrapper.context.VideoViewParams;
import com.bilibili.norraria.blps.xplayer.events.BasePlayerEvent;
import com.bilibili.norraria.blps.xplayer.view.NetworkAlertView;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.PlayerCodecConfig;
import com.bilibili.lib.media.resource.Segment;

import java.util.HashMap;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NetworkStatePlayerAdapter2 extends NetworkStatePlayerAdapter {
    /**
     * Set at the end of onPrepared and cleared by message 10001. retryPlay and tryPlay check it
     * before acting on cellular.
     */
    protected boolean prepared = false;
    /**
     * Set by message 10201 or by a sharing event whose first argument is TRUE. Only message 10001
     * clears it.
     */
    protected boolean contextShared = false;
    /**
     * Set when retryPlay on cellular finds a non-IJK player not yet prepared. onPrepared consumes
     * it and calls tryPlay once.
     */
    protected boolean pendingResume = false;

    @Nullable
    private String lastTag = null;
    /**
     * Becomes true when the mode flips between 0 and 1, in either direction, in retryPlay or
     * onMeteredOffHook. Cleared by onPrepared.
     */
    protected boolean resumeAfterNetworkChange = false;
    /**
     * Stays -1 until onAttach sets 0 with no network and 1 otherwise. After that, retryPlay sets 1
     * and onMeteredOffHook sets 0.
     */
    protected int networkMode = -1;

    /**
     * Null until the first showMeteredDialog, which creates it through hasEnoughBuffer. The other
     * methods check for null before using it.
     */
    @Nullable
    private NetworkAlertView popupView;
    @Nullable
    private NetworkAlertView.NetworkAlertListener popupListener;
    /**
     * Set when the free-data button is tapped, so the next onResume re-checks availability once.
     */
    private boolean pendingFreeDataCheck = false;
    /**
     * True when showMeteredDialog finds free data available on a mobile network but not usable for
     * this playback. The alert then shows a warning title, and Continue restarts through
     * registerNetworkReceiver. Reset by message 10001.
     */
    private boolean dataWarningShown;
    private boolean resumeEnabled = true;
    // index of the next backup url to try for a failed segment
    private int segmentCursor = 0;

    /**
     * Reporting keys: the show key is sent with each displayed metered alert, and the click key
     * with each tap on the free-data button.
     */
    private final String freeflowClickKey = "live.live.network-layer-freeflow.0.click";
    private final String freeflowShowKey = "live.live.network-layer-freeflow.0.show";

    /**
     * Subscribes to the three events that onEvent handles. networkMode is seeded only on the first
     * attach, so a later attach keeps the last known mode.
     */
    @Override
    public void onAttach() {
        super.onAttach();
        forwardEvent(this, new String[]{"BasePlayerEventOnBufferingViewShown", "BasePlayerEventPlayerContextSharingStateChanged",
                "BasePlayerEventDismissAllPopupWindow"});
        if (networkMode == -1) {
            networkMode = !isNetworkAvailable() ? 0 : 1;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);

        // savedPosition is cleared before use so the next prepare does not replay it. The position
        // is passed to onStateChanged now and again 800 ms later.
        if (savedPosition > 0) {
            // 网络切换触发重连
            int pos = savedPosition;
            savedPosition = 0;
            BLog.i("NetworkStatePlayerAdapter", "seek when prepared when network changed " + pos);
            postDelayed(() -> onStateChanged(pos), 800L);
            onStateChanged(pos);
        }
        // tryPlay runs here before prepared is set below. If prepared was still false, its
        // cellular branches cannot match and it falls through to super.tryPlay.
        if (pendingResume) {
            pendingResume = false;
            tryPlay();
        }
        prepared = true;
        // A completed prepare ends the resume-after-change state, so the tryPlay branches that
        // depend on it stop matching.
        resumeAfterNetworkChange = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The flags are tracked only without the session flag, and every message is still
        // forwarded to super.
        if (!hasSessionFlag()) {
            if (msg.what == 10201) {
                contextShared = true;
            } else if (msg.what == 10001) {
                prepared = false;
                contextShared = false;
                dataWarningShown = false;
                FreeDataUtils.setForceFreeData(false);
            }
        }
        return super.handleMessage(msg);
    }

    /**
     * Moves networkMode to 1. resumeAfterNetworkChange becomes true only when coming from 0, false
     * when coming from -1, and stays unchanged if already 1. On cellular, an IJK player without a
     * shared context is left alone, and any other player type not yet prepared is deferred through
     * pendingResume. All other cases run super.retryPlay.
     */
    @Override
    protected void retryPlay() {
        if (networkMode != 1) {
            resumeAfterNetworkChange = (networkMode == 0);
        }
        networkMode = 1;
        if (isCellularConnected()) {
            PlayerCodecConfig playerCodecConfig = getCodecConfig();
            if (PlayerCodecConfig.Player.IJK_PLAYER.equals(playerCodecConfig.player) && contextShared == false) {
                return;
            } else {
                if (!PlayerCodecConfig.Player.IJK_PLAYER.equals(playerCodecConfig.player) && !prepared) {
                    pendingResume = true;
                    return;
                }
            }
        }
        super.retryPlay();
    }

    /**
     * Restarts through registerNetworkReceiver instead of playing in two cases: when prepared on
     * cellular and free data does not apply, or when a network-change resume has a shared context.
     * It does the same when playState is 1 and prepared after a network change. Otherwise it plays
     * normally.
     */
    @Override
    protected void tryPlay() {
        if (isCellularConnected() && prepared && (!isFreeDataPlayable() || (resumeAfterNetworkChange && contextShared))) {
            registerNetworkReceiver();
        } else if (playState == 1 && prepared && resumeAfterNetworkChange) {
            registerNetworkReceiver();
        } else {
            super.tryPlay();
        }
    }

    /**
     * Mirrors retryPlay for mode 0: the flag becomes true only when coming from 1. When offline or
     * with no pending resume it defers to super; otherwise it restarts through
     * registerNetworkReceiver and calls isNearEnd to drop the alert.
     */
    @Override
    protected void onMeteredOffHook() {
        if (networkMode != 0) {
            resumeAfterNetworkChange = (networkMode == 1);
        }
        networkMode = 0;
        if (!NetworkMonitor.getInstance().isOnlineNetwork() || !resumeAfterNetworkChange) {
            super.onMeteredOffHook();
        } else {
            registerNetworkReceiver();
            isNearEnd();
        }
    }

    /**
     * Posted so it runs after the configuration change is handled. A visible alert is shown again
     * in the current container and its texts are rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        post(() -> {
            if (popupView != null && popupView.isShowing()) {
                popupView.show(getContainerView(), popupListener);
                showDataWarningDialog();
            }
        });
    }

    /**
     * 弹流量不计费弹窗
     */
    private void showDataWarningDialog() {
        if (getActivity() == null || popupView == null) {
            return;
        }
        popupView.setTitleVisibility(View.VISIBLE);
        popupView.setUnicomText(R.string.dialog_open_freedata_service);
        // Converts bytes to KB: 52,428,800 bytes gives 51200. With no known size (0), the generic
        // text without a number is used.
        long pageSize = getPageSizeBytes() / 1024L;
        String str;
        if (pageSize > 0L) {
            str = getActivity().getString(R.string.dialog_warning_data_fmt, String.valueOf(pageSize));
        } else {
            str = getActivity().getString(R.string.dialog_play_by_4g);
        }

        // When isUnicomDataActive, three cases apply. An unsupported source gets the third-party
        // title with the free-data text cleared. A flagged warning gets a title chosen from
        // FreeDataUtils' last result code. Otherwise the alert is dropped and a toast is shown.
        if (isUnicomDataActive()) {
            if (!isSupportedSourceType()) {
                popupView.setTitle(R.string.unicom_warning_playing_with_3rd);
                popupView.setUnicomText(0);
                popupView.setContinueText(str);
                showMeteredAlert();
            } else if (dataWarningShown) {
                int lastResultCode = FreeDataUtils.getLastResultCode();
                // Codes 2000, 3026 and 4004 get a title that includes the code itself. Any other
                // code gets the generic data-flow title.
                if (lastResultCode == 2000 || lastResultCode == 3026
                        || (lastResultCode == 4004 && getContext() != null)) {
                    popupView.setTitle(getContext().getString(R.string.dialog_warning_data_fail_fmt_error_ip, String.valueOf(lastResultCode)));
                } else {
                    popupView.setTitle(R.string.dialog_warning_data_flow);
                }
                popupView.setContinueText(str);
                showMeteredAlert();
            } else {
                // No warning is needed here: isNearEnd dismisses the alert the caller just showed,
                // then onRenderStop and handlePlayState run.
                isNearEnd();
                onRenderStop();
                handlePlayState();
                ToastUtils.showShort(getContext(), R.string.unicom_video_play_tips);
            }
        } else {
            // Without free data, a mobile network gets the data-flow title, any other available
            // network gets the fee-wifi title, and no network just dismisses the alert.
            if (FreeDataUtils.isMobileNetwork()) {
                popupView.setTitle(R.string.dialog_warning_data_flow);
                popupView.setContinueText(str);
                showMeteredAlert();
            } else if (isNetworkAvailable()) {
                popupView.setTitle(R.string.dialog_warning_fee_wifi);
                popupView.setContinueText(str);
                showMeteredAlert();
            } else {
                isNearEnd();
            }
        }
    }

    /**
     * Skipped when any listener answers TRUE to the higher-popup query. Otherwise it shows the
     * alert, reports exposure, blocks resume and sets playState to -1, which makes
     * showMeteredDialog return early until playState changes.
     */
    private void showMeteredAlert() {
        if (popupView == null)
            return;
        BasePlayerEvent.EventList<Boolean> eventList = new BasePlayerEvent.EventList<>();
        logEvent("BasePlayerEventIsHigherPopupShown", BasePlayerEvent.DemandPopupWindows.MeteredAlert, eventList);
        if (eventList.items.contains(Boolean.TRUE)) {
            return;
        }
        popupView.showAlert();
        EventReporter2.reportExposure(true, freeflowShowKey);
        logEvent("BasePlayerEventDisableResume", true);
        playState = -1;
        // Sent with MeteredAlert itself, which this class's own onEvent ignores, so only other
        // popups react to it.
        logEvent("BasePlayerEventDismissAllPopupWindow", BasePlayerEvent.DemandPopupWindows.MeteredAlert);
        onRenderStop();
        onBufferStart();
    }

    /**
     * Does nothing unless the alert is showing. If it is, dismisses it and re-enables resume
     * through the DisableResume event with false.
     */
    protected void isNearEnd() {
        if (popupView != null && popupView.isShowing()) {
            popupView.dismiss();
            resumeEnabled = false;
            logEvent("BasePlayerEventDisableResume", false);
        }
    }

    @Override
    public void onEvent(String eventName, Object... args) {
        super.onEvent(eventName, args);
        // If the buffering view appears under a visible alert, onRenderStop is called again.
        if ("BasePlayerEventOnBufferingViewShown".equals(eventName)) {
            if (popupView != null && popupView.isShowing()) {
                onRenderStop();
            }
        } else if ("BasePlayerEventPlayerContextSharingStateChanged".equals(eventName)) {
            // Only TRUE sets the flag; a FALSE event does not clear it.
            if (args.length > 0 && Boolean.TRUE.equals(args[0])) {
                this.contextShared = true;
            }
        } else if ("BasePlayerEventDismissAllPopupWindow".equals(eventName)) {
            // The alert yields to a different popup whose priority is at least MeteredAlert's; a
            // lower priority leaves it showing.
            if (args.length > 0 && args[0] instanceof BasePlayerEvent.DemandPopupWindows) {
                if (!BasePlayerEvent.DemandPopupWindows.MeteredAlert.equals(args[0])
                        && ((BasePlayerEvent.DemandPopupWindows) args[0]).priority >= BasePlayerEvent.DemandPopupWindows.MeteredAlert.priority) {
                    if (popupView != null && popupView.isShowing()) {
                        popupView.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets a return from the free-data service screen dismiss the alert if free data is now
        // available.
        checkPendingDataResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        PlayerController player = getPlayerWrapper();
        if (player != null) {
            // The filter rejects a segment only when four conditions hold: no session flag, a
            // segment exists at that time, the free-data network is active, and the segment's URL
            // is not allowed. Every other case returns true.
            player.setSegmentFilter((index, time) -> {
                if (!hasSessionFlag() && index != null) {
                    Segment segment = index.getSegment(time);
                    if (segment != null) {
                        String url = segment.url;
                        Context context = getContext();
                        return !(FreeDataUtils.isFreeDataNetworkActive(context)) || FreeDataUtils.isFreeDataUrlAllowed(context, url);
                    }
                }
                return true;
            });
            player.setResolveListener(new PlayerController.ResolveListener() {
                @Override
                public boolean onResolve(int errorLevel, int errorCode, Bundle arg, MediaResource mediaResource) {
                    // A missing index defaults to segment 0.
                    int segmentIndex = arg.getInt("segment_index", 0);
                    // getBackupUrl already writes the URL into the player params' play index. This
                    // block writes it again into the MediaResource passed in, and reports a retry
                    // only when a non-empty URL was found and that write did not throw.
                    String backupUrl = getBackupUrl(errorLevel, segmentIndex);
                    boolean retry = false;
                    if (!TextUtils.isEmpty(backupUrl)) {
                        try {
                            PlayIndex playIndex = mediaResource.getPlayIndex();
                            Segment segment = playIndex.getSegment(segmentIndex);
                            segment.url = backupUrl;
                            playIndex.segments.set(segmentIndex, segment);
                            retry = true;
                        } catch (Exception e) {
                            BLog.e("NetworkStatePlayerAdapter", e);
                        }
                    }
                    return retry;
                }

                // Returns "" for a negative error level, missing params or context, a segment
                // without backups, or when no candidate passes. Example with three backups and the
                // cursor at 0: if backup 0 is rejected and backup 1 passes, backup 1 is returned
                // and the cursor becomes 2. A later call that rejects backup 2 returns "" with the
                // cursor at 4, and the call after that resets the cursor to 0 and returns "".
                private String getBackupUrl(int errorLevel, int segmentIndex) {
                    PlayerParams playerParams = getPlayerParams();
                    Context context = getContext();
                    String retryUrl = "";
                    if (playerParams != null && errorLevel >= 0 && context != null) {
                        VideoViewParams videoViewParams = playerParams.videoParams;
                        MediaResource mediaResource = videoViewParams.getMediaResource();
                        PlayIndex playIndex = mediaResource.getPlayIndex();
                        Segment segment = playIndex.getSegment(segmentIndex);
                        if (segment != null && segment.backupUrls != null && !segment.backupUrls.isEmpty()) {
                            int size = segment.backupUrls.size();
                            if (segmentCursor < size) {
                                int i;
                                for (i = segmentCursor; i < size; i++) {
                                    retryUrl = segment.backupUrls.get(i);
                                    // Off cellular, the first candidate that UrlUtils.isInvalidUrl
                                    // does not reject is taken. On cellular, each candidate is
                                    // first converted with getFreeDataUrl and kept only if the
                                    // converted URL is allowed.
                                    if (!UrlUtils.isInvalidUrl(retryUrl)) {
                                        if (!isCellularConnected()) {
                                            break;
                                        } else {
                                            retryUrl = FreeDataUtils.getFreeDataUrl(context, retryUrl);
                                            if (FreeDataUtils.isFreeDataUrlAllowed(context, retryUrl)) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // After a full pass, retryUrl still holds the last rejected
                                // candidate, so it is blanked here.
                                if (i >= size) {
                                    retryUrl = "";
                                }
                                if (!TextUtils.isEmpty(retryUrl)) {
                                    segment.url = retryUrl;
                                    playIndex.segments.set(segmentIndex, segment);
                                }
                                // Stored as one past the chosen index, so the next failure starts
                                // with the following backup.
                                segmentCursor = (i + 1);
                            } else {
                                segmentCursor = 0;
                            }
                        }
                    }
                    return retryUrl;
                }


                @Override
                public boolean onFallback(int errorLevel, Bundle arg, String nonce) {
                    // Acts only when the nonce fails UrlUtils.isInvalidUrl. It then puts the
                    // segment's current URL under "url" and returns true.
                    if (UrlUtils.isInvalidUrl(nonce)) {
                        PlayerParams playerParams = getPlayerParams();
                        if (playerParams != null) {
                            try {
                                MediaResource mediaResource2 = player.getMediaResource(playerParams);
                                PlayIndex playIndex2 = mediaResource2.getPlayIndex();

                                if (playIndex2 != null) {
                                    int segmentIndex2 = arg.getInt("segment_index", 0);
                                    Segment segment2 = playIndex2.getSegment(segmentIndex2);
                                    if (segment2 != null) {
                                        String mediaUrl = segment2.url;
                                        if (!TextUtils.isEmpty(mediaUrl)) {
                                            arg.putString("url", mediaUrl);
                                            return true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                ErrorLogger2.logException(e);
                            }

                        }
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Acts only while the alert is showing for a supported source and after the free-data button
     * was tapped. The flag is cleared whether or not free data became available.
     */
    private void checkPendingDataResume() {
        boolean disableContinue = !isSupportedSourceType();
        if (popupView != null && popupView.isShowing() && !disableContinue) {
            if (pendingFreeDataCheck) {
                pendingFreeDataCheck = false;
                if (FreeDataUtils.isFreeDataAvailable(getContext())) {
                    popupView.dismiss();
                    logEvent("BasePlayerEventDisableResume", false);
                    // Free data is now available, so playback restarts from the current position.
                    registerNetworkReceiver();
                }
            }
        }
    }


    /**
     * 移动网络时暂停并弹框。
     */
    @Override
    protected void showMeteredDialog() {
        // Skips when the activity is gone or finishing, when playState -1 shows the alert is
        // already up, or when there is no network.
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()
                || playState == -1 || !isNetworkAvailable()) {
            return;
        }
        // The listener is built once and reused by every later show.
        if (popupListener == null) {
            popupListener = new NetworkAlertView.NetworkAlertListener() {
                @Override
                public void onContinuePlay() {
                    showMobileDataTips();
                    logEvent("BasePlayerEventDisableResume", false); // 弹框消失时需要恢复可继续播放
                    // Without a flagged warning, it marks metered playback allowed and toasts when
                    // free data applies. After a network change, an IJK player reconnects via
                    // unregisterNetworkReceiver and other players restart; otherwise a live core
                    // gets handlePlayState, or playback restarts if the core's view was released.
                    // With a flagged warning, it always restarts.
                    if (!dataWarningShown) {
                        markMeteredAllowed();
                        if (FreeDataUtils.isFreeDataAvailable(getContext()) && FreeDataUtils.isMobileNetwork()
                                && isSupportedSourceType() && checkActiveNetwork()) {
                            ToastUtils.showShort(getContext(), R.string.unicom_video_play_tips);
                        }
                        if (resumeAfterNetworkChange) {
                            if (isIjkPlayer()) {
                                unregisterNetworkReceiver();
                            } else {
                                registerNetworkReceiver();
                            }
                            markMeteredAllowed();
                        } else {
                            BLog.w("NetworkStatePlayerAdapter", "playing directly when continue clicked, is network changed?");
                            PlayerContext playerCore = getPlayerCore();
                            if (playerCore != null && !playerCore.isViewReleased()) {
                                handlePlayState();
                            } else {
                                registerNetworkReceiver();
                                markMeteredAllowed();
                            }
                        }
                    } else {
                        registerNetworkReceiver();
                        markMeteredAllowed();
                    }
                }

                @Override
                public void onUnicomClick() {
                    // Set before leaving so the next onResume re-checks free data.
                    pendingFreeDataCheck = true;
                    PlayerRouting.CommonRouter.startFreeDataService(activity, null);
                    EventReporter2.reportClick(true, freeflowClickKey);
                }

                @Override
                public void onBackClick() {
                    onSurfaceChanged();
                }

                @Override
                public void onAlertClick() {
                    // Ignored unless in full screen.
                    if (isFullScreen()) {
                        onSeekStart();
                    }
                }
            };
        }
        // Created through the overridable factory on first use and kept afterwards.
        if (popupView == null) {
            popupView = hasEnoughBuffer();
        }
        // If free data is usable, playState becomes 1, forced free-data mode is switched on and
        // the title is hidden. If it is available but not usable here, dataWarningShown is set so
        // the warning variant is shown.
        if (isUnicomDataActive() && isSupportedSourceType()) {
            if (checkActiveNetwork()) {
                playState = 1;
                FreeDataUtils.setForceFreeData(true);
                popupView.setTitleVisibility(View.GONE);
                dataWarningShown = false;
            } else {
                dataWarningShown = true;
                resumeEnabled = true;
                onResumePlayback();
            }
        }

        // A one-shot flag in the player params: when set, it is cleared, and unless a warning is
        // flagged, playback continues without showing the alert. A flagged warning falls through
        // and shows it.
        ParamsAccessor paramsAccessor = ParamsAccessor.create(getPlayerParams());
        if ((Boolean) paramsAccessor.getParam("bundle_key_metered_alerted", false)) {
            paramsAccessor.setSerializable("bundle_key_metered_alerted", false);
            if (!dataWarningShown) {
                logEvent("BasePlayerEventDisableResume", false); // 弹框消失时需要恢复可继续播放
                handlePlayState();
                if (FreeDataUtils.isFreeDataAvailable(getContext()) && FreeDataUtils.isMobileNetwork() && isSupportedSourceType() && checkActiveNetwork()) {
                    ToastUtils.showShort(getContext(), R.string.unicom_video_play_tips);
                    resumeEnabled = false;
                }
                playState = 1;
                return;
            }
        }
        // showDataWarningDialog may dismiss the alert again right away when free data is in
        // effect.
        popupView.show(getContainerView(), popupListener);
        showDataWarningDialog();
    }


    /**
     * Factory for the alert view; subclasses can override it.
     */
    protected NetworkAlertView hasEnoughBuffer() {
        return new NetworkAlertView();
    }

    /**
     * Saves a positive current position for onPrepared to pass on after the next prepare, then
     * calls onResumePlayback and submitTask. A position of 0 leaves any earlier saved value in
     * place.
     */
    protected void registerNetworkReceiver() {
        Context context = getContext();
        int currentPos = getCurrentPosition();
        if (currentPos > 0) {
            savedPosition = currentPos;
        }
        onResumePlayback();
        submitTask(context, null);
    }

    /**
     * handlePlayState runs either way. Only when not blocking is the player core, if one exists,
     * also asked to run "httphookReconnect".
     */
    protected void unregisterNetworkReceiver() {
        if (!blocking) {
            handlePlayState();

            PlayerContext playerCore = getPlayerCore();
            if (playerCore != null) {
                playerCore.invoke("httphookReconnect", new Object[0]);
            }
        } else {
            handlePlayState();
        }
    }

    @Override
    protected boolean isNativePlayer() {
        // Reports false while cellular free-data playback applies.
        return super.isNativePlayer() && !checkActiveNetwork();
    }

    protected boolean checkActiveNetwork() {
        // Requires both an active free-data network without the session flag and shouldUseFreeData
        // for the current params and position.
        return isCellularConnected() && isFreeDataPlayable();
    }

    protected boolean isFreeDataPlayable() {
        return FreeDataUtils.shouldUseFreeData(getContext(), getPlayerParams(), getCurrentPosition());
    }

    /**
     * Only the resolver keys "vupload", "live" and "clip" count; missing params give false.
     */
    protected boolean isSupportedSourceType() {
        PlayerParams playerParams = getPlayerParams();
        boolean isSupported = false;
        if (playerParams != null && playerParams.videoParams != null) {
            String type = playerParams.videoParams.getResolverKey();
            if ("vupload".equals(type) || "live".equals(type) || "clip".equals(type)) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    protected boolean isCellularConnected() {
        // Always false while the session flag is set, which turns off the cellular branches of
        // retryPlay, tryPlay and getBackupUrl.
        return FreeDataUtils.isFreeDataNetworkActive(getContext()) && !hasSessionFlag();
    }

    /**
     * Looks up the expected page size for the chosen quality in the "key_page_size" extra map.
     * Returns 0 when there are no params, no map or no entry.
     */
    protected long getPageSizeBytes() {
        PlayerParams playerParams = getPlayerParams();
        long pageSize = 0L;
        if (playerParams != null && playerParams.videoParams != null) {
            ResolveResourceParams resolveParams = playerParams.videoParams.getResolveParams();
            HashMap<Integer, Long> pageSizeMap = resolveParams.mExtraParams.get("key_page_size", null);
            int requireQuality = QualityTable.QUALITY_IDS.get(resolveParams.mExpectedQuality);
            String expectedType = resolveParams.mExpectedTypeTag;
            // The last dot-separated part of the type tag overrides the quality: "flv.80" gives 80
            // and "x.BD" gives 112, case-insensitively. A non-number is logged and leaves the
            // default from QUALITY_IDS.
            if (!TextUtils.isEmpty(expectedType)) {
                String[] types = expectedType.split("\\.");
                if (types.length > 0) {
                    String extension = String.valueOf(types[types.length - 1]);
                    if (!TextUtils.equals(extension.toLowerCase(), "bd")) {
                        try {
                            requireQuality = Integer.parseInt(extension);
                        } catch (NumberFormatException e) {
                            BLog.e("NetworkStatePlayerAdapter", "Type tag error -> " + expectedType);
                        }
                    } else {
                        requireQuality = 112;
                    }
                }
            }

            if (pageSizeMap == null) {
                pageSize = 0L;
            } else {
                pageSize = pageSizeMap.get(requireQuality) == null ? 0L : (Long) pageSizeMap.get(requireQuality);
            }
        }

        return pageSize;
    }


    @Override
    protected void showMobileDataTips() {
        if (isUnicomDataActive() && isSupportedSourceType() && checkActiveNetwork()) {
            if (mobileTipsEnabled) {
                ToastUtils.showShort(getContext(), R.string.unicom_video_play_tips);
            } else {
                mobileTipsEnabled = false;
            }
        } else {
            String formatText = getContext().getResources().getString(R.string.live_player_play_with_mobile_data);
            if (showTipsOnce) {
                sendEvent(557, formatText);
                showTipsOnce = false;
            }
        }
    }

    /**
     * Unlike checkActiveNetwork, this ignores the session flag and shouldUseFreeData.
     */
    protected boolean isUnicomDataActive() {
        return FreeDataUtils.isFreeDataAvailable(getContext()) && FreeDataUtils.isMobileNetwork();
    }
}
