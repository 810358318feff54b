/*
 * Collects playback-session telemetry for a media player and sends it as one flat analytics record
 * for each lifecycle callback. onPrepare opens a session: it stamps sessionCreateTime and hashes a
 * device id with the start time into the session id. Every other handler returns early until that
 * time is positive; most also require the inner player to be an IjkMediaPlayer. Each handler
 * refreshes the shared fields, works out times relative to the session start or to a matching
 * earlier "will" timestamp, and calls report(). report() sends the fields in a fixed column order,
 * copies them into one reused entity and passes it to the listener. Paired handlers need their
 * order: onPrepared after onPrepare, onPreroll after a counted onBuffering, onHttpOpened after
 * onHttpOpening, and onShutDown after onWillShutDown.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.lib.abtest.TestHandle;
import com.bilibili.base.BiliContext;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

/**
 * One instance tracks one session at a time. A new onPrepare replaces the session id, start time
 * and first-http bookkeeping. Fields it does not reset, such as bitrate, codecs, cache counters,
 * contentLength and willHttpOpenTime, carry over until a later event refreshes them.
 */
public final class IjkPlayerTracker {
    // event id
    public int event;
    /**
     * Set by resolveMode on every event: 3 when the page auto-selects, 999 when the listener's
     * handle() accepts the params, 2 for isLive2 params and 1 otherwise. It is 0 only when the
     * params are null.
     */
    public int mode = 0;

    //########################### 公共信息 ##############################

    // event发生阶段，单位ms
    public long timeOfEvent;
    // 视频id
    public long cid = 0l;
    // 播放seesion_id
    public String session;
    // 播放seesion时长，单位ms
    public long timeOfSession;
    // 当前播放时长，单位ms
    public long timeOfVideo;
    // 错误码
    public int error;
    // 播放目标点
    public long seekTo;

    //########################### 网络信息 ############################
    // 当前下载host
    public String host;

    // http状态码
    public int httpCode;
    // http网络偏移量
    public long httpOffset;

    // 当前下载ip
    public String ip;
    // 网络类型
    public int networkType = -1;
    // 当前下载的url
    public String url;

    //########################### 视频信息 ############################
    // 视频总时长，单位ms
    public long duration;
    // 当前视频清晰度
    public long bitrate;
    // 视频帧率
    public String fps;
    // 视频宽
    public int width;
    // 视频高
    public int height;

    //########################### 解码器 ##############################
    // 视频编码
    public String vcodec;
    //视频解码器
    public String vcodecDecoder;
    // 音视频编码
    public String acodec;

    //########################### 扩展新增字段 #########################
    public int seekDiff;
    public int extraFlag;
    public String extraString;
    /**
     * onFirstVideoRendered fills this with the player's traffic byte count and zeroes it after
     * reporting. onWillShutDown reads it fresh and leaves it set, so events in between report
     * whatever value was left.
     */
    public long extraCount;//也复用来记录当前流量

    //　机型信息
    public String cpuName = Build.HARDWARE;

    // 当前播放的资源总长度
    private long contentLength = -1;
    /**
     * Set from outside through setSegmentIndex. At the default -1, updateSegmentLength leaves
     * contentLength at -1. updateUrlAndHost then falls back to segment 0 or the single url
     * whenever the play index returns no segment for this index.
     */
    private int segmentIndex = -1;

    //　是否自动播放
    private boolean autoPlay = false;
    //　是否竖屏自动横屏
    private boolean autoLandscape = false;

    // 是否拖动（seek）引起的buffering
    private boolean seekForced = false;

    private long sessionCreateTime;// session创建时的开始时间
    private long willPrepareTime;// prepare开始时间
    private long willPrerollTime;// preroll开始时间
    private long willSeekToTime;// seekTo开始时间
    private long seekToTargetTime;// seekTo target时间
    private long willShutDownTime;// shutdown开始时间
    private long willHttpOpenTime;// httpOpen开始时间
    private long willHttpSeekTime;// httpSeek开始时间
    /**
     * Seek marker for the stall reports. onBuffering and onPreroll set it to 1 when seekForced is
     * true and to their seek argument otherwise. Both clear it to 0 right after reporting, so no
     * other event carries it.
     */
    private int seekFlag;
    /**
     * Cleared to 0 on every onPrepare and reported as is.
     */
    private int seekDiffFlag;
    /**
     * 1 only during the report of an onHttpOpening whose url is not contained in urlFilter. Both
     * http-open handlers set it back to 0 after reporting.
     */
    private int retryParse;
    /**
     * Null by default, which keeps retryParse at 0. The test checks whether this string contains
     * the opened url, not the other way round.
     */
    private String urlFilter;

    private int bufferCount;
    private int bufferSize;


    /**
     * Copied from the flag argument of onCtrlHttpOpen and kept until the next such call.
     */
    private int httpFlag = 0;
    /**
     * Copied from the result argument of onCtrlHttpOpen and kept until the next such call.
     */
    private int httpResult;
    /**
     * onPrepare sets it to 0, the first video frame to 2 and the first audio frame to 1. Whichever
     * render callback runs last decides the value that later events report.
     */
    private int firstRenderType;
    /**
     * Text level from getNetworkSignal, refreshed by most handlers. report() passes it into the
     * record without encoding, unlike the other text fields.
     */
    private String networkSignal;
    /**
     * Read from the params key bundle_key_playback_speed; it is 1.0 when the key is absent.
     */
    private float playbackSpeed = 1.0f;

    /**
     * Set to -1 by onPrepare and replaced by the size passed to onHttpOpened.
     */
    private long fileSize;// 文件长度

    //视频的下载速度
    private long tcpSpeed;
    //丢帧率
    private float dropFrameRate;
    //解码帧率
    private float vdecFps;
    //显示帧率
    private float vrenderFps;

    /**
     * True from onPrepare until the first onHttpOpened, so only that first open can set
     * firstHttpFail to 1.
     */
    private boolean firstHttp;
    private int firstHttpFail;

    /**
     * Hardware decode error code read from the player only in onWillShutDown, cast to int.
     */
    private int hwDecodeErrorCode;

    /**
     * Bit flags from buildFlags, recomputed on every event.
     */
    private int enterMode;

    /**
     * Absolute timestamp of the first onHttpOpening in the session, 0 until then.
     * onFirstVideoRendered uses it as the start of its download-rate window.
     */
    private long firstHttpOpenAt = 0;
    private long extraTime;
    /**
     * "p" when the params are an episode and "u" otherwise, followed by the jump-from param (-1
     * when absent). For example, an episode with jump value 7 gives p7.
     */
    private String playerType;
    /**
     * Value of the buffering_water_test experiment variable. It is "0" when the experiment is not
     * hit, has no variable, or the variable's name is empty.
     */
    private String bufferingWaterTest;

    /**
     * Cache counters copied from the player when a counted buffering starts. They keep those
     * values until the next onBuffering.
     */
    private long cacheDeficitBytes = 0;
    private long cacheCheckCount = 0;
    private long cacheDeficitCount = 0;
    private long cacheCurBitrate = 0;
    private long cacheNetRetry = 0;

    private long unusedTimeA = 0;

    /**
     * Session stage: 1 after onPrepare, 2 after the first video frame, 3 after onWillShutDown and
     * 4 after onShutDown. The shut-down handlers use 3 and 4 to report each shut-down step at most
     * once per onPrepare.
     */
    private int trackState = 0;
    private long unusedTimeB = 0;
    private long unusedTimeC = 0;
    /**
     * Session-relative times of the first onCtrlHttpOpen and the first onHttpOpening after
     * onPrepare, in that order. Both start at 0 and are written once per session.
     */
    private long firstHttpOpenTime = 0;
    private long firstHttpSeekTime = 0;

    private int bufferLevel;
    /**
     * Read from the player once per session in onPrepare; it is 0 when the inner player is not an
     * IjkMediaPlayer.
     */
    private long maxBufCacheTime = 0;

    /**
     * Both packet durations are read from the player only in onWillShutDown.
     */
    private long videoPkgDuration = 0;
    private long videoDecodePkgDuration = 0;

    private int mediaType;
    /**
     * Taken from cur_video_id in the player's dash stream info by onPrepared, onBuffering and
     * onPreroll, but only when that bundle is present.
     */
    private int curVideoId;
    /**
     * onBuffering and onPreroll share these fields. onBuffering fills them from the player's
     * buffering-time getters, onPreroll from its current cache getters, so each report shows the
     * cache at its own moment.
     */
    private long bufferingVideoCachedDuration;
    private long bufferingAudioCachedDuration;
    private long bufferingVideoCachedBytes;
    private long bufferingAudioCachedBytes;
    private long bufferingVideoCachedPackets;
    private long bufferingAudioCachedPackets;

    /* session创建是第一次http open */
    private boolean firstHttpPending;
    /**
     * onPrepare sets both flags. The first onCtrlHttpOpen clears firstHttpPending and the first
     * onHttpOpening clears this one, so each first-time value is recorded once per session.
     */
    private boolean firstHttpOpenPending;

    /**
     * One entity is reused for every report. copyToStatistics overwrites it in place and the same
     * instance goes to the listener each time, so a listener that keeps a reference sees later
     * events' values.
     */
    private TrackerEntity statistics = new TrackerEntity();
    /**
     * Application context, used for the active-network lookup and passed to the listener's
     * handle().
     */
    private Context context;
    /**
     * Null after detachListener, which stops both the 999 mode check and the delivery of
     * statistics.
     */
    private PlayerEventHandler listener;

    /**
     * Gate for every handler that receives a player: events from any other inner player type are
     * ignored.
     */
    private boolean isIjkPlayer(IMediaPlayer player) {
        return ProxyUnwrapper.unwrap(player) instanceof IjkMediaPlayer;
    }

    /**
     * Only the application context is stored, so the context passed in is not retained. cpuName
     * from the field initializer is replaced by the value from PlayerStatsHelper.
     */
    public IjkPlayerTracker(@NonNull Context context, @NonNull PlayerEventHandler listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.cpuName = PlayerStatsHelper.getCpuName();
    }

    /**
     * Starts a session and needs no earlier state. It is the only place that sets
     * sessionCreateTime, which every other handler requires to be positive. A startTimestamp of 0
     * or less therefore leaves the tracker reporting only prepare events.
     */
    public synchronized void onPrepare(PageSelector pageSelector, IMediaPlayer player, long startTimestamp) {
        if (pageSelector == null) {
            return;
        }

        if (!isIjkPlayer(player)) {
            return;
        }

        seekDiffFlag = 0;
        trackState = 1;

        TestHandle handle = AbTestManager.getExperiment("buffering_water_test");
        if (handle.isHit() && handle.getVariable() != null) {
            if (TextUtils.isEmpty(handle.getVariable().getName())) {
                bufferingWaterTest = "0";
            } else {
                bufferingWaterTest = handle.getVariable().getValue();
            }
        } else {
            bufferingWaterTest = "0";
        }
        // jump_from defaults to -1, so a missing param still produces a playerType such as p-1 or
        // u-1.
        int jumpType = ParamsAccessor.create(pageSelector.mParams)
                .getParam("bundle_key_player_params_jump_from", -1);
        if (pageSelector.mParams.isEpisode()) {
            playerType = "p" + String.valueOf(jumpType);
        } else {
            playerType = "u" + String.valueOf(jumpType);
        }

        // The first-http bookkeeping is cleared so that timings and failure flags from a previous
        // session do not carry into this one.
        firstHttpOpenAt = 0;
        firstRenderType = 0;
        PlayerParams params = pageSelector.mParams;

        firstHttp = true;
        firstHttpPending = true;
        firstHttpOpenPending = true;
        firstHttpSeekTime = 0;
        firstHttpOpenTime = 0;

        event = 1;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        // cid is cleared first because getCid reads the params only while cid is 0. Without this,
        // a new session would keep the previous video's cid.
        cid = 0L;
        cid = this.getCid(params);
        // autoPlay and autoLandscape are read only here, so buildFlags in later events reflects
        // the params as they were at prepare.
        autoPlay = isAutoPlay(pageSelector.mParams);
        autoLandscape = isAutoLandscape(pageSelector.mParams);
        enterMode = buildFlags(pageSelector);

        // The session id is the MD5 of the device id followed by the start timestamp. For example,
        // id ab and timestamp 123456 hash the text ab123456, so two sessions on one device differ
        // whenever their start times differ.
        session = Md5Util.md5(String.format(Locale.US, "%s%s", getSessionId(), String.valueOf(startTimestamp)));
        // One timestamp seeds both the session start and the prepare start, so onPrepared reports
        // equal timeOfSession and timeOfEvent.
        sessionCreateTime = startTimestamp;
        willPrepareTime = startTimestamp;
        timeOfSession = 0;
        timeOfVideo = player.getCurrentPosition();
        fileSize = -1;
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();
        updateUrlAndHost(params);
        updateNetworkType();

        // One proxy layer is unwrapped to reach the IjkMediaPlayer; any other inner player reports
        // 0.
        IMediaPlayer ijkMediaPlayer = player;
        if (ijkMediaPlayer instanceof MediaPlayerProxy){
            ijkMediaPlayer = ((MediaPlayerProxy) ijkMediaPlayer).getInternalMediaPlayer();
        }
        if (ijkMediaPlayer instanceof IjkMediaPlayer) {
            maxBufCacheTime = ((IjkMediaPlayer)ijkMediaPlayer).getMaxBufCacheTime();
        } else {
            maxBufCacheTime = 0;
        }

        // ### report event
        BLog.d("IjkTracker", String.format("will prepare: %s", toString()));
        report();
    }

    /**
     * Reports prepare completion at most once per onPrepare. It requires willPrepareTime, which
     * only onPrepare sets and which is cleared at the end here, so a second onPrepared is ignored.
     * Example: prepare at 10000 and prepared at 10850 give 850 for both times.
     */
    public synchronized void onPrepared(PageSelector pageSelector, IMediaPlayer player, String ip, long startTimestamp) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0 || willPrepareTime <= 0) {
            return;
        }

        PlayerParams params = pageSelector.mParams;

        // -----基础信息
        event = 2;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = startTimestamp - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        error = 0;
        timeOfEvent = startTimestamp - willPrepareTime;

        // Stream details are copied only when the meta and that stream exist. Otherwise the
        // previous values stay and are reported again.
        MediaInfo mediaInfo = player.getMediaInfo();
        if (mediaInfo != null && mediaInfo.mMeta != null) {
            //当前视频清晰度
            if (mediaInfo.mMeta.mVideoStream != null) {
                bitrate = mediaInfo.mMeta.mVideoStream.mBitrate;
                fps = mediaInfo.mMeta.mVideoStream.getFpsInline();
                vcodec = mediaInfo.mMeta.mVideoStream.getCodecLongNameInline();
                vcodecDecoder = VideoInfo.getDecoderInfo(mediaInfo);
            }
            if (mediaInfo.mMeta.mAudioStream != null) {
                acodec = mediaInfo.mMeta.mAudioStream.getCodecLongNameInline();
            }
        }

        // -----视频信息
        duration = player.getDuration();
        width = player.getVideoWidth();
        height = player.getVideoHeight();

        // -----网络信息
        this.ip = ip;

        //当前下载速度
        IMediaPlayer ijkMediaPlayer = player;
        if (ijkMediaPlayer instanceof MediaPlayerProxy){
            ijkMediaPlayer = ((MediaPlayerProxy) ijkMediaPlayer).getInternalMediaPlayer();
        }
        if (ijkMediaPlayer instanceof IjkMediaPlayer) {
            // When the page auto-selects (mode 3), tcpSpeed keeps its previous value instead of
            // being read from the player.
            if (3 != mode) {
                tcpSpeed = ((IjkMediaPlayer) ijkMediaPlayer).getTcpSpeed();
            }
            Bundle bundle = ((IjkMediaPlayer) ijkMediaPlayer).getDashStreamInfo();
            if (bundle != null) {
                curVideoId = bundle.getInt("cur_video_id");
            }
        } else {
            tcpSpeed = 0;
        }
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();
        updateUrlAndHost(params);
        updateNetworkType();

        // ### report event
        BLog.d("IjkTracker", String.format("did prepare: %s", toString()));
        report();

        // error and timeOfEvent are cleared after reporting so later events do not repeat this
        // prepare's values.
        error = 0;
        timeOfEvent = 0;
        willPrepareTime = 0;
    }

    /**
     * Reports the first video frame and moves trackState to 2. It has no pairing guard, so every
     * call reports again.
     */
    public synchronized void onFirstVideoRendered(PageSelector pageSelector, IMediaPlayer player, String ip, long rendertime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0) {
            return;
        }
        trackState = 2;
        PlayerParams params = pageSelector.mParams;
        event = 6;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = rendertime - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        timeOfEvent = 0;
        duration = player.getDuration();

        this.ip = ip;
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();

        updateUrlAndHost(params);
        updateNetworkType();

        MediaInfo mediaInfo = player.getMediaInfo();
        if (mediaInfo != null && mediaInfo.mMeta != null) {
            //当前视频清晰度
            if (mediaInfo.mMeta.mVideoStream != null) {
                bitrate = mediaInfo.mMeta.mVideoStream.mBitrate;
                fps = mediaInfo.mMeta.mVideoStream.getFpsInline();
                vcodec = mediaInfo.mMeta.mVideoStream.getCodecLongNameInline();
                vcodecDecoder = VideoInfo.getDecoderInfo(mediaInfo);
            }
            if (mediaInfo.mMeta.mAudioStream != null) {
                acodec = mediaInfo.mMeta.mAudioStream.getCodecLongNameInline();
            }
        }
        error = 0;
        IMediaPlayer ijkMediaPlayer = player;
        if (ijkMediaPlayer instanceof MediaPlayerProxy){
            ijkMediaPlayer = ((MediaPlayerProxy) ijkMediaPlayer).getInternalMediaPlayer();
        }
        if (ijkMediaPlayer instanceof IjkMediaPlayer) {
            // Combines two player error codes into one number: the async decoder-init code times
            // ten plus the demux code. For example, codes 2 and 3 give 23.
            error = (int) ((IjkMediaPlayer) ijkMediaPlayer).getAsyncInitDecoderErrorCode() * 10
                    + (int) ((IjkMediaPlayer) ijkMediaPlayer).getDemuxErrorCode();
            // extraCount carries the traffic byte count only for this report and is zeroed
            // afterwards.
            extraCount = ((IjkMediaPlayer) ijkMediaPlayer).getTrafficStatisticByteCount();
        }
        firstRenderType = 2;

        // Average rate in bytes per second since the first onHttpOpening: 1 / (elapsed ms / 1000)
        // * bytes. For example, 2000 ms and 500000 bytes give 0.5 * 500000 = 250000. If no open
        // was recorded, tcpSpeed keeps its earlier value.
        if (firstHttpOpenAt > 0) {
            tcpSpeed = ((long)(1.0f / ((float)(rendertime - firstHttpOpenAt)/(float)1000) * extraCount));
        }

        // ### report event
        BLog.d("IjkTracker", String.format("did first video rendered: %s", toString()));
        report();

        // Cleared so later reports do not repeat this frame's error code or byte count.
        error = 0;
        extraCount = 0;
    }

    /**
     * Reports the first audio frame. Unlike the video case, it reads no media info or player
     * counters and leaves error untouched.
     */
    public synchronized void onFirstAudioRendered(PageSelector pageSelector, IMediaPlayer player, String ip, long rendertime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0) {
            return;
        }
        PlayerParams params = pageSelector.mParams;
        event = 8;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = rendertime - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        timeOfEvent = 0;
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();
        this.ip = ip;

        updateUrlAndHost(params);
        updateNetworkType();
        firstRenderType = 1;

        // ### report event
        BLog.d("IjkTracker", String.format("did first audio rendered: %s", toString()));
        report();
    }

    /**
     * Reports the start of a stall and stamps willPrerollTime, so the matching onPreroll can
     * measure how long the stall lasted.
     */
    public synchronized void onBuffering(PageSelector pageSelector, IMediaPlayer player, String ip, int seek, long bufferingTime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0) {
            return;
        }

        timeOfVideo = player.getCurrentPosition();
        // 当前没有播放内容，无需统计，避免在这里上报
        if (timeOfVideo <= 0) {
            // The position is forced to 0 and willPrerollTime is left alone. A later onPreroll is
            // therefore rejected unless an earlier counted buffering is still open.
            timeOfVideo = 0;
            return;
        }

        PlayerParams params = pageSelector.mParams;

        event = 9;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = bufferingTime - sessionCreateTime;
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();

        // Start of the stall. onPreroll subtracts it to get timeOfEvent and then clears it.
        willPrerollTime = bufferingTime;

        this.ip = ip;

        updateUrlAndHost(params);
        updateNetworkType();

        // seekForced overrides the caller's seek argument with 1.
        if (seekForced) {
            seekFlag = 1;
        } else {
            seekFlag = seek;
        }

        IMediaPlayer ijkMediaPlayer = player;
        if (ijkMediaPlayer instanceof MediaPlayerProxy){
            ijkMediaPlayer = ((MediaPlayerProxy) ijkMediaPlayer).getInternalMediaPlayer();
        }
        if (ijkMediaPlayer instanceof IjkMediaPlayer) {
            // Buffer-health counters and the current TCP speed are sampled at the moment buffering
            // starts.
            cacheDeficitBytes = ((IjkMediaPlayer) ijkMediaPlayer).getCacheDeficitBytes();
            cacheCheckCount = ((IjkMediaPlayer) ijkMediaPlayer).getCacheCheckCount();
            cacheDeficitCount = ((IjkMediaPlayer) ijkMediaPlayer).getCacheDeficitCount();
            cacheCurBitrate = ((IjkMediaPlayer) ijkMediaPlayer).getCacheCurBitrate();
            cacheNetRetry = ((IjkMediaPlayer) ijkMediaPlayer).getCacheNetRetry();
            tcpSpeed = ((IjkMediaPlayer) ijkMediaPlayer).getCacheCurTcpSpeed();
            Bundle bundle = ((IjkMediaPlayer) ijkMediaPlayer).getDashStreamInfo();
            if (bundle != null) {
                curVideoId = bundle.getInt("cur_video_id");
            }

            bufferingVideoCachedDuration = ((IjkMediaPlayer) ijkMediaPlayer).getBufferingVideoCachedDuration();
            bufferingAudioCachedDuration = ((IjkMediaPlayer) ijkMediaPlayer).getBufferingAudioCachedDuration();
            bufferingVideoCachedBytes = ((IjkMediaPlayer) ijkMediaPlayer).getBufferingVideoCachedBytes();
            bufferingAudioCachedBytes = ((IjkMediaPlayer) ijkMediaPlayer).getBufferingAudioCachedBytes();
            bufferingVideoCachedPackets = ((IjkMediaPlayer) ijkMediaPlayer).getBufferingVideoCachedPackets();
            bufferingAudioCachedPackets = ((IjkMediaPlayer) ijkMediaPlayer).getBufferingAudioCachedPackets();
        }

        // ### report event
        report();

        seekFlag = 0;
    }

    /**
     * Reports the end of a stall and needs willPrerollTime from a counted onBuffering, so it
     * reports at most once per onBuffering. Example: buffering at 20000 and preroll at 21500 give
     * timeOfEvent 1500.
     */
    public synchronized void onPreroll(PageSelector pageSelector, IMediaPlayer player, String ip, int seek, long prerollTime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0 || willPrerollTime <= 0) {
            return;
        }

        timeOfVideo = player.getCurrentPosition();
        // 当前没有播放内容，无需统计，避免在这里上报
        if (timeOfVideo <= 0) {
            timeOfVideo = 0;
            return;
        }

        PlayerParams params = pageSelector.mParams;

        event = 10;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = prerollTime - sessionCreateTime;
        timeOfEvent = prerollTime - willPrerollTime;
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();
        this.ip = ip;

        updateUrlAndHost(params);
        updateNetworkType();

        if (seekForced) {
            seekFlag = 1;
        } else {
            seekFlag = seek;
        }

        IMediaPlayer ijkMediaPlayer = player;
        if (ijkMediaPlayer instanceof MediaPlayerProxy){
            ijkMediaPlayer = ((MediaPlayerProxy) ijkMediaPlayer).getInternalMediaPlayer();
        }
        if (ijkMediaPlayer instanceof IjkMediaPlayer) {
            Bundle bundle = ((IjkMediaPlayer) ijkMediaPlayer).getDashStreamInfo();
            if (bundle != null) {
                curVideoId = bundle.getInt("cur_video_id");
            }
            // Reuses the buffering fields but fills them from the current cache getters, so this
            // report shows the cache at the point where playback can resume.
            bufferingVideoCachedDuration = ((IjkMediaPlayer) ijkMediaPlayer).getVideoCachedDuration();
            bufferingAudioCachedDuration = ((IjkMediaPlayer) ijkMediaPlayer).getAudioCachedDuration();
            bufferingVideoCachedBytes = ((IjkMediaPlayer) ijkMediaPlayer).getVideoCachedBytes();
            bufferingAudioCachedBytes = ((IjkMediaPlayer) ijkMediaPlayer).getAudioCachedBytes();
            bufferingVideoCachedPackets = ((IjkMediaPlayer) ijkMediaPlayer).getVideoCachedPackets();
            bufferingAudioCachedPackets = ((IjkMediaPlayer) ijkMediaPlayer).getAudioCachedPackets();
        }

        // ### report event
        BLog.d("IjkTracker", String.format("did preroll: %s", toString()));
        report();

        // Clearing willPrerollTime closes the buffering pair; a repeated onPreroll without a new
        // onBuffering returns early.
        willPrerollTime = 0;
        timeOfEvent = 0;
        seekFlag = 0;
    }

    /**
     * Reports the start of teardown once per session: trackState 3 or 4 makes repeat calls return,
     * and only onPrepare sets it back to 1. It also samples end-of-session player statistics
     * (frame rates, dropped-frame rate, hardware decode error, packet durations) that no other
     * handler reads.
     */
    public synchronized void onWillShutDown(PageSelector pageSelector, IMediaPlayer player, String ip, long willShutDownTime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0 ||
                (trackState == 3 || trackState == 4)) {
            return;
        }

        trackState = 3;

        PlayerParams params = pageSelector.mParams;

        event = 13;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = willShutDownTime - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();

        // Saved for onShutDown, which refuses to run while this is 0 and measures timeOfEvent from
        // it.
        this.willShutDownTime = willShutDownTime;

        // ====== extract data
        duration = player.getDuration();
        // Reset first so that an inner player other than IjkMediaPlayer reports 0 bytes rather
        // than an old count.
        extraCount = 0;

        IMediaPlayer ijkMediaPlayer = player;
        if (ijkMediaPlayer instanceof MediaPlayerProxy){
            ijkMediaPlayer = ((MediaPlayerProxy) ijkMediaPlayer).getInternalMediaPlayer();
        }
        if (ijkMediaPlayer instanceof IjkMediaPlayer) {
            extraCount = ((IjkMediaPlayer) ijkMediaPlayer).getTrafficStatisticByteCount();
        }

        if (ijkMediaPlayer instanceof IjkMediaPlayer) {
            dropFrameRate = ((IjkMediaPlayer) ijkMediaPlayer).getDropFrameRate();
            vdecFps = ((IjkMediaPlayer) ijkMediaPlayer).getVideoDecodeFramesPerSecond();
            vrenderFps = ((IjkMediaPlayer) ijkMediaPlayer).getVideoOutputFramesPerSecond();
            hwDecodeErrorCode = (int) ((IjkMediaPlayer) ijkMediaPlayer).getHWDecodeErrorCode();
            videoPkgDuration = ((IjkMediaPlayer) ijkMediaPlayer).getVideoPkgDuration();
            videoDecodePkgDuration = ((IjkMediaPlayer) ijkMediaPlayer).getVideoDecodePkgDuration();
        }

        // 获取ip
        this.ip = ip;
        // 获取host
        updateUrlAndHost(params);
        updateNetworkType();

        // ### report event
        BLog.d("IjkTracker", String.format("will shut down: %s", toString()));
        report();
    }

    /**
     * Reports teardown completion after onWillShutDown; trackState 4 blocks repeats. Example:
     * will-shut-down at 90000 and shut-down at 90120 give timeOfEvent 120.
     */
    public synchronized void onShutDown(PageSelector pageSelector, IMediaPlayer player, String ip, long shutDownTime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0 || willShutDownTime <= 0 || trackState == 4) {
            return;
        }

        trackState = 4;

        PlayerParams params = pageSelector.mParams;

        event = 14;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = shutDownTime - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();

        timeOfEvent = shutDownTime - willShutDownTime;

        this.ip = ip;

        updateUrlAndHost(params);
        updateNetworkType();

        // ### report event
        BLog.d("IjkTracker", String.format("did shut down: %s", toString()));
        report();

        // Cleared so that a second shut-down in the same session cannot measure from this one.
        willShutDownTime = 0;
        timeOfEvent = 0;
    }

    /**
     * Reports an http open decision. It receives no player object, so it skips the ijk check.
     * httpOffset serves both as the position passed to resolveMode and as timeOfVideo.
     */
    public synchronized void onCtrlHttpOpen(PageSelector pageSelector, long httpOffset, String url, int flag, int result, long willHttpOpenTime, int isReset) {
        if (pageSelector == null || sessionCreateTime <= 0) {
            return;
        }

        PlayerParams params = pageSelector.mParams;

        event = 131075;
        mode = resolveMode(pageSelector, httpOffset);
        cid = getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = willHttpOpenTime - sessionCreateTime;
        timeOfVideo = httpOffset;
        this.httpResult = result;

        // The previous url is kept so that a reset open (isReset nonzero) is reported with its own
        // url and the tracked url is then restored.
        String old = this.url;
        this.url = url;
        httpFlag = flag;

        // Only the first call after onPrepare records firstHttpOpenTime, relative to the session
        // start.
        if (firstHttpPending) {
            firstHttpOpenTime = timeOfSession;
            firstHttpPending = false;
        }

        // ### report event
        BLog.d("IjkTracker", String.format("ctrl will http open: %s", toString()));
        report();

        //重置retryparse
        retryParse = 0;
        // A reset open leaves url as it was, unless there was no earlier url; in that case the new
        // one stays.
        if (isReset != 0 && !TextUtils.isEmpty(old)) {
            this.url = old;
        }
    }

    /**
     * Marks the start of an http open. willHttpOpenTime becomes the reference that onHttpOpened
     * subtracts. The first call in a session also fills firstHttpSeekTime and firstHttpOpenAt.
     */
    public synchronized void onHttpOpening(PageSelector pageSelector, long httpOffset, String url, long willHttpOpenTime, int isReset) {
        if (pageSelector == null || sessionCreateTime <= 0) {
            return;
        }

        PlayerParams params = pageSelector.mParams;

        event = 1003;
        mode = resolveMode(pageSelector, httpOffset);
        cid = getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = willHttpOpenTime - sessionCreateTime;
        timeOfVideo = httpOffset;
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();

        this.willHttpOpenTime = willHttpOpenTime;

        if (firstHttpOpenPending) {
            firstHttpOpenPending = false;
            firstHttpSeekTime = timeOfSession;
        }
        // firstHttpOpenAt stays absolute, unlike firstHttpSeekTime, because onFirstVideoRendered
        // subtracts it from an absolute render time.
        if (firstHttpOpenAt == 0) {
            firstHttpOpenAt = this.willHttpOpenTime;
        }

        String old = this.url;
        this.url = url;
        // With a filter set, a url the filter does not contain gives 1 and one it contains gives
        // 0; with no filter the result is always 0.
        if (urlFilter != null && !urlFilter.contains(this.url)) {
            retryParse = 1;
        } else {
            retryParse = 0;
        }

        // ### report event
        BLog.d("IjkTracker", String.format("will http open: %s", toString()));
        report();

        //重置retryparse
        retryParse = 0;
        if (isReset != 0 && !TextUtils.isEmpty(old)) {
            this.url = old;
        }
    }

    /**
     * Reports the result of an http open, measured from the most recent onHttpOpening.
     * willHttpOpenTime is never cleared, so several opened events can follow one opening. Example:
     * opening at 12000 and opened at 12300 give timeOfEvent 300.
     */
    public synchronized void onHttpOpened(PageSelector pageSelector, long httpOffset, String url, int httpCode, String ip, long fileSize, int error, long httpOpenedTime) {
        if (pageSelector == null || sessionCreateTime <= 0 || willHttpOpenTime <= 0) {
            return;
        }

        PlayerParams params = pageSelector.mParams;

        event = 1004;
        mode = resolveMode(pageSelector, httpOffset);
        cid = getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = httpOpenedTime - sessionCreateTime;
        timeOfVideo = httpOffset;

        // Only the first result in a session can count as a failure: a nonzero error, an HTTP code
        // of 400 or above, or code 0. For example, 404 gives 1, and 206 with error 0 gives 0.
        if (firstHttp && (error != 0 || httpCode >= 400 || httpCode == 0)) {
            firstHttpFail = 1;
        } else {
            firstHttpFail = 0;
        }
        firstHttp = false;

        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();

        this.fileSize = fileSize;

        // Compares the url argument against the tracked segment. contentLength gets that segment's
        // byte count only when its url equals the one just opened, and is -1 otherwise.
        updateSegmentLength(params, url);

        this.error = error;

        timeOfEvent = httpOpenedTime - willHttpOpenTime;

        this.httpCode = httpCode;
        this.ip = ip;

        // url keeps the raw form, including a quic prefix; only the local copy is rewritten below
        // for host parsing.
        this.url = url;

        try {
            // java.net.URL rejects protocols it has no handler for, so a url starting with quic
            // gets an http prefix first. On a malformed url the exception is passed to the error
            // reporter, host keeps its old value and the event is still sent.
            if (!TextUtils.isEmpty(url) && url.startsWith("quic")) {
                url = url.replaceFirst("quic", "http");
            }
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            ErrorReporter2.report(e);
        }

        // ### report event
        BLog.d("IjkTracker", String.format("did http open: %s", toString()));
        report();


        this.error = 0;
        timeOfEvent = 0;
    }

    /**
     * Reports the first decoded audio frame with the common fields only; no player statistics are
     * read.
     */
    public synchronized void onFirstAudioDecoded(PageSelector pageSelector, IMediaPlayer player, String ip, long renderTime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0) {
            return;
        }
        PlayerParams params = pageSelector.mParams;
        event = 16;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = renderTime - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        timeOfEvent = 0;
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();
        this.ip = ip;


        updateUrlAndHost(params);
        updateNetworkType();

        // ### report event
        BLog.d("IjkTracker", String.format("did first audio decoded: %s", toString()));
        report();
    }

    /**
     * Reports the first decoded video frame with the common fields only. Decoder details are read
     * later, at first render.
     */
    public synchronized void onFirstVideoDecoded(PageSelector pageSelector, IMediaPlayer player, String ip, long renderTime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0) {
            return;
        }
        PlayerParams params = pageSelector.mParams;
        event = 17;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = renderTime - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        timeOfEvent = 0;
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();
        this.ip = ip;


        updateUrlAndHost(params);
        updateNetworkType();


        // ### report event
        BLog.d("IjkTracker", String.format("did first video decoded: %s", toString()));
        report();
    }

    /**
     * Reports that the input was opened, refreshing only the common session, url and network
     * fields.
     */
    public synchronized void onInputOpened(PageSelector pageSelector, IMediaPlayer player, String ip, long renderTime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0) {
            return;
        }
        PlayerParams params = pageSelector.mParams;
        event = 18;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();
        timeOfSession = renderTime - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        timeOfEvent = 0;
        this.ip = ip;


        updateUrlAndHost(params);
        updateNetworkType();


        // ### report event
        BLog.d("IjkTracker", String.format("did open input: %s", toString()));
        report();
    }

    /**
     * Reports that stream info was found, refreshing only the common session, url and network
     * fields.
     */
    public synchronized void onStreamInfoFound(PageSelector pageSelector, IMediaPlayer player, String ip, long renderTime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0) {
            return;
        }
        PlayerParams params = pageSelector.mParams;
        event = 19;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();
        timeOfSession = renderTime - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        timeOfEvent = 0;
        this.ip = ip;


        updateUrlAndHost(params);
        updateNetworkType();


        // ### report event
        BLog.d("IjkTracker", String.format("did find stream info: %s", toString()));
        report();
    }

    /**
     * Reports that a component was opened, refreshing only the common session, url and network
     * fields.
     */
    public synchronized void onComponentOpened(PageSelector pageSelector, IMediaPlayer player, String ip, long renderTime) {
        if (pageSelector == null || !isIjkPlayer(player) || sessionCreateTime <= 0) {
            return;
        }
        PlayerParams params = pageSelector.mParams;
        event = 20;
        mode = this.resolveMode(pageSelector, player.getCurrentPosition());
        cid = this.getCid(params);
        enterMode = buildFlags(pageSelector);
        timeOfSession = renderTime - sessionCreateTime;
        timeOfVideo = player.getCurrentPosition();
        timeOfEvent = 0;
        playbackSpeed = getPlaybackSpeed(params);
        networkSignal = getNetworkSignal();
        this.ip = ip;


        updateUrlAndHost(params);
        updateNetworkType();

        // ### report event
        BLog.d("IjkTracker", String.format("did component open: %s", toString()));
        report();
    }

    /**
     * After this, resolveMode can no longer return 999 and report() stops passing statistics on,
     * though analytics records are still sent.
     */
    public synchronized void detachListener() {
        this.listener = null;
    }

    /**
     * The checks run in order: mAutoSelect wins over the listener, and the listener's handle() is
     * asked before isLive2. handle() therefore runs on every event unless the page auto-selects.
     * Null params give 0 before anything else is checked.
     */
    private int resolveMode(PageSelector pageSelector, long currentPosition) {
        if (pageSelector.mParams == null) {
            return 0;
        }

        if (pageSelector.mAutoSelect) {
            return 3;
        } else if (listener != null && listener.handle(context, pageSelector.mParams, currentPosition)) {
            return 999;
        } else if (pageSelector.mParams.isLive2()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Takes the url from the media resource's play index, trying the tracked segment first, then
     * segment 0, then the index's single url. A missing resource, a missing play index or an empty
     * result leaves url and host unchanged.
     */
    private void updateUrlAndHost(PlayerParams params) {
        MediaResource mediaResource = params.videoParams.getMediaResource();
        if (mediaResource == null) {
            return;
        }

        PlayIndex playIndex = mediaResource.getPlayIndex();
        String newUrl = "";
        if (playIndex != null) {
            Segment segment = playIndex.getSegment(segmentIndex);
            // 分段回退到全局，防止报错
            if (segment != null) {
                newUrl = segment.url;
            } else {
                segment = playIndex.getSegment(0);
                if (segment != null) {
                    newUrl = segment.url;
                } else {
                    newUrl = playIndex.singleUrl;
                }
            }
        }

        if (!TextUtils.isEmpty(newUrl)) {
            url = newUrl;
            Uri uri;
            // url was assigned before this rewrite, so it keeps the quic form while the host is
            // read from the http form.
            if (newUrl.startsWith("quic")) {
                newUrl = newUrl.replaceFirst("quic", "http");
            }
            uri = Uri.parse(newUrl);
            if (uri != null) {
                host = uri.getHost();
            }
        }
    }

    /**
     * Keeps the previous networkType (-1 at first) when no network is active.
     */
    private void updateNetworkType() {
        NetworkInfo info = NetworkUtils2.getActiveNetworkInfo(context);
        if (info != null) {
            networkType = info.getType();
        }
    }

    /**
     * Resets contentLength to -1 on every call. It then sets the segment's byte count only when
     * segmentIndex is non-negative and that segment's url equals the opened url. For example,
     * index 0 with a matching url of 4096 bytes gives 4096; a different url gives -1.
     */
    private void updateSegmentLength(PlayerParams params, String url) {
        contentLength = -1;
        if (segmentIndex < 0) {
            return;
        }
        MediaResource mediaResource = params.videoParams.getMediaResource();
        if (mediaResource == null) {
            return;
        }
        PlayIndex playIndex = mediaResource.getPlayIndex();
        if (playIndex == null) {
            return;
        }
        Segment segment = playIndex.getSegment(segmentIndex);
        if (segment != null) {
            if (TextUtils.equals(segment.url, url)) {
                contentLength = segment.bytes;
            }
        }
    }

    /**
     * Packs entry conditions into bits: 0x1 auto play, 0x2 auto landscape, 0x4
     * is_flash_media_resource, 0x10 is_player_preload. For example, auto play plus preload gives
     * 0x11, reported as 17. The two extra-param keys are read again on each call; auto play and
     * auto landscape come from onPrepare.
     */
    private int buildFlags(PageSelector pageSelector) {
        int flags = 0;
        final ResolveResourceParams resolveResourceParams = pageSelector.mParams.videoParams.getResolveParams();

        if (autoPlay) {
            flags |= 0x1;
        }

        if (autoLandscape) {
            flags |= 0x2;
        }

        if (resolveResourceParams.mExtraParams.get("is_flash_media_resource", false)) {
            flags |= 0x4;
        }

        if (resolveResourceParams.mExtraParams.get("is_player_preload", false)) {
            flags |= 0x10;
        }

        BLog.d("IjkTracker", "enter mode: " + flags);
        return flags;
    }

    /**
     * The new index is used by the next updateUrlAndHost and updateSegmentLength calls; a negative
     * index turns segment lengths off.
     */
    public void setSegmentIndex(int index) {
        segmentIndex = index;
    }

    /**
     * A null filter turns off the retryParse check in onHttpOpening.
     */
    public void setUrlFilter(String filter) {
        urlFilter = filter;
    }

    /**
     * Sends one analytics record whose columns are positional: the argument order is the record
     * layout, so inserting or moving an argument shifts every later column. Text fields pass
     * through AnalyticsEvent.encode, numbers through String.valueOf, and networkSignal goes in
     * raw. The literal zeros fill their columns with constant values.
     */
    private void report() {
        AnalyticsEvent.create("000406",
                String.valueOf(event),
                String.valueOf(cid),
                AnalyticsEvent.encode(session),
                String.valueOf(mode),
                String.valueOf(timeOfSession),
                String.valueOf(timeOfVideo),
                String.valueOf(timeOfEvent),
                String.valueOf(error),
                String.valueOf(seekTo),

                AnalyticsEvent.encode(host),
                String.valueOf(httpCode),
                String.valueOf(httpOffset),
                AnalyticsEvent.encode(ip),
                AnalyticsEvent.encode(url),

                String.valueOf(duration),
                String.valueOf(bitrate),
                AnalyticsEvent.encode(fps),
                String.valueOf(width),
                String.valueOf(height),

                AnalyticsEvent.encode(vcodec),
                AnalyticsEvent.encode(acodec),
                "0",
                "0",
                AnalyticsEvent.encode(vcodecDecoder),

                String.valueOf(seekDiff),

                String.valueOf(extraCount),

                AnalyticsEvent.encode(extraString),
                String.valueOf(networkType),
                String.valueOf(contentLength),
                String.valueOf(fileSize),

                String.valueOf(seekFlag),
                String.valueOf(retryParse),
                String.valueOf(firstHttpFail),

                String.valueOf(vdecFps),
                String.valueOf(vrenderFps),
                String.valueOf(dropFrameRate),

                String.valueOf(tcpSpeed),
                String.valueOf(enterMode), /* 进入mode */
                String.valueOf(hwDecodeErrorCode),

                String.valueOf(playbackSpeed),

                networkSignal,

                String.valueOf(httpFlag),

                String.valueOf(httpResult),
                String.valueOf(firstRenderType),

                String.valueOf(extraTime),

                String.valueOf(playerType),
                String.valueOf(bufferingWaterTest),

                String.valueOf(cacheDeficitBytes),
                String.valueOf(cacheCheckCount),
                String.valueOf(cacheDeficitCount),
                String.valueOf(0),
                String.valueOf(cacheCurBitrate),
                String.valueOf(cacheNetRetry),
                String.valueOf(0),
                String.valueOf(mediaType),

                String.valueOf(curVideoId),

                String.valueOf(bufferLevel),
                String.valueOf(seekDiffFlag),

                String.valueOf(bufferCount),
                String.valueOf(bufferSize),
                String.valueOf(bufferingVideoCachedDuration),
                String.valueOf(bufferingAudioCachedDuration),
                String.valueOf(bufferingVideoCachedBytes),
                String.valueOf(bufferingAudioCachedBytes),
                String.valueOf(bufferingVideoCachedPackets),
                String.valueOf(bufferingAudioCachedPackets),
                String.valueOf(firstHttpOpenTime),
                String.valueOf(firstHttpSeekTime),
                String.valueOf(maxBufCacheTime),
                String.valueOf(videoPkgDuration),
                String.valueOf(videoDecodePkgDuration),
                AnalyticsEvent.encode(cpuName)
        ).report();

        // The copy happens after sending, so the listener receives exactly the values just
        // reported.
        copyToStatistics();
        if (listener != null && statistics != null) {
            listener.setListener(statistics);
        }
    }

    /**
     * Copies field by field into the shared entity. mediaType and curVideoId are stored as text,
     * and the entity is filled in place rather than replaced.
     */
    private void copyToStatistics() {
        if (statistics == null) {
            return;
        }

        statistics.event = event;
        statistics.mode = mode;
        statistics.cid = cid;
        statistics.session = session;
        statistics.timeOfSession = timeOfSession;
        statistics.timeOfVideo = timeOfVideo;
        statistics.error = error;
        statistics.timeOfEvent = timeOfEvent;
        statistics.seekTo = seekTo;

        statistics.host = host;
        statistics.httpCode = httpCode;
        statistics.httpOffset = httpOffset;
        statistics.ip = ip;
        statistics.networkType = networkType;
        statistics.url = url;

        statistics.duration = duration;
        statistics.bitrate = bitrate;
        statistics.fps = fps;
        statistics.width = width;
        statistics.height = height;

        statistics.vcodec = vcodec;
        statistics.vcodecDecoder = vcodecDecoder;
        statistics.acodec = acodec;

        statistics.seekDiff = seekDiff;

        statistics.extraFlag = extraFlag;
        statistics.extraString = extraString;
        statistics.extraCount = extraCount;

        statistics.contentLength = contentLength;
        statistics.fileSize = fileSize;

        statistics.seekFlag = seekFlag;
        statistics.retryParse = retryParse;
        statistics.firstHttpFail = firstHttpFail;

        statistics.vdecFps = vdecFps;
        statistics.vrenderFps = vrenderFps;
        statistics.dropFrameRate = dropFrameRate;

        statistics.tcpSpeed = tcpSpeed;
        statistics.enterMode = enterMode;
        statistics.hwDecodeErrorCode = hwDecodeErrorCode;

        statistics.playbackSpeed = playbackSpeed;

        statistics.networkSignal = networkSignal;
        statistics.httpFlag = httpFlag;
        statistics.httpResult = httpResult;
        statistics.firstRenderType = firstRenderType;

        statistics.extraTime = extraTime;
        statistics.playerType = playerType;
        statistics.bufferingWaterTest = bufferingWaterTest;

        statistics.cacheDeficitBytes = cacheDeficitBytes;
        statistics.cacheCheckCount = cacheCheckCount;
        statistics.cacheDeficitCount = cacheDeficitCount;
        statistics.cacheCurBitrate = cacheCurBitrate;
        statistics.cacheNetRetry = cacheNetRetry;
        statistics.unusedTimeB = "0";
        statistics.mediaType = String.valueOf(mediaType);
        statistics.curVideoId = String.valueOf(curVideoId);

        statistics.bufferLevel = bufferLevel;
        statistics.bufferCount = bufferCount;
        statistics.bufferSize = bufferSize;
        statistics.bufferingVideoCachedDuration = bufferingVideoCachedDuration;
        statistics.bufferingAudioCachedDuration = bufferingAudioCachedDuration;
        statistics.bufferingVideoCachedBytes = bufferingVideoCachedBytes;
        statistics.bufferingAudioCachedBytes = bufferingAudioCachedBytes;
        statistics.bufferingVideoCachedPackets = bufferingVideoCachedPackets;
        statistics.bufferingAudioCachedPackets = bufferingAudioCachedPackets;
        statistics.firstHttpOpenTime = firstHttpOpenTime;
        statistics.firstHttpSeekTime = firstHttpSeekTime;

        statistics.maxBufCacheTime = maxBufCacheTime;

        statistics.videoPkgDuration = videoPkgDuration;
        statistics.videoDecodePkgDuration = videoDecodePkgDuration;

        statistics.cpuName = cpuName;
    }

    /**
     * Device identifier from the environment prefs; it forms the per-device part of the session
     * hash.
     */
    private String getSessionId() {
        return EnvironmentPrefs.getInstance().getBuvid();
    }

    /**
     * Caches the cid: the params are read only while cid is 0, so later calls return the stored
     * value even if the params change. onPrepare clears it to force a fresh read.
     */
    private long getCid(PlayerParams params) {
        if (cid == 0) {
            cid = params.videoParams.getResolveParams().mCid;
        }
        return cid;
    }

    private boolean isAutoPlay(PlayerParams params) {
        return ParamsAccessor.create(params)
                .getParam("is_auto_play", false);
    }

    private boolean isAutoLandscape(PlayerParams params) {
        return ParamsAccessor.create(params)
                .getParam("is_auto_landscape", false);
    }

    private float getPlaybackSpeed(PlayerParams params) {
        return ParamsAccessor.create(params)
                .getParam("bundle_key_playback_speed", 1.0f);
    }

    /**
     * Returns a text signal level, "0" when nothing is known. On Wi-Fi the RSSI is mapped by
     * WifiManager.calculateSignalLevel onto 0 to 9. Otherwise the NetworkMonitor type gives 3, 6
     * or 9 for the listed codes, and any other code stays 0.
     */
    private String getNetworkSignal() {
        String networkSignal = "0";
        Application application = BiliContext.getApplication();
        if (application != null) {
            Context context = application.getApplicationContext();
            NetworkInfo info = NetworkUtils2.getActiveNetworkInfo(context);
            if (info != null) {
                if (NetworkUtils2.isWifi(info)) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo wifiInfo = null;
                        // A NullPointerException from getConnectionInfo is logged and leaves the
                        // level at "0".
                        try {
                            wifiInfo = wifiManager.getConnectionInfo();
                        } catch (NullPointerException e) {
                            BLog.e("IjkTracker","getConnectionInfo",e);
                        }
                        if (wifiInfo != null) {
                            networkSignal = String.valueOf(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 10));
                        }
                    }
                } else {
                    int networkType = NetworkMonitor.getInstance().getNetworkType();
                    switch (networkType) {
                        case 2:
                        case 22:
                            networkSignal = "3";
                            break;
                        case 32:
                            networkSignal = "6";
                            break;
                        case 42:
                            networkSignal = "9";
                            break;
                    }
                }
            }
        }
        return networkSignal;
    }


    /**
     * Multi-line dump used by the handlers' debug logs. It includes the timing bookkeeping but
     * only part of the reported columns.
     */
    @Override
    public String toString() {
        return "IjkPlayerTracker" +
                "============================================================================" + "\n" +
                "mEvent =                " + event + "\n" +
                "mMode =                 " + mode + "\n" +
                "mCid =                  " + cid + "\n" +
                "mSession =              " + session + "\n" +
                "mTimeOfSession =        " + timeOfSession + "\n" +
                "mTimeOfVideo =          " + timeOfVideo + "\n" +
                "mError =                " + error + "\n" +
                "mTimeOfEvent =          " + timeOfEvent + "\n" +
                "mSeekTo =               " + seekTo + "\n" +
                "mHost =                 " + host + "\n" +
                "mHttpCode =             " + httpCode + "\n" +
                "mHttpOffset =           " + httpOffset + "\n" +
                "mIp =                   " + ip + "\n" +
                "mUrl =                  " + url + "\n" +
                "mDuration =             " + duration + "\n" +
                "mBitrate =              " + bitrate + "\n" +
                "mFps =                  " + fps + "\n" +
                "mWidth =                " + width + "\n" +
                "mHeight =               " + height + "\n" +
                "mVcodec =               " + vcodec + "\n" +
                "mVcodeDecoder =         " + vcodecDecoder + "\n" +
                "mAcodec =               " + acodec + "\n" +
                "mSessionCreateTime =    " + sessionCreateTime + "\n" +
                "mWillPrepareTime =      " + willPrepareTime + "\n" +
                "mWillPrerollTime =      " + willPrerollTime + "\n" +
                "mWillSeekToTime =       " + willSeekToTime + "\n" +
                "mSeekToTargetTime =     " + seekToTargetTime + "\n" +
                "mWillShutDownTime =     " + willShutDownTime + "\n" +
                "mWillHttpOpenTime =     " + willHttpOpenTime + "\n" +
                "mWillHttpSeekTime =     " + willHttpSeekTime + "\n" +
                "mSeekDiff =             " + seekDiff + "\n" +
                "mExtraCount =           " + extraCount + "\n" +
                "mExtraString =          " + extraString + "\n" +
                "mContentLength =        " + contentLength + "\n" +
                "mFileSize =             " + fileSize + "\n" +
                "mSeekFlag =             " + seekFlag + "\n" +
                "mRetryParse =           " + retryParse + "\n" +
                "mFirstHttpFail =        " + firstHttpFail + "\n" +
                "mVdecFps =              " + vdecFps + "\n" +
                "mVrenderFps =           " + vrenderFps + "\n" +
                "mDropFrameRate =        " + dropFrameRate + "\n" +
                "mTcpSpeed =             " + tcpSpeed + "\n" +
                "mCpuName =              " + cpuName + "\n" +
                "===========================================================================================\n\n\n";
    }

}
