/*
 * A player adapter that holds playback behind a metered-network warning and keeps free-data links
 * in use. It tracks prepared and started state from player messages and events, and it defers a
 * start or retry until the player is ready. It shows a NetworkAlertView whose title and continue
 * text depend on the free-data, mobile and Wi-Fi state. When the network switches, networkState
 * and resumeAfterWarning decide whether playback resumes through registerNetworkReceiver. That
 * method saves the position for a seek in onPrepared. onStart installs a segment filter and a
 * resolver that rotate through backup segment URLs.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;


import app.player.ErrorReporter2;
import app.player.FreeDataUtils;
import app.player.NetworkMonitor;
import app.player.QualityTable;
import app.ResourceIds;
import app.player.UrlUtils;

import com.bilibili.norraria.blps.playerwrapper.PlayerController;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.norraria.blps.xplayer.events.BasePlayerEvent;
import com.bilibili.norraria.blps.xplayer.view.NetworkAlertView;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.PlayerCodecConfig;
import com.bilibili.lib.media.resource.Segment;

import java.util.HashMap;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NetworkStatePlayerAdapter extends app.player.NetworkStatePlayerAdapter {
    /**
     * Set once onPrepared runs and cleared by message 10001; for non-IJK players, retryPlay and
     * tryPlay wait on it.
     */
    protected boolean isPrepared = false;
    /**
     * Set by message 10201 or by a sharing-state event that carries true; an IJK player retry does
     * nothing until it is set.
     */
    protected boolean playerStarted = false;
    /**
     * Set when a retry arrives before a non-IJK player is prepared, so that onPrepared calls
     * tryPlay and clears it.
     */
    protected boolean pendingStart = false;
    @Nullable
    private String pendingUrl = null;
    /**
     * True when the last network switch came from the opposite state, telling tryPlay and
     * onMeteredOffHook to resume through registerNetworkReceiver instead of the default path;
     * onPrepared clears it.
     */
    protected boolean resumeAfterWarning = false;
    /**
     * -1 means not yet known; onAttach sets it to 1 or 0 from network availability, and retryPlay
     * and onMeteredOffHook flip it afterwards.
     */
    protected int networkState = -1;//当前网络状态
    private boolean warningPending = false;
    private boolean resumeEnabled = true;
    /**
     * True when showMeteredDialog found that free data should not be used for live or clip content
     * on mobile; it picks the data-flow title and lets the dialog show even after an earlier
     * alert.
     */
    private boolean dataWarningShown;
    @Nullable
    private NetworkAlertView warningDialog;

    //下一次尝试的备用链接位置
    private int segmentIndex = 0;

    @Override
    public void onAttach() {
        super.onAttach();
        forwardEvent(this, new String[]{
                "BasePlayerEventOnBufferingViewShown",
                "BasePlayerEventPlayerContextSharingStateChanged",
                "BasePlayerEventDismissAllPopupWindow"});
        // Only the first attach seeds the state, so a later attach keeps what the network
        // callbacks recorded.
        if (networkState == -1) {
            networkState = isNetworkAvailable() ? 1 : 0;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer player2) {
        super.onPrepared(player2);
        // A position saved by registerNetworkReceiver is used once: the seek is applied now and
        // again after 800 ms, and the field is reset so a later prepare does not seek.
        if (savedPosition > 0) {
            final int position = savedPosition;
            savedPosition = 0;
            BLog.i("NetworkStatePlayerAdapter", "seek when prepared when network changed " + position);
            postDelayed(() -> onStateChanged(position), 800);

            onStateChanged(position);
        }
        // This runs before isPrepared is set, and isPrepared is still false here, so tryPlay falls
        // through to the default start.
        if (pendingStart) {
            pendingStart = false;
            tryPlay();
        }
        isPrepared = true;
        resumeAfterWarning = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message codes are tracked only when no session flag is set; 10001 resets the prepared,
        // started and data-warning state and turns off forced free data.
        if (!hasSessionFlag()) {
            if (msg.what == 10201) {
                playerStarted = true;
            } else if (msg.what == 10001) {
                isPrepared = false;
                playerStarted = false;
                dataWarningShown = false;
                FreeDataUtils.setForceFreeData(false);
            }
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void retryPlay() {
        // Coming from 0 marks a resume and coming from -1 does not; either way the state becomes
        // 1.
        if (networkState != 1) {
            resumeAfterWarning = networkState == 0;
            networkState = 1;
        }
        // With the free-data check on, an IJK player that has not started skips the retry, and any
        // other player that is not prepared defers it to onPrepared.
        if (isNetworkCheckEnabled()) {
            PlayerCodecConfig codecConfig = getCodecConfig();
            if (PlayerCodecConfig.Player.IJK_PLAYER.equals(codecConfig.player) && !playerStarted) {
                return;
            }
            if (!PlayerCodecConfig.Player.IJK_PLAYER.equals(codecConfig.player) && !isPrepared) {
                pendingStart = true;
                return;
            }
        }
        super.retryPlay();
    }

    @Override
    protected void tryPlay() {
        // Playback resumes through registerNetworkReceiver in two cases: the check is on and the
        // player is prepared, and either free data should not be used or a resume is pending on a
        // started player. The same happens when playState is 1 on a prepared player with a pending
        // resume. In all other cases the default start runs.
        if (isNetworkCheckEnabled() && isPrepared && (!checkActiveNetwork() || (resumeAfterWarning && playerStarted))) {
            registerNetworkReceiver();
        } else if (playState == 1 && isPrepared && resumeAfterWarning) {
            registerNetworkReceiver();
        } else {
            super.tryPlay();
        }
    }

    @Override
    protected void onMeteredOffHook() {
        // Works like retryPlay in the other direction: leaving state 1 marks a resume, and the
        // state becomes 0.
        if (networkState != 0) {
            resumeAfterWarning = networkState == 1;
            networkState = 0;
        }
        // While online with a resume pending, playback restarts and any open warning is closed, in
        // place of the default metered handling.
        if (NetworkMonitor.getInstance().isOnlineNetwork() && resumeAfterWarning) {
            registerNetworkReceiver();
            isNearEnd();
        } else {
            super.onMeteredOffHook();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted so that the dialog is re-shown in the container after the configuration change is
        // applied, and its texts are then rebuilt.
        post(() -> {
            if (warningDialog != null && warningDialog.isShowing()) {
                warningDialog.show(getContainerView(), null);
                showNetworkWarning();
            }
        });
    }

    /**
     * Fills the dialog for the current network. On a free-data mobile network, non-live content
     * gets a third-party title; live content with a data warning gets a data-flow or error-code
     * title; otherwise the dialog is closed and the play state handled. Plain mobile data and
     * Wi-Fi get their own titles, and no network closes the dialog.
     */
    private void showNetworkWarning() {
        if (getActivity() != null && warningDialog != null) {
            String networkTip = "";
            warningDialog.setTitleVisibility(View.VISIBLE);
            warningDialog.setUnicomText(ResourceIds.string.dialog_open_freedata_service);
            // The page size divided by 1024 fills the size text, e.g. 3072 gives "3"; any size
            // under 1024 gives 0 and the generic 4G text.
            long size = getPageSize() / 1024;
            if (size > 0) {
                networkTip = getActivity().getString(ResourceIds.string.dialog_warning_data_fmt, String.valueOf(size));
            } else {
                networkTip = getActivity().getString(ResourceIds.string.dialog_play_by_4g);
            }
            if (isMobileNetworkActive()) {
                if (!isLiveOrClipType()) {
                    warningDialog.setTitle(ResourceIds.string.unicom_warning_playing_with_3rd);
                    warningDialog.setUnicomText(0);
                    warningDialog.setContinueText(networkTip);
                    dismissDataWarning();
                } else if (dataWarningShown) {
                    int resultCode = FreeDataUtils.getLastResultCode();
                    // A result code of 0, or no context to format with, keeps the plain data-flow
                    // title; any other code is shown in the title.
                    if (resultCode == 0 || getContext() == null) {
                        warningDialog.setTitle(ResourceIds.string.dialog_warning_data_flow);
                    } else {
                        warningDialog.setTitle(getContext().getString(ResourceIds.string.dialog_warning_data_fail_fmt_error_ip, String.valueOf(resultCode)));
                    }
                    warningDialog.setContinueText(networkTip);
                    dismissDataWarning();
                } else {
                    isNearEnd();
                    onRenderStop();
                    handlePlayState();
                }
            } else if (FreeDataUtils.isMobileNetwork()) {
                warningDialog.setTitle(ResourceIds.string.dialog_warning_data_flow);
                warningDialog.setContinueText(networkTip);
                dismissDataWarning();
            } else if (isNetworkAvailable()) {
                warningDialog.setTitle(ResourceIds.string.dialog_warning_fee_wifi);
                warningDialog.setContinueText(networkTip);
                dismissDataWarning();
            } else {
                isNearEnd();
            }
        }
    }

    private void dismissDataWarning() {
        notifyUpdate();
    }

    /**
     * Closes the warning if it is showing, disables resume and sends the disable-resume event;
     * with no dialog open it does nothing.
     */
    protected void isNearEnd() {
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
            resumeEnabled = false;
            logEvent("BasePlayerEventDisableResume", new Object[]{false});
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("BasePlayerEventOnBufferingViewShown".equals(event)) {
            if (warningDialog != null && warningDialog.isShowing()) {
                onRenderStop();
            }
        } else if ("BasePlayerEventPlayerContextSharingStateChanged".equals(event)) {
            if (args.length > 0 && Boolean.TRUE.equals(args[0])) {
                playerStarted = true;
            }
        } else if ("BasePlayerEventDismissAllPopupWindow".equals(event)) {
            // Another popup whose priority is at least the metered alert's closes the warning; a
            // request for the metered alert itself is ignored.
            if (args.length > 0 && args[0] instanceof BasePlayerEvent.DemandPopupWindows
                    && !BasePlayerEvent.DemandPopupWindows.MeteredAlert.equals(args[0])) {
                BasePlayerEvent.DemandPopupWindows target = (BasePlayerEvent.DemandPopupWindows) args[0];
                if (target.priority >= BasePlayerEvent.DemandPopupWindows.MeteredAlert.priority && warningDialog != null && warningDialog.isShowing()) {
                    warningDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAfterWarning();
    }

    @Override
    public void onStart() {
        super.onStart();
        PlayerController playerWrapper = getPlayerWrapper();
        if (playerWrapper != null) {
            playerWrapper.setSegmentFilter(new PlayerController.SegmentFilter() {
                @Override
                public boolean allowCurrentSegment(PlayIndex index, int bufferPosition) {
                    // Segments are always allowed with a session flag, a null index or a missing
                    // segment; otherwise a segment is blocked only when a free-data network is
                    // active and its URL is not allowed on it.
                    if (!hasSessionFlag() && index != null) {
                        Segment seg = index.getSegment(bufferPosition);
                        if (seg != null) {
                            String downloadUrl = seg.url;
                            Context context = getContext();
                            return !FreeDataUtils.isFreeDataNetworkActive(context) || FreeDataUtils.isFreeDataUrlAllowed(context, downloadUrl);
                        }
                    }
                    return true;
                }
            });

            playerWrapper.setResolveListener(new PlayerController.ResolveListener() {

                @Override
                public boolean onResolve(int type, int state, Bundle extra, MediaResource resource) {
                    boolean result = false;
                    // Swaps a backup URL into the given resource's play index for the segment
                    // named in extra; the result is true only when a URL was found and written,
                    // and a failure while writing is logged and gives false.
                    int index = extra.getInt("segment_index", 0);
                    String downloadUrl = resolveSegmentUrl(type, index);
                    if (TextUtils.isEmpty(downloadUrl) == false) {
                        try {
                            PlayIndex playIndex = resource.getPlayIndex();
                            Segment oldSeg = playIndex.getSegment(index);
                            oldSeg.url = downloadUrl;
                            playIndex.segments.set(index, oldSeg);
                            result = true;
                        } catch (Exception e) {
                            BLog.e("NetworkStatePlayerAdapter", e);
                        }
                    }
                    return result;
                }

                // Walks the segment's backup URLs from the shared start index and skips invalid
                // ones. With the network check off, the first valid URL is taken; with it on, the
                // URL must convert to an allowed free-data URL. A URL that is found is also
                // written into the player params' resource. Example with 3 backups and start 0: if
                // backup 0 is invalid and backup 1 is valid with the check off, backup 1 is
                // returned and the start becomes 2. If no backup qualifies, the result is empty
                // and the start becomes 4, so the next call resets it to 0 and returns empty.
                private String resolveSegmentUrl(int type, int segmentIndex) {
                    String downloadUrl = "";
                    PlayerParams playerParams = getPlayerParams();
                    Context context = getContext();
                    if (playerParams == null || type < 0 || context == null) {
                        return downloadUrl;
                    }
                    final PlayIndex oldIndex = playerParams.videoParams.getMediaResource().getPlayIndex();
                    Segment oldSegment = oldIndex.getSegment(segmentIndex);//获取对应段的备用url
                    if (oldSegment == null || oldSegment.backupUrls == null || oldSegment.backupUrls.isEmpty()) {
                        return downloadUrl;
                    }
                    int count = oldSegment.backupUrls.size();
                    if (count <= NetworkStatePlayerAdapter.this.segmentIndex) {//防止越界
                        NetworkStatePlayerAdapter.this.segmentIndex = 0;//重置 segmentIndex值
                        return downloadUrl;
                    }
                    int i;
                    for (i = NetworkStatePlayerAdapter.this.segmentIndex; i < count; i++) {//找到可使用的备用链接
                        downloadUrl = oldSegment.backupUrls.get(i);
                        if (UrlUtils.isInvalidUrl(downloadUrl)) {
                            continue;//非法备用链接
                        }
                        if (!isNetworkCheckEnabled()) {
                            break;
                        }
                        downloadUrl = FreeDataUtils.getFreeDataUrl(context, downloadUrl);//转换成流量链接
                        if (FreeDataUtils.isFreeDataUrlAllowed(context, downloadUrl)) {//合法的流量链接
                            break;
                        }
                    }

                    if (i >= count) {
                        downloadUrl = "";
                    }
                    if (TextUtils.isEmpty(downloadUrl) == false) {
                        oldSegment.url = downloadUrl;
                        oldIndex.segments.set(segmentIndex, oldSegment);
                    }
                    NetworkStatePlayerAdapter.this.segmentIndex = i + 1;
                    return downloadUrl;
                }

                @Override
                public boolean onFallback(int type, Bundle fallbackOut, String originalUrl) {
                    boolean fallback = false;
                    // A fallback is offered only for an invalid original URL: the current URL of
                    // the segment at the requested index goes under "url", and lookup errors are
                    // reported and give false.
                    if (UrlUtils.isInvalidUrl(originalUrl)) {
                        PlayerParams params = getPlayerParams();
                        if (params != null) {
                            try {
                                PlayIndex index = playerWrapper.getMediaResource(params).getPlayIndex();
                                if (index != null) {
                                    Segment segment = index.getSegment(fallbackOut.getInt("segment_index", 0));
                                    if (segment != null) {
                                        String url = segment.url;
                                        if (!TextUtils.isEmpty(url)) {
                                            fallbackOut.putString("url", url);
                                            fallback = true;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ErrorReporter2.report(ex);
                            }
                        }
                    }
                    return fallback;
                }
            });
        }
    }

    private void resumeAfterWarning() {
        // Acts only for live or clip content with the warning showing and the pending flag set.
        // The flag is consumed, and only when free data is available is the dialog closed and
        // playback resumed.
        boolean playerResumed = !isLiveOrClipType();
        if (warningDialog != null && warningDialog.isShowing()
                && !playerResumed && warningPending) {
            warningPending = false;
            if (FreeDataUtils.isFreeDataAvailable(getContext())) {
                warningDialog.dismiss();
                logEvent("BasePlayerEventDisableResume", new Object[]{false});
                registerNetworkReceiver();
            }
        }
    }

    @Override
    protected void showMeteredDialog() {
        Activity activity = getActivity();
        // No dialog is shown without a live activity, with playState -1 or without a network.
        if (activity == null
                || activity.isFinishing()
                || playState == -1
                || !isNetworkAvailable()) {
            return;
        }

        // The dialog is created once and reused on later calls.
        if (warningDialog == null) {
            warningDialog = hasEnoughBuffer();
        }
        // For live or clip content on a free-data mobile network: if free data should be used,
        // playState becomes 1, free data is forced and the title hidden; if not, the data warning
        // is flagged and resume is re-enabled.
        if (isMobileNetworkActive() && isLiveOrClipType()) {
            if (unregisterNetworkReceiver()) {
                playState = 1;
                FreeDataUtils.setForceFreeData(true);
                warningDialog.setTitleVisibility(View.GONE);
                dataWarningShown = false;
            } else {
                dataWarningShown = true;
                resumeEnabled = true;
                onResumePlayback();
            }
        }
        ParamsAccessor paramsAccessor = ParamsAccessor.create(getPlayerParams());
        // An earlier alert recorded in the player params is consumed here. Unless a data warning
        // is pending, the dialog is skipped, the play state is handled and playState is set to 1.
        // Resume is also disabled when free data is to be used on mobile for live content.
        boolean prev = paramsAccessor.getParam("bundle_key_metered_alerted", false);
        if (prev) {
            paramsAccessor.setSerializable("bundle_key_metered_alerted", false);
            if (!dataWarningShown) {
                logEvent("BasePlayerEventDisableResume", new Object[]{false});
                handlePlayState();
                if (FreeDataUtils.isFreeDataAvailable(getContext()) && FreeDataUtils.isMobileNetwork()
                        && isLiveOrClipType() && unregisterNetworkReceiver()) {
                    resumeEnabled = false;
                }
                playState = 1;
                return;
            }
        }

        warningDialog.show(getContainerView(), null);
        showNetworkWarning();
    }

    /**
     * Builds a new warning dialog on each call; showMeteredDialog keeps the first one it gets.
     */
    protected NetworkAlertView hasEnoughBuffer() {
        return new NetworkAlertView();
    }

    /**
     * Saves a positive current position for onPrepared to seek to, then resumes playback and
     * submits a task with the context and a null argument.
     */
    protected void registerNetworkReceiver() {
        Context context = getContext();
        int position = getCurrentPosition();
        if (position > 0) {
            savedPosition = position;
        }
        onResumePlayback();
        submitTask(context, null);
    }

    @Override
    protected boolean isNativePlayer() {
        // Rules out the native player whenever free data is to be used.
        return super.isNativePlayer() && !unregisterNetworkReceiver();
    }

    /**
     * True when the free-data check is on and free data should be used at the current position.
     */
    protected boolean unregisterNetworkReceiver() {
        return isNetworkCheckEnabled() && checkActiveNetwork();
    }

    protected boolean checkActiveNetwork() {
        return FreeDataUtils.shouldUseFreeData(getContext(), getPlayerParams(), getCurrentPosition());
    }

    protected boolean isLiveOrClipType() {
        boolean isLive = false;
        PlayerParams playerParams = getPlayerParams();
        if (playerParams != null && playerParams.videoParams != null) {
            // Only the resolver keys "vupload", "live" and "clip" count; missing params give
            // false.
            String bizType = playerParams.videoParams.getResolverKey();
            isLive = "vupload".equals(bizType) || "live".equals(bizType) || "clip".equals(bizType);
        }
        return isLive;
    }

    protected boolean isNetworkCheckEnabled() {
        // The free-data checks apply only on an active free-data network with no session flag.
        return FreeDataUtils.isFreeDataNetworkActive(getContext()) && !hasSessionFlag();
    }

    /**
     * Looks up the size for the expected quality in the page-size map from the extra params. The
     * last dot-separated part of the type tag overrides the quality: "flv.80" gives 80 and a last
     * part of "bd" gives 112. A part that cannot be parsed is logged and leaves the quality from
     * QualityTable. A missing map or entry, or missing params, gives 0.
     */
    protected long getPageSize() {
        PlayerParams params = getPlayerParams();
        if (params != null && params.videoParams != null) {
            ResolveResourceParams mVodResolveParams = params.videoParams.getResolveParams();
            HashMap<Integer, Long> maps = mVodResolveParams.mExtraParams.get("key_page_size", null);
            int quality = QualityTable.QUALITY_IDS.get(mVodResolveParams.mExpectedQuality);
            String typeTag = mVodResolveParams.mExpectedTypeTag;
            if (TextUtils.isEmpty(typeTag) == false) {
                String[] types = typeTag.split("\\.");
                if (types.length > 0) {
                    String lastType = String.valueOf(types[types.length - 1]);
                    if (TextUtils.equals(lastType.toLowerCase(), "bd")) {
                        quality = 112;
                    } else {
                        try {
                            quality = Integer.parseInt(lastType);
                        } catch (NumberFormatException e) {
                            BLog.e("NetworkStatePlayerAdapter", "Type tag error -> " + typeTag);
                        }
                    }
                }
            }
            return maps == null ? 0 : maps.get(quality) == null ? 0 : maps.get(quality);
        }
        return 0;
    }

    @Override
    protected void showMobileDataTips() {
        // No tip is sent while free data is used for live content on mobile; otherwise the
        // mobile-data tip goes out as event 557 only while showTipsOnce is set, and the flag is
        // then cleared.
        if (isMobileNetworkActive() && isLiveOrClipType() && unregisterNetworkReceiver()) {
            if (!mobileTipsEnabled) {
                mobileTipsEnabled = false;
            }
        } else {
            Resources resources = getContext().getResources();
            String message = resources.getString(ResourceIds.string.live_player_play_with_mobile_data);
            if (showTipsOnce) {
                sendEvent(557, message);
                showTipsOnce = false;
            }
        }
    }

    protected boolean isMobileNetworkActive() {
        // Free data must be available and the network must be mobile.
        return FreeDataUtils.isFreeDataAvailable(getContext()) && FreeDataUtils.isMobileNetwork();
    }
}
