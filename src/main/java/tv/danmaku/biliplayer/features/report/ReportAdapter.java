/*
 * Turns player events into analytics reports of four kinds. It sends a per-video playback summary
 * through reportAppPlayEnd, per-operation info reports through reportPlayerNormalV2, heartbeat
 * requests with the play position through reportABeat, and neurons events through neuronsReport,
 * which tags each one with a session id and a sequence number. Event-hub callbacks arrive in
 * onEvent and media callbacks arrive in onInfo, onError, onExtraInfo and onCompletion. These
 * update shared state, mainly ReportContext, which collects load and buffer times from one
 * will-play event until the end report, plus flags such as mHasCompleted and mIsSwitchingQuality
 * that pick which report is sent. onAttached registers the event names, and onActivityCreate
 * registers the danmaku load callback with ReportManager, keyed by avid.
 */
package tv.danmaku.biliplayer.features.report;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.CrashReporter;
import app.player.EmptyDanmaku;
import app.player.EventHub;
import app.player.EventReporter3;
import app.player.InfoEvent;
import app.player.NetworkMonitor;
import app.player.NetworkUtils4;
import app.player.NeuronsReporter;
import app.player.PlayerContext2;
import app.player.PlayerInfoReporter;
import app.player.PlayerRouting;
import app.player.PlayerSettings;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayerCodecConfig;
import com.bilibili.okretro.ServiceFactory;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.breakpoint.BreakPointPlayerAdapter;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.verticalplayer.VideoScreenModeHelper;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.videoplayer.core.danmaku.DanmakuParser;

/**
 * Gets the player lifecycle and media callbacks from PlayerAdapter, and gets hub events through
 * EventHub.EventListener once onAttached has registered them.
 */
public final class ReportAdapter extends PlayerAdapter implements EventHub.EventListener {
    private static final String TAG = "ReportAdapter";
    /**
     * 30 * 1000 = 30000 ms is the delay between heartbeats, used by reportHeartbeatDelay and by
     * the heartbeat runnable when it posts itself again.
     */
    private static final long REPORT_TIME_INTERVAL = 30 * 1000;
    /**
     * Key under which onActivitySaveInstanceState stores the playbackId and onActivityCreate reads
     * it back, so a recreated activity keeps the same playback id.
     */
    private static final String BUNDLE_PLAYBACK_ID = "bundle_playback_id";

    /**
     * Event names passed to registerEvent in onAttached; onEvent tells them apart by comparing
     * strings.
     */
    private static final String[] REPORT_EVENTS = {
            "BasePlayerEventOnWillPlay",
            "BasePlayerEventMediaPlayerLoadBegin",
            "BasePlayerEventMediaPlayerLoadSucceed",
            "BasePlayerEventMediaPlayerLoadFailed",
            "BasePlayerEventPlayPauseToggle",
            "BasePlayerEventFullScreen",
            "DemandPlayerEventSildebar",
            "BasePlayerEventLockPlayerControllerChanged",
            "BasePlayerEventRemoteScreenRelease",
            "BasePlayerEventPlayingPageChanged",
            "BasePlayerEventPlayerContextSharingStateChanged",
            "BasePlayerEventFullInfoEyesV2",
            "BasePlayerEventSwitchingQuality",
            "BasePlayerEventOnPlayerButtonClick",
            "BasePlayerEventOnDoubleClick", //双击时使用
            "BasePlayerEventOnEndPageReplayClick",
            "DemandPlayerEventIjkTrackerSeek",
            "BasePlayerEventOnActivityJump",
            "DemandPlayerEventFirstStartAfterPrepared",
            "BasePlayerEventDanmakuSubtitleDocumentResolved",
            "BasePlayerEventSetDashAutoSwitch",
            "BasePlayerEventNeuronsReportEvent",
            "DemandPlayerEventRequestPlaybackSpeed",
            "BasePlayerEventOnVideoSeek",
            "BasePlayerEventSwitchPage",
    };

    /**
     * Avid currently registered with ReportManager, kept so the old registration can be removed
     * when the playing page moves to another avid.
     */
    private long mAvid;
    /**
     * Hash of the player controller, or of this adapter when there is no controller, fixed the
     * first time getSessionId runs; clearSessionId keeps it, so the same key is cleared and
     * reused.
     */
    private Integer mSessionKey;
    /**
     * Cached session id; null makes the next getSessionId ask NeuronsEvents for a new one.
     */
    private String mSessionId;
    /**
     * Counts neuronsReport calls and is sent as $player_event_seq; release and page switch set it
     * back to 0, so the first event after either carries 1.
     */
    private AtomicInteger mEventCount = new AtomicInteger(0);

    /**
     * Last End, Play, FirstStart or Pause event sent, used by the play/pause toggle so that a Play
     * is sent only after a pause and a Pause is not sent twice.
     */
    private NeuronsEvents.BaseEvent mLastPlayingStateChangeEvent = null;
    // pause event held back until the next pause toggle reports it
    private NeuronsEvents.PauseEvent mPauseEventWaitReport = null;
    /**
     * Code from the last onFlagHit; it is attached to the next End event and then set back to 0.
     */
    private int mDanmakuFlagPercent = 0;

    private boolean mIsLoginActivityJump; //是否登录界面跳转
    private boolean mIsLock = false; //是否锁屏
    private boolean mRemoteScreenRelease = false;
    /**
     * Set by onCompletion and cleared by handleFirstStart; while true, pause toggles and
     * backgrounding send no report and a new play toggle sends a Play event.
     */
    private boolean mHasCompleted = false;
    /**
     * Stored in seconds, taken from the server clock when one is available, and sent as the start
     * time in every heartbeat.
     */
    private long mStartTime = 0; //first play start time
    /**
     * Set when a quality switch event has false as its third argument; handleFirstStart clears it
     * only inside its heartbeat-enabled branch.
     */
    private boolean mIsSwitchingQuality; // is switching quality

    @NonNull
    private ReportContext mReportContext = new ReportContext();
    @NonNull
    private PlayOpContext mPlayOpContext = new PlayOpContext();

    /**
     * Sends a type-0 heartbeat and posts itself again 30 s later, but only while playing, so the
     * chain stops at the first tick after a pause and has to be restarted by reportHeartbeatDelay.
     */
    private Runnable mHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                reportABeat(0);
                postDelay(this, REPORT_TIME_INTERVAL);
            }
        }
    };

    /**
     * Attached to an EmptyDanmaku subtitle document: a parse exception reports value "2" and a
     * finished parse reports "0"; onEvent reports "1" when the resolved document is not an
     * EmptyDanmaku.
     */
    private DanmakuParser.Tracer mDanmakuSubtitleTracer = new DanmakuParser.Tracer() {

        @Override
        public void onEvent(String evt, Object... args) {
            if ("danmaku_subtitle_parse_exception".equals(evt)) {
                reportPlayerNormalV2("000226", "vplayer_subtitle_get", "times", "2", "");
            } else if ("danmaku_parse_real_finish".equals(evt)) {
                reportPlayerNormalV2("000226", "vplayer_subtitle_get", "times", "0", "");
            }
        }
    };

    private ReportManager.DanmakuReportCallback mDanmakuCallback = new ReportManager.DanmakuReportCallback() {

        @Override
        public void onFlagHit(int loadType, int code, boolean allHitSuccess) {
            // Keeps only the latest code; neuronsReport sends it with the next End event.
            mDanmakuFlagPercent = code;
        }

        @Override
        public void onDanmakuLoad(int scene, long processType, int state, int errorCode, int severCode, String serverHost, int danmakuType, long size, String md5, int costTimeMcs, int loadType, int retryCode) {
            // An error is reported only for state 0 with an md5 and a non-zero errorCode; a server
            // code other than 0 or 200 goes to the server-error report, anything else to the
            // load-error report with the host. For example, severCode 404 calls
            // reportServerError(404, md5), while severCode 200 with errorCode -1 calls
            // reportLoadError.
            if (state == 0 && !TextUtils.isEmpty(md5) && errorCode != 0) {
                if ((severCode != 0) && (severCode != 200)) {
                    PlayerRouting.ReportRouter.reportServerError(severCode, md5);
                } else {
                    PlayerRouting.ReportRouter.reportLoadError(errorCode, serverHost, md5);
                }
            }
            // cid falls back to 0L when the player params are missing.
            ResolveResourceParams resourceParams = null;
            PlayerParams params = getPlayerParams();
            if (null != params) {
                resourceParams = params.videoParams.getResolveParams();
            }
            // Any exception from the buffering report goes to CrashReporter, so the callback does
            // not throw back into ReportManager.
            try {
                EventReporter3.reportBuffering(scene, state, errorCode, severCode, serverHost, null != resourceParams ? resourceParams.mCid : 0L, size, md5, retryCode, processType);
            } catch (Exception e) {
                CrashReporter.INSTANCE.reportException(e);
            }

            // Runs after every load callback, whatever its state.
            ReportManager.getInstance().markReported();
        }
    };

    public ReportAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, REPORT_EVENTS);
    }

    /**
     * Ends the neuron session and its counter, then removes the danmaku callback for the avid in
     * the current params.
     */
    @Override
    public void onRelease() {
        clearSessionId();
        resetEventCount();
        if (getPlayerParams() != null) {
            ReportManager.getInstance().unregister(getPlayerParams().getAvid());
        }
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // The saved playbackId is restored before registration, so the first report after
        // recreation keeps the old id.
        if (savedInstanceState != null) {
            mPlayOpContext.playbackId = savedInstanceState.getString(BUNDLE_PLAYBACK_ID);
        }
        if (getPlayerParams() != null) {
            mAvid = getPlayerParams().getAvid();
            ReportManager.getInstance().register(getPlayerParams().getAvid(), mDanmakuCallback);
        }
        super.onActivityCreate(savedInstanceState);
        // Stored in the deviceType field: "2" when danmaku is hidden by default and "1" otherwise;
        // getIsDanmakuShown reads it back as the danmaku flag.
        mPlayOpContext.deviceType = PlayerSettings.DanmakuSettings.isHideByDefault(getContext()) ? "2" : "1";
    }

    /**
     * Wall clock in whole seconds; every ReportContext time uses this unit, so a load from 12.9 s
     * to 14.1 s records 14 - 12 = 1 s... more exactly 14 - 12 = 2 s, because each end is truncated
     * separately.
     */
    private long currentTimeMillis() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Reports only in VERTICAL_THUMB mode, sending "automatic" when auto switching is on and the
     * quality id otherwise; nothing is sent when the id cannot be found.
     */
    private void reportVerticalQuality() {
        if (getCurrentScreenMode() == PlayerScreenMode.VERTICAL_THUMB) {
            String show = "automatic";
            if (!PlayerSettings.PlaybackSettings.isMediaSourceAutoSwitch(getContext())) {
                Integer item = PlayerAdapterHelper.findQualityId(this);
                if (null == item) {
                    return;
                }
                show = String.valueOf(item.intValue());
            }
            EventReporter3.create("000225", "vinfo_videopage_quality_show", "show", show).send();
        }
    }

    /**
     * A non-zero hardware decode error code from an IjkMediaPlayer turns the playback setting off
     * through setEnabled(ctx, false); other player classes are left alone.
     */
    private void checkHevcCompatibility(Context ctx, IMediaPlayer mediaPlayer) {
        if ((mediaPlayer instanceof IjkMediaPlayer) && ((IjkMediaPlayer) mediaPlayer).getHWDecodeErrorCode() != 0) {
            PlayerSettings.PlaybackSettings.setEnabled(ctx, false);
        }
    }


    @Override
    public void onEvent(String evt, Object... args) {
        if ("BasePlayerEventOnWillPlay".equals(evt)) {
            PlayerParams params = (PlayerParams) args[0];
            // When a different video with a known cid starts, the summary for the old one is sent
            // first; replaying the same cid only resets the statistics without a report.
            if (mReportContext.cid > 0 && mReportContext.cid != params.videoParams.getResolveParams().mCid) {
                reportAppPlayEnd(mReportContext.isNotAborted());
            }
            mReportContext.reset();
            mReportContext.bindParams(params, getTitle());
        } else if ("BasePlayerEventMediaPlayerLoadBegin".equals(evt)) {
            mReportContext.markLoadStart();
        } else if ("BasePlayerEventMediaPlayerLoadSucceed".equals(evt) || "BasePlayerEventMediaPlayerLoadFailed".equals(evt)) {
            // Success and failure both stop the load timer and start a new playback id.
            mReportContext.markLoadEnd();
            mPlayOpContext.playbackId = CameraConfigManager.newPlaybackId();
        } else if ("BasePlayerEventPlayPauseToggle".equals(evt)) {
            if (args != null && args.length >= 1 && args[0] != null && args[0] instanceof Boolean) {
                boolean shouldPlay = ((Boolean) args[0]).booleanValue();
                if (shouldPlay) {
                    onPlayingResume();
                    // Play is sent only when the last state change was a pause or playback had
                    // completed, so repeated resume toggles do not send it again.
                    if (mLastPlayingStateChangeEvent instanceof NeuronsEvents.PauseEvent || mHasCompleted) {
                        neuronsReport(NeuronsEvents.PlayEvent.INSTANCE);
                    }
                    reportPlayerNormalV2("000226", "vplayer_play_click", "click", "", "");
                } else {
                    // Stops the heartbeat chain while paused; onPlayingResume restarts it.
                    removeCallbacks(mHeartbeatRunnable);
                    reportPlayerNormalV2("000226", "vplayer_pause_click", "click", "", "");

                    // Uses the pause event held back by a button, a double click or a
                    // neurons-report event if one exists, otherwise the singleton, and clears the
                    // held one so it is used only once.
                    NeuronsEvents.PauseEvent pauseEvt = mPauseEventWaitReport == null
                            ? NeuronsEvents.PauseEvent.INSTANCE : mPauseEventWaitReport;

                    mPauseEventWaitReport = null;

                    // No pause is sent if the last state change was already a pause or playback
                    // had completed.
                    if (!(mLastPlayingStateChangeEvent instanceof NeuronsEvents.PauseEvent) && !mHasCompleted) {
                        neuronsReport(pauseEvt);
                    }
                }
            }
        } else if ("BasePlayerEventOnDoubleClick".equals(evt)) {
            boolean shouldPause;
            if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                // the event carries the pause state itself
                shouldPause = ((boolean) args[0]);
            } else {
                // otherwise, we conjecture based on play state
                shouldPause = isPlaying();
            }
            // A pause sends heartbeat type 2 and holds a pause event for the following play/pause
            // toggle to report; a resume sends type 3.
            if (shouldPause) {
                reportABeat(2);
                mPauseEventWaitReport = NeuronsEvents.PauseEvent.INSTANCE;
            } else {
                reportABeat(3);
            }

        } else if ("BasePlayerEventOnPlayerButtonClick".equals(evt)) {
            // Same handling as a double click: the Boolean argument wins, and without one the
            // current play state decides.
            boolean shouldPause;
            if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                // the event carries the pause state itself
                shouldPause = ((boolean) args[0]);
            } else {
                // otherwise, we conjecture based on play state
                shouldPause = isPlaying();
            }
            if (shouldPause) {
                reportABeat(2);
                mPauseEventWaitReport = NeuronsEvents.PauseEvent.INSTANCE;
            } else {
                reportABeat(3);
            }
        } else if ("DemandPlayerEventSildebar".equals(evt)) {
            reportPlayerNormalV2("000226", "vplayer_full_more_click", "click", "", "");
        } else if ("BasePlayerEventFullScreen".equals(evt)) {
            reportPlayerNormalV2("000226", "vplayer_fullscreen_click", "click", "", "");
        } else if ("BasePlayerEventLockPlayerControllerChanged".equals(evt)) {
            if (args != null && args.length >= 1 && args[0] != null && args[0] instanceof Boolean) {
                boolean isLock = ((Boolean) args[0]).booleanValue();
                // Read by getScreenStatus to tell locked states 3 and 7 from unlocked states 2 and
                // 6.
                mIsLock = isLock;
            }
        } else if ("BasePlayerEventPlayingPageChanged".equals(evt)) {
            if (getPlayerParams() != null) {
                long avid = getPlayerParams().getAvid();
                // Moves the danmaku callback registration to the new avid only when it changed,
                // then sends heartbeat type 4.
                if (mAvid != avid) {
                    ReportManager.getInstance().unregister(mAvid);
                    ReportManager.getInstance().register(avid, mDanmakuCallback);
                    mAvid = avid;
                }
            }
            reportABeat(4);
        } else if ("BasePlayerEventFullInfoEyesV2".equals(evt)) {
            // Requires all of the first five arguments to be Strings and passes them on in order
            // as the five report fields.
            if (args != null && args.length > 4 && args[0] instanceof String && args[1] instanceof String &&args[2] instanceof String
                    && args[3] instanceof String && args[4] instanceof String) {
                reportPlayerNormalV2(args[0].toString(), args[1].toString(), args[2].toString(), args[3].toString(), args[4].toString());
            }
        } else if ("BasePlayerEventDanmakuSubtitleDocumentResolved".equals(evt)) {
            // An EmptyDanmaku gets the tracer, which reports the outcome later; any other result
            // reports "1" at once.
            if (args != null && args.length >= 1 && args[0] instanceof EmptyDanmaku) {
                ((EmptyDanmaku) args[0]).setTracer(mDanmakuSubtitleTracer);
            } else {
                reportPlayerNormalV2("000226", "vplayer_subtitle_get", "times", "1", "");
            }
        } else if ("BasePlayerEventPlayerContextSharingStateChanged".equals(evt)) {
            // Only an explicit Boolean.TRUE starts a new playback id and sends an inline-page
            // Switch event.
            if (args != null && args.length >= 1 && Boolean.TRUE.equals(args[0])) {
                mPlayOpContext.playbackId = CameraConfigManager.newPlaybackId();
                neuronsReport(new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.INLINE_PAGE));
            }
        } else if ("BasePlayerEventSwitchingQuality".equals(evt)) {
            // A false third argument marks the next first start as a quality switch: it then skips
            // FirstStartEvent and sends heartbeat type 3, and onExtraInfo skips the end event.
            if (args.length >= 3 && !(boolean) args[2]) {
                mIsSwitchingQuality = true;
            }

            clearEnterModeInfo();
        } else if ("BasePlayerEventOnEndPageReplayClick".equals(evt)) {
            // Type 1 makes reportABeat send progress 0.
            reportABeat(1);
        } else if ("BasePlayerEventOnActivityJump".equals(evt)) {
            // Lets the next onActivityPause skip the background heartbeat once.
            mIsLoginActivityJump = true;
        } else if ("DemandPlayerEventFirstStartAfterPrepared".equals(evt)) {
            if (!mIsSwitchingQuality) {
                // Not sent after a quality switch, so a switch does not count as a new first
                // start.
                neuronsReport(NeuronsEvents.FirstStartEvent.INSTANCE);
            }
            handleFirstStart();
        } else if ("BasePlayerEventNeuronsReportEvent".equals(evt)) {
            if (args != null && args.length > 0 && args[0] instanceof NeuronsEvents.BaseEvent) {
                // Pause events are held for the next play/pause toggle to send; any other event is
                // reported at once.
                if (args[0] instanceof NeuronsEvents.PauseEvent) {
                    mPauseEventWaitReport = (NeuronsEvents.PauseEvent) args[0];
                } else {
                    neuronsReport((NeuronsEvents.BaseEvent) args[0]);
                }
            }
        } else if ("DemandPlayerEventRequestPlaybackSpeed".equals(evt)) {
            neuronsReport(NeuronsEvents.SpeedRequestEvent.INSTANCE);
        } else if ("BasePlayerEventRemoteScreenRelease".equals(evt)) {
            // Makes the next end of playback report the DLNA type.
            mRemoteScreenRelease = true;
        } else if ("BasePlayerEventOnVideoSeek".equals(evt)) {
            if (args != null && args.length > 0 && args[0] instanceof Integer) {
                // Sends the position at the time of the event, then the seek target in seconds;
                // for example a target of 90500 ms is sent as 90.
                neuronsReport(new NeuronsEvents.PositionEvent(getCurrentPosition() / 1000, isPlaying()));
                neuronsReport(new NeuronsEvents.SeekEvent((Integer) args[0] / 1000, isPlaying()));
            }
        } else if ("BasePlayerEventSwitchPage".equals(evt)) {
            // A page switch starts a new neuron session whose counter begins again at 1.
            clearSessionId();
            resetEventCount();
        }
    }


    /**
     * Fills deviceType from the danmaku default only if it still holds the initial "-1", for
     * example when onActivityCreate did not run.
     */
    private String getIsDanmakuShown() {
        if (TextUtils.equals(mPlayOpContext.deviceType, "-1")) {
            mPlayOpContext.deviceType = PlayerSettings.DanmakuSettings.isHideByDefault(BiliContext.getApplication()) ? "2" : "1";
        }
        return mPlayOpContext.deviceType;
    }

    /**
     * Sets both extra resolve flags to false; onEvent calls this on every quality switch event.
     */
    private void clearEnterModeInfo() {
        PlayerParams params = getPlayerParams();
        if(null != params) {
            params.videoParams.getResolveParams().mExtraParams.set("is_flash_media_resource", false);
            params.videoParams.getResolveParams().mExtraParams.set("is_player_preload", false);
        }
    }

    private void handleFirstStart() {
        mReportContext.updateMaxDuration();
        // The start time is set only on the first start or after completion; a restart within the
        // same play keeps the old one. A server clock of -1 falls back to the local clock, and the
        // result is stored in seconds.
        if (mStartTime <= 0 || mHasCompleted) {
            // first start.
            long timeMills = PlayerRouting.CommonRouter.getServerClockNow();
            if (timeMills == -1) {
                timeMills = System.currentTimeMillis();
            }
            mStartTime = timeMills / 1000;
        }

        mHasCompleted = false;
        //开启心跳上报触发模式
        if (PlayerRouting.PlayerConfig.isHeartbeatTriggerEnabled()) {
            if (!mIsSwitchingQuality) {
                // Heartbeat type 1 marks a normal first start and type 3 a start after a quality
                // switch; the next heartbeat is then scheduled 30 s later.
                reportABeat(1);
            } else {
                reportABeat(3);
            }

            mIsSwitchingQuality = false;
            reportHeartbeatDelay();
        }
    }


    @Override
    public void onCompletion(IMediaPlayer mp) {
        super.onCompletion(mp);
        // Completion of an ad is ignored; otherwise heartbeat type 4 and an End of type NORMAL are
        // sent, and mHasCompleted stops onExtraInfo from sending a second End.
        if (!PlayerHelperKt.isAdPlaying(this)) {
            mHasCompleted = true;
            reportABeat(4);
            neuronsReport(new NeuronsEvents.End(NeuronsEvents.End.Type.NORMAL));
        }
    }

    /**
     * Returns the bundle title, prefixed with the page title and a dash when one exists, for
     * example "P1-Title"; returns null when the holder or its params are missing.
     */
    private String getTitle() {
        String title = null;
        PageSelector holder = getPlayerParamsHolder();
        if (holder != null && holder.params != null) {
            title = ParamsBundle.fromParams(holder.params).getValue("bundle_key_player_params_title", "");
            if (holder.params.videoParams.getResolveParams() != null && holder.params.videoParams.getResolveParams().mPageTitle != null) {
                title = holder.params.videoParams.getResolveParams().mPageTitle + "-" + title;
            }
        }
        return title;
    }


    @Override
    public void onActivityPause() {
        super.onActivityPause();

        // A login jump uses up its flag and sends nothing; a plain move to the background sends
        // heartbeat type 4 unless playback has completed.
        if (mIsLoginActivityJump) {
            mIsLoginActivityJump = false;
        } else {
            // 退后台
            if (PlayerRouting.PlayerConfig.isHeartbeatTriggerEnabled() && !mHasCompleted) {
                reportABeat(4);
            }

        }
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_PLAYBACK_ID, mPlayOpContext.playbackId);
    }

    @Override
    public void onActivityDestroy() {
        if (getPlayerParams() != null) {
            ReportManager.getInstance().unregister(getPlayerParams().getAvid());
        }
        // The summary's normal flag is false only if onError aborted the context.
        reportAppPlayEnd(mReportContext.isNotAborted());
    }


    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra, Bundle extraData) {
        // Max duration is refreshed on every info callback, so the summary keeps the longest
        // duration seen.
        mReportContext.updateMaxDuration();
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                mReportContext.markBufferStart();
                break;

            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                mReportContext.markBufferEnd();
                break;

            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                reportVerticalQuality();
                if (extraData != null) {
                    // The timestamp from the rendering-start extras goes to feedExtraEvent with id
                    // 1033.
                    feedExtraEvent(1033, extraData.getLong("timestamp"));
                }
                break;
            // For this info code, only the timestamp in the extras is forwarded.
            case 10102:
                if (null != extraData) {
                    feedExtraEvent(1030, extraData.getLong("timestamp"));
                }
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Only a codec config whose player is NONE marks the summary as abnormal; the error is
        // still passed to super.
        if (getPlayerCodecConfig() != null && getPlayerCodecConfig().player.equals(PlayerCodecConfig.Player.NONE)) {
            mReportContext.abort();
        }

        return super.onError(mp, what, extra);
    }


    @Override
    public void onExtraInfo(int id, Object... extra) {
        switch (id) {
            case 65568: // playback ended
                // The End is skipped when completion already reported it or a quality switch is in
                // progress; the DLNA flag is cleared in both cases.
                if (!mHasCompleted && !mIsSwitchingQuality) {
                    neuronsReport(new NeuronsEvents.End(mRemoteScreenRelease ? NeuronsEvents.End.Type.DLNA : NeuronsEvents.End.Type.NORMAL));
                }
                mRemoteScreenRelease = false;
                break;
            case 65569:
                // Forwards the elapsed-realtime clock as the timestamp for this extra id.
                feedExtraEvent(1038, SystemClock.elapsedRealtime());
                break;
            case 65570: // carries the media player instance
                if (extra != null && extra.length > 0 && extra[0] instanceof IMediaPlayer) {
                    checkHevcCompatibility(getContext(), (IMediaPlayer) extra[0]);
                }
                break;
            case 65571:
                feedExtraEvent(1034);
                break;
            default:
                break;
        }
    }

    private void reportAppPlayEnd(boolean normal) {
        try {
            // Play duration is now minus the startTime set by the last reset, in seconds; a reset
            // at 100 s and an end at 160 s gives 60.
            EventReporter3.reportPlayback(mReportContext.title, mReportContext.playMode, mReportContext.seasonId,
                    mReportContext.episodeId, mReportContext.avid, mReportContext.cid, mReportContext.page, mReportContext.maxDuration, mReportContext.loadDuration,
                    currentTimeMillis() - mReportContext.startTime, mReportContext.bufferDuration, mReportContext.downloaded, mReportContext.playerType, mReportContext.tid,
                    PlayerRouting.CommonRouter.getActivityStack(), mReportContext.playType, PlayerInfoReporter.resolvePlayerType(mPlayerController), normal);
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportException(e);
        }
        // Reset even after a failed report, so statistics never carry over to the next video.
        mReportContext.reset();
    }

    /**
     * Rebinds PlayOpContext from the current params on every call and resets it afterwards;
     * exceptions are only logged.
     */
    @MainThread
    private void reportPlayerNormalV2(String before, String second, String third, String fourth, String fifth) {
        try {
            if (TextUtils.isEmpty(second))
                return;
            mPlayOpContext.reset();
            mPlayOpContext.bindParams(getPlayerParams());
            PlayerParams params = getPlayerParams();
            // A report is dropped when there are no params or the bound cid is 0.
            if (null == params || !mPlayOpContext.isValid()) {
                mPlayOpContext.reset();
                return;
            }

            String playerIsDanmaku = getIsDanmakuShown();
            String screenStatus = getScreenStatus();
            String playerSource = String.valueOf(PlayerInfoReporter.mapSourceType(params.videoParams.sourceType));
            PlayerCodecConfig config = getPlayerCodecConfig();
            String playerType = null == config ? "0" : String.valueOf(getPlayerType(config));
            String playerTag = params.videoParams.getPlayerTag();
            // Position in whole seconds, for example 61999 ms becomes "61".
            String playerPosition = String.valueOf(getCurrentPosition() / 1000);
            String playerViewType = String.valueOf(PlayerInfoReporter.resolveScreenType(mPlayerController, getCurrentScreenMode(), params));

            PlayerInfoReporter.reportEvent(before, InfoEvent.create(second, third, fourth, fifth, mPlayOpContext.playbackId,
                    String.valueOf(mPlayOpContext.bound), mPlayOpContext.seasonId, String.valueOf(mPlayOpContext.episodeId),
                    String.valueOf(mPlayOpContext.avid), String.valueOf(mPlayOpContext.cid),
                    String.valueOf(mPlayOpContext.pageIndex), playerIsDanmaku, String.valueOf(mPlayOpContext.fromType),
                    screenStatus, playerSource, playerType, playerTag, playerPosition, playerViewType));
        } catch (Exception e) {
            BLog.e(TAG,"report error: " + e.getMessage());
        }

        mPlayOpContext.reset();
    }

    /**
     * Removing before posting keeps at most one pending heartbeat, whatever the number of calls.
     */
    private void reportHeartbeatDelay() { //延迟30秒上报
        removeCallbacks(mHeartbeatRunnable);
        postDelay(mHeartbeatRunnable, REPORT_TIME_INTERVAL);
    }

    private void onPlayingResume() {
        if (PlayerRouting.PlayerConfig.isHeartbeatTriggerEnabled()) {
            reportHeartbeatDelay();
        }
    }


    /**
     * Callers use type 0 for periodic beats, 1 for first start and replay, 2 for pause clicks, 3
     * for resume clicks and starts after a quality switch, and 4 for completion, backgrounding and
     * page changes.
     */
    private void reportABeat(int type) {
        PlayerParams playerParams = getPlayerParams();
        Context ctx = getContext();

        if (playerParams == null || ctx == null) {
            return;
        }

        // Skipped when offline, and for player states -1, 0 and 1.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            return;
        }

        int playerState = getState();

        if ((playerState == -1) || (playerState == 0) || (playerState == 1)) {
            return;
        }
        long accountId = BiliAccount.get(ctx).getMid();

        ResolveResourceParams resolveParams = playerParams.videoParams.getResolveParams();
        int current = getCurrentPosition();
        // Posts the current position on the hub before building the request.
        postEvent("BasePlayerEventCurrentPosition", current);

        int from = ParamsBundle.fromParams(playerParams).getValue("bundle_key_player_params_jump_from", 0);
        int videoType[] = BreakPointPlayerAdapter.getVideoTypeAndSubType(resolveParams, ParamsBundle.fromParams(getPlayerParams()), getPlayerParamsHolder());

        long seasonId = 0;
        long episodeId = 0;
        // Season and episode ids are filled only for bangumi; a season id that fails to parse
        // stays 0.
        if (resolveParams.isBangumi()) {
            try {
                seasonId = Long.parseLong(resolveParams.mSeasonId);
            } catch (NumberFormatException e) {
                // ignore
            }
            episodeId = resolveParams.mEpisodeId;
        }

        // 当type=1即为重播时，需要把当前心跳时间设为0秒，上报进度为0，所以下面使用0
        int bTime = type == 1 ? 0 : (current / 1000);
        HeartbeatApiService.Params hbPrams = new HeartbeatApiService.Params(resolveParams.mAvid, resolveParams.mCid, accountId,
                bTime, mStartTime, from, videoType[0], videoType[1], seasonId, episodeId, type);
        // The request is queued and its result is not checked.
        ServiceFactory.createService(HeartbeatApiService.class).report(hbPrams).enqueue();
    }


    /**
     * 获取屏幕状态
     *
     * @return 0.默认状态 1.横屏 2.正常播放 3.锁屏播放 4.拖动状态
     * 5.暂停 6.暂停+横屏未锁 7.暂停+横屏锁
     */
    @NonNull
    private String getScreenStatus() {
        // Traced values: no controller gives 0, seeking in the foreground gives 4, portrait
        // playing gives 1, portrait paused gives 5, and landscape or vertical full screen gives 2
        // or 6 unlocked and 3 or 7 locked.
        int status = 0;
        if (mPlayerController != null) {
            if (mPlayerController.isVideoSeeking() && !PlayerAdapterHelper.isAppBackground(this)) {
                //seek状态
                status = 4;
            } else {
                boolean isLandscape = isInLandscapeScreenMode() || isInVerticalFullScreenMode();
                if (isLandscape) { //横屏逻辑
                    status = 1;
                }

                boolean isPlaying = isPlaying();

                if (status != 0) { //横竖屏状态
                    if (isPlaying) { //横竖屏播放状态
                        if (mIsLock) {
                            status = 3; //锁状态
                        } else {
                            status = 2; //无锁状态
                        }
                    } else { //横竖屏暂停状态
                        if (mIsLock) {
                            status = 7; //锁状态
                        } else {
                            status = 6; //无锁状态
                        }
                    }
                } else {
                    if (!isPlaying) {
                        status = 5;//暂停状态
                    } else {
                        status = 1;
                    }
                }
            }
        }
        return String.valueOf(status);
    }


    /**
     * Collects the common fields from params, controller and settings, and adds playback flags to
     * the event's extras map before sending. It returns without sending when params, controller or
     * context are missing.
     */
    private void neuronsReport(@NonNull NeuronsEvents.BaseEvent event) {
        String eventId = event.getEventId();
        HashMap<String, String> extra = event.getExtras();
        PlayerParams parmas = getPlayerParams();
        Context ctx = getContext();
        if (parmas == null || mPlayerController == null || ctx == null) {
            return;
        }

        ParamsBundle bundle = ParamsBundle.fromParams(parmas);
        ResolveResourceParams resolveParams = parmas.videoParams.getResolveParams();
        MediaResource mediaResource = parmas.videoParams.mediaResource;

        String spmid = ParamsBundle.fromParams(parmas).getValue("bundle_key_player_params_jump_from_spmid", "default-value");

        String seasonId = TextUtils.isEmpty(resolveParams.mSeasonId) ? "0" : resolveParams.mSeasonId;
        // Room type is 3 for non-episodes, 4 for episodes and 5 for six-minute previews; the
        // season type defaults to 1 for episodes and is 0 otherwise.
        int roomType = 3;
        if (parmas.isEpisode()) {
            roomType = parmas.isSixMinPreview() ? 5 : 4;
        }
        int type = (parmas.isEpisode()) ? (Integer) bundle.getValue("bundle_key_season_type",  1) : 0;
        String epId = String.valueOf(resolveParams.mEpisodeId);

        String playtime = getProgress(event);

        String aid = String.valueOf(parmas.getAvid());
        String cid = String.valueOf(parmas.getCid());
        int netWorkStr = getNetworkDetails(ctx, parmas, getCurrentPosition());
        int material = (parmas.danmakuParams.isLocal()) ? 2 : 1;
        int playMode = getPlayModeType(getCurrentScreenMode());
        int playtype = getPlayerMethod(parmas);
        PlayerCodecConfig config = getPlayerCodecConfig();
        int playkerType = null == config ? 0 : getPlayerType(config);

        String sessionId = getSessionId();
        Float playSpeed = mPlayerController.getOrDefault("GetPlaybackSpeed", 1F);
        // Speed defaults to 1F and becomes "0" only if the controller returns null.
        String speed = null == playSpeed ? "0" : String.valueOf(playSpeed);

        Integer qualityId = PlayerAdapterHelper.getQualityId(this);
        // A null quality id gives the string "null", since String.valueOf takes the Object
        // overload.
        String quality = String.valueOf(qualityId);

        int isAuto = (PlayerSettings.PlaybackSettings.isAutoPlay(ctx)) ? 1 : 2;

        // 0 when there is no media resource, 1 when it has a local entry, and 2 otherwise.
        int isOffline;
        if (mediaResource == null) {
            isOffline = 0;
        } else {
            if (mediaResource.getLocalEntry() == null) {
                isOffline = 2;
            } else {
                isOffline = 1;
            }
        }

        int streamInfoOrientation = VideoScreenModeHelper.getOrientationType(mPlayerController.getPlayerInfo());
        String isVideoVertical = "0";
        // Orientation types 1 and 2 pass through, and any other value becomes "0".
        if (streamInfoOrientation == 1) {
            isVideoVertical = "1";
        } else if (streamInfoOrientation == 2) {
            isVideoVertical = "2";
        }

        extra.put("$player_ is_vertical", isVideoVertical);

        // Incremented before it is read, so the first event of a session carries sequence 1.
        mEventCount.incrementAndGet();
        extra.put("$player_playback_state", isPlaying() ? "1" : "2");
        extra.put("$player_event_seq", String.valueOf(mEventCount.get()));
        extra.put("$is_audio_play", isAudioMode() ? "1" : "2");
        // "2" when the app is visible and "1" when it plays in the background.
        extra.put("$is_background_play", BiliContext.isVisible() ? "2" : "1");
        // End events also carry the shown-danmaku count and the flag-hit code, which is then
        // cleared; Play, FirstStart and Pause only update the last state change.
        if (event instanceof NeuronsEvents.End) {
            mLastPlayingStateChangeEvent = event;
            extra.put("danmaku_display_count", String.valueOf(getDanmakuShownCount()));
            extra.put("flag_hit_percentage", String.valueOf(mDanmakuFlagPercent));
            mDanmakuFlagPercent = 0;
        } else if (event == NeuronsEvents.PlayEvent.INSTANCE || event == NeuronsEvents.FirstStartEvent.INSTANCE || (event instanceof NeuronsEvents.PauseEvent)) {
            mLastPlayingStateChangeEvent = event;
        }

        NeuronsReporter.reportPlayerEvent(true, eventId, spmid, seasonId, roomType, type, epId, playtime, aid, cid,
                netWorkStr, material, playMode, playtype, playkerType, sessionId, speed, quality, isAuto, isOffline, extra);
    }

    /**
     * Network type -1 maps to 3, 0 maps to 4 if the play is free and to 2 otherwise, and 1 stays
     * 1; any other value is returned unchanged.
     */
    private static int getNetworkDetails(@NonNull Context ctx, @NonNull PlayerParams params, int position) {
        int networkType = NetworkUtils4.getNetworkType(ctx);
        if (networkType == -1) {
            networkType = 3;
        } else if (networkType == 0) {
            if (FreeDataPlayerUtils.isPlayParamsFree(ctx, params, position)) {
                networkType = 4;
            } else {
                networkType = 2;
            }
        } else if (networkType == 1) {
            networkType = 1;
        }
        return networkType;
    }

    /**
     * Multi-window mode takes priority and gives 3; VERTICAL_THUMB gives 1, and any other mode
     * gives 2.
     */
    private int getPlayModeType(@NonNull PlayerScreenMode screenMode) {
        if (isInMultiWindowMode()) {
            return 3;
        } else if (screenMode == PlayerScreenMode.VERTICAL_THUMB) {
            return 1;
        }
        return 2;
    }

    private boolean isAudioMode() {
        return ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_player_params_controller_audio_play_switch", false);
    }

    /**
     * An Ijk player gives 6 when it uses MediaCodec and 5 otherwise, Tencent gives 2, and NONE or
     * any other player gives 1.
     */
    private static int getPlayerType(@NonNull PlayerCodecConfig config) {
        int playerType = 1;
        switch (config.player) {
            case IJK_PLAYER:
                playerType = config.useIjkMediaCodec ? 6 : 5;
                break;
            case TENCENT_PLAYER:
                playerType = 2;
                break;
            case NONE:
            default:
                break;
        }
        return playerType;
    }

    /**
     * Source type 1 maps to 1, 2 to 3 and 4 to 5; null params or any other source type give 2.
     */
    private static int getPlayerMethod(PlayerParams playerParams) {
        int method = 2;
        if (playerParams != null) {
            switch (playerParams.videoParams.sourceType) {
                case 1:
                    method = 1;
                    break;

                case 2:
                    method = 3;
                    break;

                case 4:
                    method = 5;
                    break;

                default:
                    break;
            }
        }

        return method;
    }


    @NonNull
    private String getProgress(NeuronsEvents.BaseEvent event) {
        String progressInSeconds;
        if (event instanceof NeuronsEvents.SeekEvent) {
            progressInSeconds = String.valueOf(((NeuronsEvents.SeekEvent) event).getPosition());
        } else {
            progressInSeconds = String.valueOf(getCurrentPosition() / 1000);
        }
        return progressInSeconds;
    }

    @NonNull
    private String getSessionId() {
        String ret = mSessionId;
        if (ret == null) {
            if (mSessionKey == null) {
                mSessionKey = mPlayerController == null ? hashCode() : mPlayerController.hashCode();
            }

            ret = mSessionId = NeuronsEvents.sessionIdFor(mSessionKey);
        }
        return ret;
    }

    private int getDanmakuShownCount() {
        // Returns -2 when no invoker is registered and -1 when the invoker returns something other
        // than an Integer.
        EventHub.EventInvoker invoker = findInvoker("PlayerInvokerEventRetrieverShownDanmakuCount");
        int result = -2;
        if (invoker != null) {
            final Object ret = invoker.invoke(ReportAdapter.this, "PlayerInvokerEventRetrieverShownDanmakuCount");
            if (ret instanceof Integer) {
                result = ((Integer) ret).intValue();
            } else {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Clears the session held under the key but keeps the key, so the next getSessionId asks for a
     * session with the same key.
     */
    private void clearSessionId() {
        if (mSessionKey != null) {
            NeuronsEvents.clearSession(mSessionKey);
        }
        mSessionId = null;
    }

    private void resetEventCount() {
        mEventCount.set(0);
    }

    /**
     * Non-static so that it can use the adapter's currentTimeMillis and getDuration.
     */
    private class ReportContext {
        private boolean aborted;
        private long bufferDuration;
        private long bufferStart;
        private long cid;
        private int maxDuration;

        private long loadStart;
        private long loadDuration;
        private long startTime;
        private String title;

        private String seasonId;
        private String episodeId;
        private int playMode;
        private int playerType;
        private boolean downloaded;
        private long avid;
        private int page;
        private long tid;
        private int playType;

        void reset() {
            // Starts the play-duration clock at the moment of reset.
            startTime = currentTimeMillis();
            loadDuration = 0;
            bufferDuration = 0;
            bufferStart = 0;
            aborted = false;
            maxDuration = 0;
            title = "";
            seasonId = "";
            episodeId = "";
            cid = 0;
            playMode = 0;
            playerType = 0;
            downloaded = false;
            avid = 0;
            page = 0;
            tid = 0;
            playType = 0;
        }

        void bindParams(PlayerParams params, String title) {
            this.title = title;
            // Season and episode are recorded only when both exist: a non-empty season id and an
            // episode id above 0.
            if (!TextUtils.isEmpty(params.videoParams.getResolveParams().mSeasonId) && params.videoParams.getResolveParams().mEpisodeId > 0) {
                seasonId = params.videoParams.getResolveParams().mSeasonId;
                episodeId = String.valueOf(params.videoParams.getResolveParams().mEpisodeId);
            } else {
                seasonId = "";
                episodeId = "";
            }

            cid = params.videoParams.getResolveParams().mCid;
            playMode = 1;
            playerType = PlayerInfoReporter.mapSourceType(params.videoParams.sourceType);
            downloaded = "downloaded".equals(params.videoParams.getResolveParams().mFrom);
            avid = params.videoParams.getResolveParams().mAvid;
            page = params.videoParams.getResolveParams().mPage;
            tid = params.videoParams.getResolveParams().mTid;
        }

        void markLoadStart() {
            loadStart = currentTimeMillis();
        }

        void markLoadEnd() {
            // The load duration is rounded to whole seconds, and loadStart is cleared after each
            // load.
            loadDuration = currentTimeMillis() - loadStart;
            loadStart = 0;
        }

        boolean isNotAborted() {
            return !aborted;
        }

        void abort() {
            aborted = true;
        }

        void updateMaxDuration() {
            // Duration is converted from ms to s and only ever grows, for example 0 then 125 then
            // 125.
            maxDuration = Math.max(getDuration() / 1000, maxDuration);
        }

        void markBufferStart() {
            bufferStart = currentTimeMillis();
        }

        void markBufferEnd() {
            // Adds up across stalls, so stalls of 3 s and 5 s give 8; bufferStart is cleared after
            // each one.
            bufferDuration = bufferDuration + (currentTimeMillis() - bufferStart);
            bufferStart = 0;
        }
    }

    /**
     * Static because it uses only its own fields; bindParams fills it from params.
     */
    private static class PlayOpContext {
        private String playbackId = "";
        private int bound;
        private String seasonId;
        private long episodeId;
        private long avid;
        private long cid;
        private int pageIndex = 0;
        private int fromType;//0.其他 1.已缓存 2.播放界面
        private String deviceType = "-1";

        void bindParams(PlayerParams params) {
            if (params != null) {
                ResolveResourceParams videoParam = params.videoParams.getResolveParams();
                bound = 1;
                seasonId = videoParam.mSeasonId;
                episodeId = videoParam.mEpisodeId;
                seasonId = TextUtils.isEmpty(seasonId) ? "0" : seasonId;
                avid = videoParam.mAvid;
                cid = videoParam.mCid;
                fromType = "downloaded".equals(params.videoParams.getResolveParams().mFrom) ? 1 : 2;
                ResolveResourceParams[] pages = params.videoParams.getResolveParamsArray();
                // pageIndex is the 1-based position of the page whose number matches; with no
                // match it keeps the 0 set by reset.
                if (pages != null) {
                    for (int i = 0; i < pages.length; i++) {
                        if (pages[i].mPage == videoParam.mPage) {
                            pageIndex = i + 1;
                            return;
                        }
                    }
                } else {
                    pageIndex = 0;
                }
            }
        }

        boolean isValid() {
            // Valid only after bindParams ran with params and found a cid above 0.
            return bound > 0 && cid > 0;
        }

        /**
         * playbackId and deviceType are left as they are, so they persist between reports.
         */
        void reset() {
            bound = 0;
            seasonId = "0";
            episodeId = 0;
            avid = 0;
            cid = 0;
            pageIndex = 0;
            fromType = 0;
        }
    }
}
