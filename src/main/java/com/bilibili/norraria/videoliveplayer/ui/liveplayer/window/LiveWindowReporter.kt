/*
 * Reports playback telemetry for a live-room player worker. It forwards open, prepare, decode,
 * render, buffering and shutdown milestones from the player core to an IjkPlayerTracker. It sends
 * a heartbeat report every 15 seconds of playback, plus first-video-frame, first-audio-frame and
 * one danmaku-failure action report through EventReporter. start() registers the instance on
 * playerCore and subscribes to event-bus events: play/pause toggles drive the heartbeat timer,
 * while native commands and info callbacks feed the tracker and cache the play URL and resolved
 * IP. Room identifiers and the guid are read lazily from playerParams by isParamsMissing() right
 * before each report, and a report is skipped while they are absent.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.window

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import app.player.EventDispatcher
import app.player.FreeDataUtils
import app.player.HandlerFactory
import app.player.IjkPlayerTracker
import app.player.PlayerRouting
import app.player.PlayerEventHandler
import app.player.TrackerEntity
import com.bilibili.api.BiliConfig
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.playercore.videoview.IVideoView
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.ActionReportTask
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveHeartBeatTask
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BasePlayerWorker
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer

class LiveWindowReporter() : BasePlayerWorker(), IVideoView.EventListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    // flags
    private var playing = false
    /**
     * Set after the first danmaku failure report is sent and never cleared, so each instance sends
     * at most one such report.
     */
    private var danmakuFailReported = false
    /**
     * True when heartBeatTask ran while paused, so the next beat must be scheduled on resume by
     * scheduleFirstBeat; onPrepared and scheduleFirstBeat clear it.
     */
    private var startPending = false

    /**
     * Zero means the params are not loaded yet; isParamsMissing and loadPlayerParams both test
     * this value.
     */
    private var roomId = 0L
    private var authorId = 0L
    private var authorLevel = 0
    private var playerType = 0
    private var pkId = 0

    /**
     * Only its emptiness is read: at ShutDownPrepare an empty guid gives deltaSeconds 0 and a set
     * one gives 15, and it is then replaced by switchGuid.
     */
    private var guid: String? = null
    private var switchGuid: String? = null                       ///< 引用页持久guid，供发送心跳包上报
    private var playUrl: String? = null
    private var deviceId: String? = null
    private var reportExtra: String? = null                 ///< 上报包的extra字段

    /**
     * Null until the ip-resolved native command arrives; passed to every later tracker call.
     */
    private var ip: String? = null

    private var jumpFrom = 0
    private var subAreaId = 0L
    private var parentAreaId = 0L
    private var tracker: IjkPlayerTracker? = null

    /**
     * Time of the last resume, or after a sent beat the time the next beat is due (beat time plus
     * 15000 ms).
     */
    private var playTime = 0L
    private var pauseTime = 0L
    /**
     * Milliseconds of the 15 s beat interval still owed when playback paused; 0 right after a
     * beat.
     */
    private var remainingMs = 0L
    /**
     * Set at ShutDownPrepare; both first-frame costs are measured from it.
     */
    private var startTime = 0L
    private var heartBeatHandler: Handler? = HandlerFactory.getHandler(2)
    /**
     * Seconds value sent with each heartbeat; it grows by 15 per sent beat, e.g. 0, 15, 30 for
     * three beats starting from zero, and PlayerEventSDtop resets it to 0.
     */
    private var deltaSeconds = 0


    private val heartBeatTask = object : Runnable {
        override fun run() {
            // While playing, a beat is sent and the task reposts itself after 15000 ms, forming
            // the periodic chain that postHeartBeat cancels and restarts.
            if (playing) {
                getEventBus()
                heartBeatHandler?.postDelayed(this, 15000)
            } else {
                startPending = true
                // Example: a beat at 100000 sets playTime to 115000, and a pause at 110000 gives
                // remainingMs 5000. Resume at 200000 and pause again at 203000: the else branch
                // gives 5000 - 3000 = 2000.
                remainingMs = if (remainingMs == 0L) {
                    playTime - pauseTime
                } else {
                    remainingMs - (pauseTime - playTime)
                }
            }
        }
    }

    /**
     * The tracker is built in the constructor from the application context, so it exists before
     * start() registers any listener.
     */
    init {
        initTracker(BiliContext.getApplication()!!)
    }

    private fun initTracker(context: Context) {
        if (tracker == null) {
            tracker = IjkPlayerTracker(context, TrackerCallback())
        }
    }

    /**
     * If playerCore is null no player listener is registered, but the event-bus subscription below
     * still happens.
     */
    override fun start() {
        playerCore?.addOnPreparedListener(this)
        playerCore?.addOnInfoListener(this)
        playerCore?.addEventListener(this)
        playerCore?.addLifecycleCallbacks(this)
        subscribeEvents(
                EventDispatcher.EventListener { event, args ->
                    if (event != null) {
                        when (event) {
                            BasePlayerEventPlayPauseToggle -> {
                                // The toggle is ignored unless its first argument is a Boolean,
                                // taken as the new playing state.
                                if (args?.isNotEmpty() == true && args[0] is Boolean) {
                                    playing = args[0] as Boolean
                                    playing.apply {
                                        if (this) {
                                            // On resume the beat owed from before the pause is
                                            // posted after remainingMs, but only if a paused run
                                            // set startPending; playTime then marks the resume so
                                            // the next pause can subtract the time played.
                                            scheduleFirstBeat(remainingMs)
                                            playTime = SystemClock.elapsedRealtime()
                                        } else {
                                            pauseTime = SystemClock.elapsedRealtime()
                                            // On pause the pending beat is cancelled and the task
                                            // runs at once; since playing is already false it
                                            // takes its paused branch and stores remainingMs.
                                            postHeartBeat(0)
                                        }
                                    }
                                }
                            }
                            BasePlayerEventDanmkuConnectionFailed -> {
                                args?.let {
                                    if (it.isNotEmpty() && it[0] is Int) {
                                        // The error code must be an Int; a second argument is
                                        // passed as the description only when it is a String,
                                        // otherwise null.
                                        reportDanmakuFailure(it[0] as Int, if (it.size > 1 && it[1] is String) it[1] as String else null)
                                    }
                                }
                            }
                            // Subscribed but no action is taken, the same as for
                            // BasePlayerEventOnWillPlay.
                            BasePlayerEventPlaybackStoped -> {
                            }
                            BasePlayerEventOnWillPlay -> {
                            }
                            else -> {
                            }
                        }
                    }
                }, BasePlayerEventPlayPauseToggle, BasePlayerEventPlaybackStoped, BasePlayerEventDanmkuConnectionFailed, BasePlayerEventOnWillPlay
        )
    }

    override fun stop() {
    }

    override fun onPrepared(p0: IMediaPlayer?) {
        // Clearing startPending drops a resume beat owed from before; with the heartbeat trigger
        // config on, a beat is posted at once, and if not yet playing that run takes the paused
        // branch, so the first beat follows the play toggle.
        startPending = false
        tracker?.onPrepared(playerCore?.getContextConfig(), p0, ip, SystemClock.elapsedRealtime())
        if (PlayerRouting.PlayerConfig.isHeartbeatTriggerEnabled()) {
            postHeartBeat(0)
        }
        // Overrides the deltaSeconds chosen at ShutDownPrepare with the value from the deltas
        // param, or 0 when the param is absent.
        deltaSeconds = ParamsAccessor.create(playerParams)
                .getParam(BUNDLE_KEY_LIVE_ROOM_SWITCH_TO_WINDOW_DELTAS, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        tracker?.detachListener()
        // Pending beats are removed before the handler is dropped. Later posts through heartBeatHandler?
        // then do nothing.
        heartBeatHandler?.removeCallbacks(heartBeatTask)
        heartBeatHandler = null
    }

    /**
     * Handles three native command codes, reading each Bundle inside try so a failed read is only
     * logged; the result is always false.
     */
    override fun onCommand(what: Int, args: Bundle): Boolean {
        val ts = args.getLong("timestamp", 0)
        var errCode = 0
        var httpCode: Int
        var url: String?
        var bytes: Long
        when (what) {
            PlayerEventIOpenUrl -> {
                try {
                    // Cached for the heartbeat and first-frame reports as well as passed to the
                    // tracker.
                    playUrl = args.getString("url", null)
                    tracker?.onHttpOpening(playerCore?.getContextConfig(), 0L, playUrl, ts, 0)
                } catch (e: Exception) {
                    BLog.d(TAG, "get play url failed!")
                }
            }
            PlayerEventIOpenProtocolSpecificStreamInfoComplete -> {
                try {
                    // errCode stays 0 when the bundle has no error entry.
                    errCode = args.getInt("error", errCode)
                    httpCode = args.getInt("http_code", 0)
                    url = args.getString("url", null)
                    bytes = args.getLong("file_size", 0)
                    tracker?.onHttpOpened(playerCore?.getContextConfig(), 0L, url, httpCode, ip, bytes, errCode, ts)
                } catch (e1: Exception) {
                    BLog.d(TAG, "get error code failed!")
                }
            }
            PlayerEventCustomIpResolved -> {
                try {
                    ip = args.getString("ip", null)
                } catch (e1: Exception) {
                    BLog.d(TAG, "get ip failed!")
                }
            }
        }

        return false
    }

    /**
     * Maps each media-info code to a tracker milestone stamped with the bundle's timestamp, 0 when
     * the bundle is null; always returns false.
     */
    override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int, bundle: Bundle?): Boolean {
        val ts = bundle?.getLong("timestamp") ?: 0
        when (what) {
            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                tracker?.onFirstVideoRendered(playerCore?.getContextConfig(), mp, ip, ts)
                // Only the video and audio first-frame milestones also send an EventReporter
                // report.
                reportVideoFirstFrame()
            }
            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                // A buffering start whose extra is -1 is not passed to the tracker.
                if (extra != -1) {
                    tracker?.onBuffering(playerCore?.getContextConfig(), mp, ip, extra, ts)
                }
            }
            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                tracker?.onPreroll(playerCore?.getContextConfig(), mp, ip, extra, ts)
            }
            IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START -> {
                tracker?.onFirstAudioRendered(playerCore?.getContextConfig(), mp, ip, ts)
                reportAudioFirstFrame()
            }
            IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START -> {
                tracker?.onFirstAudioDecoded(playerCore?.getContextConfig(), mp, ip, ts)
            }
            IMediaPlayer.MEDIA_INFO_VIDEO_DECODED_START -> {
                tracker?.onFirstVideoDecoded(playerCore?.getContextConfig(), mp, ip, ts)
            }
            IMediaPlayer.MEDIA_INFO_OPEN_INPUT -> {
                tracker?.onInputOpened(playerCore?.getContextConfig(), mp, ip, ts)
            }
            IMediaPlayer.MEDIA_INFO_FIND_STREAM_INFO -> {
                tracker?.onStreamInfoFound(playerCore?.getContextConfig(), mp, ip, ts)
            }
            IMediaPlayer.MEDIA_INFO_COMPONENT_OPEN -> {
                tracker?.onComponentOpened(playerCore?.getContextConfig(), mp, ip, ts)
            }
        }
        return false
    }

    override fun onPlayerEvent(what: Int, vararg objs: Any?) {
        // Guards the casts below: the shutdown events act only when the first vararg is an
        // IMediaPlayer.
        val isMediaPlayerEvent: (Array<out Any?>?) -> Boolean = {
            it != null && it.isNotEmpty() && it[0] is IMediaPlayer
        }
        when (what) {
            PlayerEventSDtop -> {
                // Stops heartbeats by clearing playing and deltaSeconds and cancelling the pending
                // beat; remainingMs and startPending keep their values.
                deltaSeconds = 0
                playing = false
                heartBeatHandler?.removeCallbacks(heartBeatTask)
            }
            PlayerEventShutDownCompleted -> {
                if (isMediaPlayerEvent(objs)) {
                    tracker?.onShutDown(playerCore?.getContextConfig(), objs[0] as IMediaPlayer, ip, SystemClock.elapsedRealtime())
                }
            }
            PlayerEventShutDownWillStart -> {
                if (isMediaPlayerEvent(objs)) {

                    tracker?.onWillShutDown(playerCore?.getContextConfig(), objs[0] as IMediaPlayer, ip, SystemClock.elapsedRealtime())
                }
            }
            PlayerEventShutDownPrepare -> {
                if (isMediaPlayerEvent(objs)) {
                    startTime = SystemClock.elapsedRealtime()
                    // guid still holds the previous value here, so this gives 0 on the first
                    // prepare and 15 afterwards, before guid is replaced below.
                    deltaSeconds = if (TextUtils.isEmpty(guid)) 0 else 15
                    tracker?.onPrepare(playerCore?.getContextConfig(), objs[0] as IMediaPlayer, SystemClock.elapsedRealtime())
                    val guid2 = ParamsAccessor.create(playerParams)
                            .getParam<String?>(BUNDLE_KEY_LIVE_ROOM_SWITCH_TO_WINDOW_GUID, null)
                    // A non-empty guid from params wins, otherwise the tracker's session is used;
                    // the result becomes guid and is published on the event bus.
                    switchGuid = guid2.takeIf { !TextUtils.isEmpty(it) } ?: tracker?.session
                    guid = switchGuid
                    postEvent(LivePlayerEventOnGuidGenerated, switchGuid)
                }
            }
        }
    }

    /**
     * 若开始时未进行过猝发心跳包，则在此处补上
     */
    private fun scheduleFirstBeat(delayMs: Long) {
        // Does nothing unless a paused run of heartBeatTask set startPending, so repeated play
        // toggles do not post extra beats.
        if (startPending) {
            startPending = false
            if (PlayerRouting.PlayerConfig.isHeartbeatTriggerEnabled()) {
                postHeartBeat(delayMs)
            }
        }
    }

    /**
     * 每次发送心跳包前，先把定时带移除，再重置定时带
     */
    private fun postHeartBeat(delayMs: Long) {
        // Removing first keeps at most one pending heartBeatTask on the handler, so the 15 s chain
        // is never doubled.
        heartBeatHandler?.removeCallbacks(heartBeatTask)
        heartBeatHandler?.postDelayed(heartBeatTask, delayMs)
    }

    private fun getEventBus() {
        // When isParamsMissing is true nothing is sent and deltaSeconds, playTime and remainingMs
        // stay unchanged.
        if (!isParamsMissing()) {
            BLog.d(TAG, "report a beat, delta_s = $deltaSeconds")
            val task = LiveHeartBeatTask.HeartBeatBuilder()
                    .setUserId(roomId)
                    .setRoomId(authorId)
                    .setPlatform(authorLevel)
                    .setTimestamp(subAreaId)
                    .setSequence(parentAreaId)
                    .setStatus(jumpFrom)
                    .setDeviceId(switchGuid)
                    .setNetworkType(playerType)
                    .setAppVersion(playUrl)
                    .setSdkVersion(deltaSeconds)
                    .setLiveTime(System.currentTimeMillis())
                    .setExtra1("")
                    .setExtra2("")
                    .setExtra3(reportExtra)
                    .setMsg(LiveHeartBeatTask.Msg()
                            .screenStatus(4)
                            .pkId(pkId))
                    .build()
            EventReporter.report(task)
            // After a sent beat deltaSeconds advances one interval, playTime becomes the due time
            // of the next beat and remainingMs is cleared; the paused branch of heartBeatTask
            // computes from these values.
            deltaSeconds += 15
            playTime = SystemClock.elapsedRealtime() + 15000
            remainingMs = 0
        }
    }

    private fun reportVideoFirstFrame() {
        if (!isParamsMissing()) {
            // Milliseconds from the ShutDownPrepare startTime to this callback, e.g. a startTime
            // of 1000 and a callback at 1850 give 850.
            val costTime = SystemClock.elapsedRealtime() - startTime
            BLog.d(TAG, "video first frame cost $costTime")
            val task = ActionReportTask.Builder()
                    .setPageId(VIDEO_SUCC)
                    .setRefPage("305")
                    .setUserId(roomId)
                    .setClientType(playerType)
                    .setActionName(playUrl)
                    .setItemId(deviceId)
                    .setItemType(switchGuid)
                    .setPosition(jumpFrom)
                    .setTimestamp(costTime)
                    .build()
            EventReporter.report(task)
        }
    }

    private fun reportAudioFirstFrame() {
        if (!isParamsMissing()) {
            val costTime = SystemClock.elapsedRealtime() - startTime
            BLog.d(TAG, "audio first frame cost $costTime")
            // Same fields and cost computation as the video report, with its own page id and ref
            // page.
            val task = ActionReportTask.Builder()
                    .setPageId(AUDIO_SUCC)
                    .setRefPage("306")
                    .setUserId(roomId)
                    .setClientType(playerType)
                    .setActionName(playUrl)
                    .setItemId(deviceId)
                    .setItemType(switchGuid)
                    .setPosition(jumpFrom)
                    .setTimestamp(costTime)
                    .build()
            EventReporter.report(task)
        }
    }

    /**
     *  只上报一次，
     *  describe字段 上报String值
     */

    private fun reportDanmakuFailure(errCode: Int, describe: String?) {
        // The flag is set only after a report is sent, so a failure seen while params are missing
        // does not use up the single report.
        if (!isParamsMissing() && !danmakuFailReported) {
            BLog.d(TAG, "report danmaku resolve failed ${SystemClock.elapsedRealtime()}")
            val task = ActionReportTask.Builder()
                    .setPageId(LIVE_DANMAKU_LOAD_FAIL)
                    .setRefPage("303")
                    .setUserId(roomId)
                    .setClientType(playerType)
                    .setItemId(deviceId)
                    .setPosition(jumpFrom)
                    .setCount(errCode)
                    .setExtra2(describe)
                    .build()
            EventReporter.report(task)
            danmakuFailReported = true
        }
    }

    private fun loadPlayerParams() {
        // Runs only while roomId is 0; once a room id is loaded the params are not read again, so
        // a guid that is still empty then keeps isParamsMissing true.
        if (roomId == 0L) {
            try {
                val bundle = ParamsAccessor.create(playerParams)
                subAreaId = bundle.getParam(BUNDLE_KEY_LIVE_SUB_AREA_ID, 0L)
                parentAreaId = bundle.getParam(BUNDLE_KEY_LIVE_PARENT_AREA_ID, 0L)
                jumpFrom = bundle.getParam(BUNDLE_KEY_LIVE_JUMP_FROM, 0)
                authorId = bundle.getParam(BUNDLE_KEY_LIVE_AUTHOR_ID, 0L)
                authorLevel = bundle.getParam(BUNDLE_KEY_LIVE_AUTHOR_LEVEL, 0)
                playerType = 2
                roomId = bundle.getParam(BUNDLE_KEY_LIVE_ROOM_ID, 0L)
                pkId = bundle.getParam(BUNDLE_KEY_LIVE_PK_ID, 0)
                // Reads the same guid key as ShutDownPrepare and publishes it again, so the guid
                // event can also fire from here.
                switchGuid = bundle.getParam<String?>(BUNDLE_KEY_LIVE_ROOM_SWITCH_TO_WINDOW_GUID, null)
                postEvent(LivePlayerEventOnGuidGenerated, switchGuid)
                deviceId = BiliConfig.getChannel()
            } catch (e: Exception) {
                BLog.d(TAG, "caught exception")
            }
        }
    }

    /**
     * True when the room id or guid is still missing after at most one load attempt.
     */
    private fun isParamsMissing(): Boolean {
        var missing = false
        if (roomId == 0L || TextUtils.isEmpty(switchGuid)) {
            loadPlayerParams()
            missing = (roomId == 0L || TextUtils.isEmpty(switchGuid))
        }
        return missing
    }

    /**
     * handle returns true only when a free-data network is active and
     * FreeDataUtils.shouldUseFreeData agrees for these params and timestamp; setListener ignores
     * its entity.
     */
    private class TrackerCallback : PlayerEventHandler {
        override fun setListener(trackerEntity: TrackerEntity) {
        }

        override fun handle(context: Context, params: PlayerParams, ts: Long): Boolean {
            return FreeDataUtils.isFreeDataNetworkActive(context) && FreeDataUtils.shouldUseFreeData(context, params, ts)
        }
    }

    companion object {
        private const val TAG = "live_report_debug"

        /**
         * Event names are matched as strings on the event bus; the numeric codes below are
         * compared with the what values of onCommand and onPlayerEvent.
         */
        private const val BasePlayerEventPlayPauseToggle = "BasePlayerEventPlayPauseToggle"
        private const val BasePlayerEventPlaybackStoped = "BasePlayerEventPlaybackStoped"
        private const val BasePlayerEventDanmkuConnectionFailed = "BasePlayerEventDanmkuConnectionFailed"
        private const val BasePlayerEventOnWillPlay = "BasePlayerEventOnWillPlay"
        private const val LivePlayerEventOnGuidGenerated = "LivePlayerEventOnGuidGenerated"

        // native invoke events
        private const val PlayerEventIOpenUrl = 1
        private const val PlayerEventIOpenProtocolSpecificStreamInfoComplete = 2
        private const val PlayerEventCustomIpResolved = 131074

        // player events
        private const val PlayerEventSDtop = 65568
        private const val PlayerEventShutDownPrepare = 65569
        private const val PlayerEventShutDownCompleted = 65570
        private const val PlayerEventShutDownWillStart = 65571

        private const val VIDEO_SUCC = "live_video_succ"
        private const val AUDIO_SUCC = "live_audio_succ"
        private const val LIVE_DANMAKU_LOAD_FAIL = "live_danmaku_load_fail"

        /**
         * Keys read from playerParams through ParamsAccessor, each with a default of 0 or null
         * when absent.
         */
        private const val BUNDLE_KEY_LIVE_ROOM_SWITCH_TO_WINDOW_DELTAS = "bundle_key_player_params_live_room_switch_to_window_deltas"
        private const val BUNDLE_KEY_LIVE_ROOM_SWITCH_TO_WINDOW_GUID = "bundle_key_player_params_live_room_switch_to_window_guid"
        private const val BUNDLE_KEY_LIVE_SUB_AREA_ID = "bundle_key_player_params_live_sub_area_id"
        private const val BUNDLE_KEY_LIVE_PARENT_AREA_ID = "bundle_key_player_params_live_parent_area_id"
        private const val BUNDLE_KEY_LIVE_JUMP_FROM = "bundle_key_player_params_live_jump_from"
        private const val BUNDLE_KEY_LIVE_AUTHOR_ID = "bundle_key_player_params_live_author_id"
        private const val BUNDLE_KEY_LIVE_AUTHOR_LEVEL = "bundle_key_player_params_live_author_level"
        private const val BUNDLE_KEY_LIVE_ROOM_ID = "bundle_key_player_params_live_room_id"
        private const val BUNDLE_KEY_LIVE_PK_ID = "bundle_key_player_params_live_room_pk_id"
    }

}
