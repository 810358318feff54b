/*
 * Manages video quality for a player adapter. It reacts to player events, quality menu picks and
 * controller changes, and switches streams in one of two ways: in place through DASH player
 * options, or by re-resolving the media resource in a background task. Saved state links the
 * steps. mLastPosition carries the playback position across a re-resolve so onPrepared can seek
 * back. isEverAutoSwitch limits the controller-driven automatic switch to once per page.
 * mAutoSwitchBlocked defers that switch while audio-only playback is on. Menu picks go through
 * onItemSelected to changePlayIndex, which tries DASH first and falls back to doNormalChange;
 * results come back through the resolve callback or onInfo.
 */
package tv.danmaku.biliplayer.features.quality;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.CodecSupport;
import app.player.EventHub;
import app.player.NetworkMonitor;
import app.player.OverlayController;
import app.player.PlayerRouting.PlayerConfig;
import app.player.PlayerContext2;
import app.player.PlayerParamsHelper2;
import app.player.PlayerParamsHelper3;
import app.player.PlayerSettings.PlaybackSettings;
import player.R;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.media.resource.DashMediaIndex;
import com.bilibili.lib.media.resource.DashResource;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.VodIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.options.PlayerOptionsPanelHolder;
import tv.danmaku.biliplayer.features.report.ReportHelper;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaAsset;

/**
 * Player adapter that is both an event hub listener and the quality menu's selection listener.
 * Subclasses can veto a manual pick through beforeQualitySelected and can supply their own
 * QualityAdapter.
 */
public class QualitySwitchablePlayerAdapter
        extends PlayerAdapter
        implements EventHub.EventListener, QualityItemSelectListener {

    private static final String TAG = "QualitySwitchablePlayerAdapter";

    /**
     * Playback position saved before a normal quality change so that onPrepared can seek back to
     * it. -1 means nothing is pending, and values of 0 or below are never seeked to.
     */
    private int mLastPosition = -1;
    /**
     * Future of the running resolve task. cancelChangingPlayIndex cancels it with interruption
     * before a new change starts.
     */
    private Future<?> mLastTask;

    /**
     * Resolver currently in flight for a normal change. It is cleared on cancel and on activity
     * destroy.
     */
    private MediaResourceResolveTask mMediaQualityPlayerParamsResolver;

    /**
     * Set once the controller-driven auto switch has acted, and reset on a page change, so later
     * controller changes on the same page do not override the choice.
     */
    private boolean isEverAutoSwitch = false;
    private boolean mIsAudioPlaying = false;
    /**
     * Records that an auto switch was skipped during audio-only playback, so it can run once audio
     * playback ends.
     */
    private boolean mAutoSwitchBlocked = false;
    /**
     * Set by every DASH or normal switch. While it is still false, a media resource update event
     * also triggers an auto switch.
     */
    private boolean hadSwitchQuality;
    private QualityMenu qualitySwitchMenu;
    private ForceLoginTipTask forceLoginChecker;
    /**
     * Resource waiting to be applied, taken from an update event. updateMediaResource consumes it;
     * a page change also clears it.
     */
    private MediaResource mUpdateMediaResource;

    /**
     * Callback for the normal re-resolve path. On success it tells the menu the switch finished
     * with the now current quality id and broadcasts that id. On failure it reports the current id
     * as failed. The false flag marks non-DASH results; DASH results arrive in onInfo with true.
     */
    private MediaResourceResolveTask.ResolveCallback mOnResolveListener = new MediaResourceResolveTask.ResolveCallback() {
        @Override
        public void onResolved() {
            if (qualitySwitchMenu != null) {
                int qualityId = PlayerAdapterHelper.getQualityId(QualitySwitchablePlayerAdapter.this);
                qualitySwitchMenu.onSwitchResult(false, qualityId);
                postEvent("BasePlayerEventSwitchedQuality", qualityId);
            }
        }

        @Override
        public void onResolveFailed() {
            if (qualitySwitchMenu != null) {
                qualitySwitchMenu.onSwitchFailed(false, PlayerAdapterHelper.getQualityId(QualitySwitchablePlayerAdapter.this));
            }
        }
    };

    public QualitySwitchablePlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The events registered here are the ones handled in onEvent. The menu and the tip task
        // are created just after, so members reached before onAttached see null fields, which is
        // why most uses null-check them.
        registerEvent(
                this,
                "DemandPlayerEventDismissAllPopupWindow",
                "DemandPlayerEventMediaProgressSeeked",
                "DemandPlayerEventRequestPlaybackSpeed",
                "BasePlayerEventPlayingPageChanged",
                "DemandPlayerEventAudioPlaySwitch",
                "BasePlayerEventOnMediaResourceUpdate",
                "BasePlayerEventNavigationVisibility");
        forceLoginChecker = new ForceLoginTipTask(this);
        qualitySwitchMenu = new QualityMenu(this, this);
    }

    @Override
    public void onRelease() {
        if (forceLoginChecker != null) {
            // Release only cancels a pending login tip; the menu is released elsewhere.
            forceLoginChecker.cancelTip();
        }
    }


    @Override
    public void onActivityStart() {
        super.onActivityStart();
        // Restores auto mode from the persisted setting, so the menu shows auto as selected when
        // the activity starts.
        if (PlaybackSettings.isMediaSourceAutoSwitch(getContext())) {
            setActionAutoClicked(true);
        }
        if (mPlayerController != null) {
            // The selector ignores both request arguments and always answers with the app-wide
            // expected quality.
            mPlayerController.setQualitySelector((requestParams, extra) ->
                    PlayerParamsHelper3.getExpectedQuality(BiliContext.getApplication()));
        }
    }

    @Override
    public void onActivityDestroy() {
        // Drops the resolver reference and releases the menu before the base class tears down.
        mMediaQualityPlayerParamsResolver = null;
        qualitySwitchMenu.release();
        super.onActivityDestroy();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Seeks to the position saved by doNormalChange. Only positive values are restored, and
        // the field is reset to -1 so a later prepare does not seek again. Example: saved 42000
        // leads to seek(42000), then the field becomes -1.
        int seekPositon = mLastPosition;
        if (seekPositon > 0) {
            seek(seekPositon);
        }
        mLastPosition = -1;
        updateQualityDescription();
        super.onPrepared(mp);
        // Reschedules the force-login tip for the newly prepared stream.
        checkForceLoginToast();

        // After 100 ms, if the current stream is 4K, shows the speed dialog with the current
        // speed, defaulting to speedValues[2]. Its click listener asks for speed 1.0 through an
        // event.
        postDelay(new Runnable() {
            @Override
            public void run() {
                if (PlayerAdapterHelper.isCurrentFourK(QualitySwitchablePlayerAdapter.this)) {
                    final float realSpeed = ParamsBundle
                            .fromParams(getPlayerParams()).getValue("bundle_key_playback_speed", PlayerOptionsPanelHolder.speedValues[2]);
                    PlayerAdapterHelper.showSpeedFourKDialogWithCallbacks(QualitySwitchablePlayerAdapter.this, realSpeed, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postEvent("DemandPlayerEventRequestPlaybackSpeed", 1.0f);
                        }
                    });
                }
            }
        }, 100);

    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        // Completion closes the menu at once rather than with the delayed dismissal.
        hideMediaQualityItems(false);
    }

    @Override
    public void onVideoDefnChanged(Map<String, String> allQualities) {
        // Rebuilds the media resource from a map of quality key to description. Each entry becomes
        // a PlayIndex whose URL field holds the video id, in the map's iteration order. Nothing
        // happens when the current resource is null.
        MediaResource pointResource = getPlayerParams().videoParams.getMediaResource();
        if (pointResource != null) {
            // Taken before the resource is replaced, because the new resource starts with no
            // matching selection.
            PlayIndex pointIndex = pointResource.getCurrentIndex();
            // make into a new vodIndex
            MediaResource newCreateResource = new MediaResource();
            VodIndex vodIndex = new VodIndex();
            PlayerParams params = getPlayerParams();
            for (Map.Entry<String, String> entry : allQualities.entrySet()) {
                PlayIndex index = new PlayIndex();
                index.from = "qq";
                index.singleUrl = params.videoParams.getResolveParams().mVid;
                index.typeTag = entry.getKey();
                index.description = entry.getValue();
                vodIndex.videoList.add(index);
            }
            newCreateResource.vodIndex = vodIndex;
            if (!vodIndex.isEmpty()) {
                int size = newCreateResource.vodIndex.videoList.size();
                // Selects the first entry whose typeTag matches the previous one, ignoring case.
                // Example: previous "HD" with keys SD and hd in that order selects index 1. With
                // no match, no selection is set here.
                for (int i = 0; i < size; i++) {
                    PlayIndex index = newCreateResource.vodIndex.videoList.get(i);
                    if (pointIndex != null && pointIndex.typeTag != null) {
                        if (pointIndex.typeTag.equalsIgnoreCase(index.typeTag)) {
                            newCreateResource.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            }

            newCreateResource.vodIndex = vodIndex;
            // Only vodIndex is filled in on the new resource, and it replaces the old one in the
            // params outright.
            params.videoParams.mediaResource = newCreateResource;
            updateQualityDescription();
            super.onVideoDefnChanged(allQualities);
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            // The one-argument hide uses the delayed dismissal.
            hideMediaQualityItems();
        } else if ("DemandPlayerEventMediaProgressSeeked".equals(event)) {
            // Seeks and speed requests both reschedule the force-login tip.
            checkForceLoginToast();
        } else if ("DemandPlayerEventRequestPlaybackSpeed".equals(event)) {
            checkForceLoginToast();
        } else if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            // A new page gets a fresh one-time auto switch, and any pending update for the old
            // page is dropped.
            isEverAutoSwitch = false;
            mUpdateMediaResource = null;
            qualitySwitchMenu.release();
        } else if ("DemandPlayerEventAudioPlaySwitch".equals(event)) {
            // Events whose first argument is not a Boolean are ignored completely, including the
            // menu text refresh.
            if (args.length > 0 && args[0] instanceof Boolean) {
                mIsAudioPlaying = (boolean) args[0];
                // 音频播放时，不允许自动切换清晰度
                if (mIsAudioPlaying) {
                    // 音频时，隐藏登录气泡
                    if (forceLoginChecker != null) {
                        forceLoginChecker.dismissToast();
                    }
                } else {
                    // When audio ends, runs the auto switch that was blocked. mIsAudioPlaying is
                    // already false, so it cannot block again, and the flag is cleared afterwards.
                    if (mAutoSwitchBlocked) {
                        autoSwitchQualityWhenControllerChanged();
                        mAutoSwitchBlocked = false;
                    }
                }
                if (qualitySwitchMenu != null) {
                    // The quality text is refreshed whether audio playback was turned on or off.
                    qualitySwitchMenu.updateQualityText();
                }
            }
        } else if ("BasePlayerEventOnMediaResourceUpdate".equals(event)) {
            // not for episodes
            if (getPlayerParams() != null && getPlayerParams().isEpisode()) {
                return;
            }
            if (args != null && args.length > 0) {
                if (args[0] instanceof MediaResource) {
                    mUpdateMediaResource = (MediaResource) args[0];
                    // In VERTICAL_THUMB mode the resource is only stored. It stays pending until
                    // autoSwitchQualityWhenControllerChanged calls updateMediaResource.
                    if (getCurrentScreenMode() != PlayerScreenMode.VERTICAL_THUMB) {
                        updateMediaResource();
                        // Once any switch has run in this adapter, updates only extend the stream
                        // list and do not pick a quality.
                        if (!hadSwitchQuality) {
                            autoSwitchQualityWhenControllerChanged();
                        }
                    }
                }
            }
        } else if ("BasePlayerEventNavigationVisibility".equals(event)) {
            if (qualitySwitchMenu != null) {
                // The event arguments are passed to the menu unchanged.
                qualitySwitchMenu.updateTipPadding(args);
            }
        }
    }

    /**
     * Merges the pending update only when it has strictly more DASH video streams than the current
     * resource; a null list counts as 0. Example: old 3 and new 5 swaps the resource and adds
     * streams, while 5 against 5 adds nothing.
     */
    private void updateMediaResource() {
        PlayerParams playerParams = getPlayerParams();
        if (playerParams != null && mUpdateMediaResource != null) {
            DashResource oldDash = playerParams.videoParams.mediaResource == null ? null : playerParams.videoParams.mediaResource.getDashResource();
            DashResource newDash = mUpdateMediaResource.getDashResource();
            // the updated resource offers more video streams: add them to the player
            if (oldDash != null && newDash != null && (newDash.getVideos() != null ? newDash.getVideos().size() : 0) > (oldDash.getVideos() != null ? oldDash.getVideos().size() : 0)) {
                // The whole DashResource is swapped, and every video in the new list is handed to
                // the player controller, not just the extra ones.
                playerParams.videoParams.mediaResource.setDashResource(newDash);
                List<DashMediaIndex> videoIndexList = newDash.getVideos();
                if (videoIndexList != null && !videoIndexList.isEmpty()) {
                    for (DashMediaIndex dashIndex : videoIndexList) {
                        List<IjkMediaAsset.MediaAssertSegment> mediaAssertSegments = new ArrayList<>();
                        // Each stream gets a single segment starting at offset 0, with the base
                        // URL and its backup URLs.
                        IjkMediaAsset.MediaAssertSegment mediaAssertSegment = new IjkMediaAsset.MediaAssertSegment.Builder(dashIndex.getBaseUrl(), 0).setBackupUrls(dashIndex.getBackupUrls()).build();
                        mediaAssertSegments.add(mediaAssertSegment);
                        IjkMediaAsset.VideoCodecType codecType;
                        // Codec id 7 maps to H264 and 12 to H265; any other id is marked UNKNOWN.
                        if (dashIndex.getCodecId() == 7) {
                            codecType = IjkMediaAsset.VideoCodecType.H264;
                        } else if (dashIndex.getCodecId() == 12) {
                            codecType = IjkMediaAsset.VideoCodecType.H265;
                        } else {
                            codecType = IjkMediaAsset.VideoCodecType.UNKNOWN;
                        }

                        // The stream is keyed by the DASH index id and carries its bandwidth.
                        IjkMediaAsset.MediaAssetStream mediaAssertStream = new IjkMediaAsset.MediaAssetStream.Builder(
                                IjkMediaAsset.StreamType.DASH_VIDEO, codecType, dashIndex.getId())
                                .setMediaAssertSegments(mediaAssertSegments)
                                .setBandWith(dashIndex.getBandwidth()).build();
                        mPlayerController.addMediaAssetStream(mediaAssertStream);

                        BLog.i(TAG, "update media resource");
                    }
                }
            }
            // Cleared whether or not streams were added, so a pending update is applied at most
            // once while params exist.
            mUpdateMediaResource = null;
        }
    }

    /**
     * Cancels the in-flight resolver if it is not already cancelled, then interrupts its Future.
     * Both references become null, except that an already cancelled resolver is kept until it is
     * replaced.
     */
    protected void cancelChangingPlayIndex() {
        if (mMediaQualityPlayerParamsResolver != null && !mMediaQualityPlayerParamsResolver.isCancelled()) {
            mMediaQualityPlayerParamsResolver.cancel();
            mMediaQualityPlayerParamsResolver = null;
        }
        if (mLastTask != null) {
            mLastTask.cancel(true);
            mLastTask = null;
        }
    }

    protected void changePlayIndex(int index) {
        // Looks up the PlayIndex at that position and forwards its quality. Nothing happens when
        // no index exists there.
        final PlayIndex playIndex = PlayerAdapterHelper.getPlayIndexAt(this, index);
        if (playIndex != null) {
            changePlayIndex(index, playIndex.quality);
        }
    }

    protected void changePlayIndex(int index, int quality) {
        // This path always saves the quality as the persisted preference.
        changePlayIndex(index, quality, true);
    }

    /**
     * Switches to the preferred quality in auto mode.
     */
    protected void autoChangePlayIndex() {
        // A negative default index, or a missing PlayIndex, leaves everything unchanged. Otherwise
        // auto mode is turned on, the current index is recorded as the auto item, and the auto
        // setting is persisted before any switch.
        int prefIndex = PlayerAdapterHelper.getDefaultQualityIndex(this);
        if (prefIndex >= 0) {
            final PlayIndex playIndex = PlayerAdapterHelper.getPlayIndexAt(this, prefIndex);
            if (playIndex != null) {
                setActionAutoClicked(true);
                setPlayIndexForAutoItem(getPlayerIndex());
                PlaybackSettings.setMediaSourceAutoSwitch(getContext(), true);

                // Codec support is checked for the current quality id, not for the preferred
                // index's quality.
                boolean localSupport = CodecSupport.isSupportedByQuality(BiliContext.getApplication(), PlayerAdapterHelper.getQualityId(this));
                final PageSelector paramHolder = getPlayerParamsHolder();
                if (paramHolder != null) {
                    // When the DASH auto switch is accepted, the short-circuit skips the normal
                    // re-resolve. The fallback also needs codec support and resolvable params.
                    if (!changeAutoPlayIndexByDash(playIndex.quality) && localSupport && PlayerParamsHelper2.isResolvable(paramHolder.params)) {
                        doNormalChange(prefIndex);
                    }
                    // 设置菜单定位AUTO
                    updateQualityDescription();
                }
            }
        }
    }

    /**
     * 点击切换会自动调用，当Adapter触发切换时调用切换原始方法
     */
    protected void changePlayIndex(int index, int quality, boolean updateConfig) {
        // A manual switch leaves auto mode and persists that before anything else.
        PlayIndex playIndex = PlayerAdapterHelper.getPlayIndexAt(this, index);
        setActionAutoClicked(false);
        if (playIndex != null) {
            updateQualityDescription();
        }
        PlaybackSettings.setMediaSourceAutoSwitch(getContext(), false);
        // A quality of 0 or below skips both the saved preference and the expected quality.
        // Passing false for updateConfig keeps a screen-driven adjustment from overwriting the
        // user's saved choice.
        if (quality > 0) {
            if (updateConfig) {
                PlaybackSettings.setMediaSource(getContext(), quality);
            }
            if (playIndex != null) {
                PlayerAdapterHelper.setExpectedQuality(this, quality);
            }
        }
        if (qualitySwitchMenu != null) {
            // The switching toast appears only while the menu's tip flag is set; the
            // controller-driven switch clears it beforehand.
            if (qualitySwitchMenu.getShowSwitchTip()) {
                PlayerAdapterHelper.postSwitchQuality(this, R.string.player_switch_quality_switching);
            }
        }
        // Tries an in-place DASH switch first and falls back to re-resolving the index.
        if (changePlayIndexByDash(index, quality)) {
            BLog.i(TAG, "change quality by dash, target:" + quality);
        } else {
            doNormalChange(index);
        }
    }

    private void doNormalChange(int index) {
        BLog.i(TAG, "change quality by normal, index:" + index);
        // Broadcasts the switching event with null ids and false, marking a non-DASH change, then
        // cancels any previous task before starting a new one.
        hadSwitchQuality = true;
        postEvent("BasePlayerEventSwitchingQuality", null, null, false);
        cancelChangingPlayIndex();
        // A position already saved by an unfinished change is kept, so rapid switches resume from
        // the original spot. A negative current position also leaves the saved value alone.
        // Example: first switch at 30000 saves it; a second switch before prepare still uses
        // 30000.
        int currentPosition = mLastPosition <= -1 ? getCurrentPosition() : mLastPosition;
        mLastPosition = currentPosition < 0 ? mLastPosition : currentPosition;
        mMediaQualityPlayerParamsResolver = new MediaResourceResolveTask(getContext(), getHandler(), getPlayerParamsHolder(), index);
        mMediaQualityPlayerParamsResolver.setResolver(mPlayerController.getMediaStatus());
        mMediaQualityPlayerParamsResolver.setCallback(mOnResolveListener);
        // The Future is kept so the next change can interrupt this one.
        mLastTask = executeResolverTask(getContext(), mMediaQualityPlayerParamsResolver);
    }

    /**
     * If DASH switching is supported for qn, turns on the player's DASH auto mode, capped by
     * getMaxQnForDashAuto. It posts the switching event with true and the auto-switch flag set to
     * 1.
     */
    private boolean changeAutoPlayIndexByDash(int qn) {
        boolean hasDash = false;
        if (mPlayerController != null && getPlayerParams() != null) {
            hasDash = PlayerAdapterHelper.supportsDashSwitch(this, qn);
            if (hasDash) {
                hadSwitchQuality = true;
                postEvent("BasePlayerEventSwitchingQuality", null, null, true);
                postEvent("BasePlayerEventSetDashAutoSwitch", 1);
                mPlayerController.invokePlayerOption("SetDashAuto", new Object[]{true, 15, getMaxQnForDashAuto()});
            }
        }
        return hasDash;
    }


    /**
     * Switches quality in place through player options. The start id is the player's current
     * stream id, or 0 when no stream info bundle comes back.
     */
    private boolean changePlayIndexByDash(int index, int quality) {
        boolean hasDash = false;
        if (mPlayerController != null && getPlayerParams() != null) {
            hasDash = PlayerAdapterHelper.supportsDashSwitch(this, quality);
            if (hasDash) {
                // index refers to the vodIndex list of the current resource.
                PlayIndex pi = getPlayerParams().videoParams.getMediaResource().vodIndex.videoList.get(index);
                // 切换清晰度前先替换配置文件中的id
                getPlayerParams().videoParams.resolveParams.mExpectedQuality = pi.quality;
                Bundle bundle = (Bundle) mPlayerController.invokePlayerOption("GetDashStreamInfo", (Object) null);
                int startVideoId = 0;
                if (bundle != null) {
                    startVideoId = bundle.getInt("cur_video_id");
                }
                hadSwitchQuality = true;
                postEvent("BasePlayerEventSwitchingQuality", startVideoId, quality, true);
                postEvent("BasePlayerEventSetDashAutoSwitch", 0);
                // Turns off DASH auto mode before requesting the fixed quality. The switched event
                // is posted right after the request, without waiting for the player.
                mPlayerController.invokePlayerOption("SetDashAuto", new Object[]{false, 15, 64});
                mPlayerController.invokePlayerOption("SwitchDashQuality", new Object[]{quality});
                postEvent("BasePlayerEventSwitchedQuality", quality);
            }
        }
        return hasDash;
    }

    /**
     * Logged-in users get the configured range; guests are capped at the lower of the range and
     * the force-login quality. Example: range 80 and force-login 64 give 64 for guests and 80 when
     * logged in.
     */
    private int getMaxQnForDashAuto() {
        return BiliAccount.getInstance(getContext()).isLoggedIn() ?
                PlayerConfig.getAutoSwitchRangeQn()
                : Math.min(PlayerConfig.getAutoSwitchRangeQn(), PlayerConfig.getForceLoginQn());
    }

    public void showMediaQualityOptions() {
        if (qualitySwitchMenu != null) {
            qualitySwitchMenu.showQualityMenu();
        }
    }

    public void hideMediaQualityItems() {
        hideMediaQualityItems(true);
    }

    public void hideMediaQualityItems(boolean delayed) {
        if (qualitySwitchMenu != null) {
            if (delayed) {
                qualitySwitchMenu.dismissDelayed();
            } else {
                qualitySwitchMenu.dismissMenu();
            }
        }
    }

    public void checkForceLoginToast() {
        if (forceLoginChecker != null) {
            // The tip task is told whether audio-only playback is on.
            forceLoginChecker.scheduleTip(mIsAudioPlaying);
        }
    }

    @NonNull
    protected QualityAdapter getQualityAdapter() {
        // The base class returns a new adapter on each call; subclasses may supply another.
        return new QualityAdapter();
    }

    @Override
    public void onItemSelected(@NotNull QualityState item, int index) {
        // The menu and the controllers close before any check, so even an offline pick dismisses
        // them.
        hideMediaQualityItems();
        hideMediaControllers();
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            PlayerAdapterHelper.postSwitchQuality(this, R.string.player_quality_switch_get_url_failed);
        } else if (item.getSelected()) {
            onAutoSwitchItemSelected();
        } else {
            final PlayIndex playIndex = item.getPlayIndex();
            // Here intercept means beforeQualitySelected returned false; a veto also turns off the
            // switching tip.
            boolean intercept = !beforeQualitySelected(index, playIndex);
            if (intercept) {
                if (qualitySwitchMenu != null) {
                    qualitySwitchMenu.setShowSwitchTip(false);
                }
                return;
            }
            if (PlayerAdapterHelper.isFourK(playIndex)) {
                float realSpeed = ParamsBundle.fromParams(getPlayerParams())
                        .getValue("bundle_key_playback_speed", PlayerOptionsPanelHolder.speedValues[2]);
                // The flag is reused: true now means the 4K speed dialog was shown and will make
                // the switch from its click listener.
                intercept = PlayerAdapterHelper.showSpeedFourKDialog(QualitySwitchablePlayerAdapter.this, realSpeed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onQualityItemSelected(index, playIndex);
                    }
                });
            }
            if (!intercept) {
                onQualityItemSelected(index, playIndex);
            }
        }
    }

    /**
     * Reports the click as a from and to quality pair, then reports the switch with 1 when auto
     * mode was active and 2 otherwise. It then switches and saves the preference.
     */
    protected final void onQualityItemSelected(int index, PlayIndex playIndex) {
        int quality = playIndex.quality;
        String toQualityStr = String.valueOf(quality);
        String fromQualityStr = qualitySwitchMenu.getExpectedQualityString();
        ReportHelper.PlayerEventReporter.INSTANCE.reportQualityItemClick(
                QualitySwitchablePlayerAdapter.this,
                fromQualityStr,
                toQualityStr);
        ReportHelper.PlayerEventReporter.INSTANCE.reportClaritySwitch(
                QualitySwitchablePlayerAdapter.this,
                toQualityStr, isActionAutoClicked() ? 1 : 2, 2);
        changePlayIndex(index, quality);
    }

    protected boolean beforeQualitySelected(int index, PlayIndex playIndex) {
        return true;
    }

    protected final void onAutoSwitchItemSelected() {
        // Reports the change with the target "automatic". The success toast is posted whether or
        // not autoChangePlayIndex actually switched.
        String fromQualityStr = qualitySwitchMenu.getExpectedQualityString();
        String toQualityStr = "automatic";
        ReportHelper.PlayerEventReporter.INSTANCE.reportQualityItemClick(
                QualitySwitchablePlayerAdapter.this,
                fromQualityStr,
                toQualityStr);
        ReportHelper.PlayerEventReporter.INSTANCE.reportClaritySwitch(
                QualitySwitchablePlayerAdapter.this,
                toQualityStr, 2, 1);
        autoChangePlayIndex();
        PlayerAdapterHelper.postSwitchQuality(this, R.string.quality_switch_auto_success);
    }

    @Override
    public void onPlayerScreenModeChanged(
            PlayerScreenMode oldMode,
            PlayerScreenMode newMode) {
        super.onPlayerScreenModeChanged(oldMode, newMode);
        // A screen mode change closes the menu at once.
        hideMediaQualityItems(false);
    }

    private void autoSwitchQualityWhenControllerChanged() {
        // The pending resource is applied first, even when a later check returns early.
        updateMediaResource();
        if (isEverAutoSwitch) {
            BLog.d(TAG, "ever auto switch, do not do it");
            return;
        }
        if (mIsAudioPlaying) {
            mAutoSwitchBlocked = true;
            BLog.d(TAG, "audio playing, quality auto switch blocked");
            return;
        }
        List<PlayIndex> indexList = PlayerAdapterHelper.getPlayIndexList(this);
        if (indexList != null && indexList.size() != 0) {
            PlayIndex curPlayerIndex = getPlayerIndex();
            if (curPlayerIndex != null) {
                // In auto mode this defers to autoChangePlayIndex. Otherwise it moves toward the
                // saved preference; a current quality within 1 of the target is left alone.
                if (isActionAutoClicked()) {
                    // auto mode, just auto switch
                    autoChangePlayIndex();
                    isEverAutoSwitch = true;
                } else {
                    // other case, we demand acc quality, if not exist, just down to lower
                    int currentQuality = curPlayerIndex.quality;
                    int targetQuality = PlaybackSettings.getMediaSource(getContext());
                    if (!qualityEquals(targetQuality, currentQuality)) {
                        // 选择的清晰度不一致，将currentQuality不断向targetQuality靠拢（有权限）
                        int lastIndex = 0, lastTargetQuality = currentQuality;
                        String lastType = null;
                        // Walks the list in order, stopping at the first quality above the target
                        // or the first one not allowed; the last accepted entry wins. Example:
                        // list 16, 32, 64, 80 with target 80 and 80 not allowed picks 64 at index
                        // 2.
                        if (CodecSupport.isSupportedByQuality(BiliContext.getApplication(), targetQuality)) {
                            // target quality is supported by use codec, so can up to it
                            for (int i = 0; i < indexList.size(); i++) {
                                PlayIndex pi = indexList.get(i);
                                int piQuality = pi.quality;
                                if (piQuality > targetQuality) {
                                    // 只能选用户选择的最高清晰度
                                    break;
                                } else if (!PlayerAdapterHelper.isQualityAllowed(this, getPlayerParams(), piQuality)) {
                                    // 无权限，只能选择之前的值
                                    break;
                                } else {
                                    // 有权限则选用（最接近target）
                                    lastType = pi.typeTag;
                                    lastIndex = i;
                                    lastTargetQuality = piQuality;
                                    if (qualityEquals(targetQuality, piQuality)) {
                                        // 已经是用户选择项，不需再逐个查询，直接跳出循环
                                        break;
                                    }
                                }
                            }
                            final PlayerParams params = getPlayerParams();
                            // Returns without marking the auto switch done, so a later controller
                            // change retries. That happens when params are null, or when a
                            // resolvable, valid, non-episode resource supports the candidate's
                            // codec but cannot switch it by DASH.
                            if (params == null || (PlayerParamsHelper2.isResolvable(params) && !params.isEpisode() &&
                                    params.videoParams.mediaResource.isValid() &&
                                    CodecSupport.isSupportedByQuality(BiliContext.getApplication(), lastTargetQuality) &&
                                    !PlayerAdapterHelper.supportsDashSwitch(this, lastTargetQuality))) {
                                return;
                            }
                        } else {
                            // target quality is not support by use codec, so do not up to it
                            for (int i = 0; i < indexList.size(); i++) {
                                PlayIndex pi = indexList.get(i);
                                int piQuality = pi.quality;
                                if (piQuality > targetQuality) {
                                    // 只能选用户选择的最高清晰度
                                    break;
                                } else if (!PlayerAdapterHelper.isQualityAccessible(this, piQuality)) {
                                    // 无权限，只能选择之前的值
                                    break;
                                } else {
                                    // 有权限则选用（最接近target）
                                    lastType = pi.typeTag;
                                    lastIndex = i;
                                    lastTargetQuality = piQuality;
                                    if (qualityEquals(targetQuality, piQuality)) {
                                        // 已经是用户选择项，不需再逐个查询，直接跳出循环
                                        break;
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(lastType)) {
                            // ps: 需要重置期望值 ：点击的时候并未修改期望值，此处重置
                            PlayerAdapterHelper.setExpectedQuality(this, lastTargetQuality);
                            PlayerAdapterHelper.switchQuality(this, lastTargetQuality);

                            // Switches only if the candidate differs by more than 1, with the tip
                            // off and without saving the preference; otherwise it just refreshes
                            // the text.
                            if (!qualityEquals(lastTargetQuality, currentQuality)) {
                                if (qualitySwitchMenu != null) {
                                    qualitySwitchMenu.setShowSwitchTip(false);
                                }
                                BLog.i(TAG, "change to " + lastTargetQuality + " when switch screen");
                                changePlayIndex(lastIndex, lastTargetQuality, false);
                            } else {
                                updateQualityDescription();
                            }
                            isEverAutoSwitch = true;
                        }
                    }
                }
            }
        }
    }

    private static boolean qualityEquals(int a, int b) {
        // Qualities within 1 of each other count as equal. Example: 80 and 81 match, while 80 and
        // 64 do not.
        return Math.abs(a - b) <= 1;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // A player error leaves auto mode and clears the auto item before the base handling.
        setActionAutoClicked(false);
        setPlayIndexForAutoItem(null);
        return super.onError(mp, what, extra);
    }

    @Override
    public void onMediaControllerChanged(
            OverlayController prevController,
            OverlayController newController) {
        super.onMediaControllerChanged(prevController, newController);

        // Only these two controller types receive the menu and trigger the auto switch; the second
        // is wired through setSpeedSelector.
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newController).setQualitySelector(qualitySwitchMenu);
            autoSwitchQualityWhenControllerChanged();
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView) newController).setSpeedSelector(qualitySwitchMenu);
            autoSwitchQualityWhenControllerChanged();
        }
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        // Third-party sources leave auto mode. Otherwise the auto item follows the current index
        // in auto mode and is cleared in manual mode.
        if (msg.what == 10101) {
            if (PlayerAdapterHelper.isThirdPartySource(this)) {
                setActionAutoClicked(false);
                setPlayIndexForAutoItem(null);
            } else {
                if (isActionAutoClicked()) {
                    setPlayIndexForAutoItem(getPlayerIndex());
                } else {
                    setPlayIndexForAutoItem(null);
                }
            }
        }
        return super.onHandleMessage(msg);
    }

    private void updateQualityDescription() {
        if (qualitySwitchMenu != null) {
            qualitySwitchMenu.updateQualityText();
        }
    }

    private void setActionAutoClicked(boolean auto) {
        if (qualitySwitchMenu != null) {
            qualitySwitchMenu.setManualSelection(auto);
        }
    }

    protected boolean isActionAutoClicked() {
        // Reads false when the menu does not exist yet. The auto flag is stored in the menu
        // through setManualSelection, not in the adapter.
        return qualitySwitchMenu != null && qualitySwitchMenu.getManualSelection();
    }

    private void setPlayIndexForAutoItem(PlayIndex index) {
        if (qualitySwitchMenu != null) {
            qualitySwitchMenu.setSelectedPlayIndex(index);
        }
    }

    @Override
    public void onMediaControllersShow() {
        super.onMediaControllersShow();
        if (qualitySwitchMenu != null) {
            // The 4K tip follows the visibility of the media controllers.
            qualitySwitchMenu.showFourKTip();
        }
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        if (qualitySwitchMenu != null) {
            qualitySwitchMenu.hideFourKTip();
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Bundle singleBundle) {
        switch (what) {
            // For sources that are not third-party and are in auto mode, the auto change is run
            // again; the info is consumed either way.
            case 10102:
                if (!PlayerAdapterHelper.isThirdPartySource(this)) {
                    if (isActionAutoClicked()) {
                        autoChangePlayIndex();
                    }
                }
                return true;
            case 10107:
                if (singleBundle != null) {
                    // Not consumed when there is no activity, when an automatic report arrives
                    // outside auto mode, or when the error is 1.
                    if (getActivity() == null) {
                        return false;
                    }
                    int autoSwitch = singleBundle.getInt("auto_switch");
                    if (!isActionAutoClicked() && autoSwitch == 1) {
                        return false;
                    }
                    int error = singleBundle.getInt("error");
                    switch (error) {
                        // Error 0 reports success with next_id; any other error except 1 reports
                        // failure with cur_id, both flagged as DASH.
                        case 0:
                            if (qualitySwitchMenu != null) {
                                qualitySwitchMenu.onSwitchResult(true, singleBundle.getInt("next_id"));
                            }
                            break;
                        case 1:
                            return false;
                        default:
                            if (qualitySwitchMenu != null) {
                                qualitySwitchMenu.onSwitchFailed(true, singleBundle.getInt("cur_id"));
                            }
                            break;
                    }
                }
                return true;
        }
        // Every other info code is reported as consumed.
        return true;
    }
}
