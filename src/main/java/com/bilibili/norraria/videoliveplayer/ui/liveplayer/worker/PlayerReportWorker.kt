/*
 * Collects live-playback telemetry for one player and sends it to the tracker, the session tracker
 * and the event reporters. It listens to the player core for prepare, info, event and completion
 * callbacks, and to the dispatcher for pause, background-play and room-data events. Native
 * milestones (info codes and commands) are forwarded to an IjkPlayerTracker together with the last
 * known IP and the native timestamp. First-frame reports and a self-rescheduling 15 s heartbeat
 * run only after the room fields have been read lazily from the player params and a window GUID
 * exists. start() must run first, because it creates the tracker and the heartbeat runnable that
 * every scheduling path uses.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import app.player.ClockSync
import app.player.SessionTrackerManager
import app.player.EventDispatcher
import app.player.IjkPlayerTracker
import app.player.LiveFirstFrameTracker
import app.player.FreeDataUtils
import app.player.PlayerEventHandler
import app.player.PlayerRouting
import app.player.PlayerStatsHelper
import app.player.TrackerEntity
import com.bilibili.api.BiliConfig
import com.bilibili.norraria.blps.core.business.AbTestSwitch
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.playercore.videoview.IVideoView
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.LiveReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.ActionReportTask
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveHeartBeatTask
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.io.Serializable

class PlayerReportWorker : BasePlayerWorker(), IVideoView.EventListener, IMediaPlayer.OnCompletionListener,
    IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    /* 数据上报初始化参数 */
    private var playState: Int = 0
    /**
     * Set from the toggle event's first argument. The heartbeat runnable reports and re-posts
     * itself only while this is true; otherwise it stops and records the time left in the current
     * interval.
     */
    private var paused: Boolean = false
    /**
     * One-shot gate for resumeHeartBeatDelayed. It is armed when the runnable stops or playback
     * completes, and cleared on prepare or when a resume is scheduled.
     */
    private var needResume: Boolean = false
    /**
     * Set to elapsedRealtime when the toggle delivers true, then advanced by HEART_BEAT_DELAY
     * after each beat, so it tracks when the next beat is due.
     */
    private var heartBeatDuration: Long = 0
    /**
     * elapsedRealtime at which the toggle delivered false. The runnable compares it with
     * heartBeatDuration.
     */
    private var pauseStartTime: Long = 0
    /**
     * Delay used for the next resume. Example: a beat leaves heartBeatDuration at 115000, and the
     * toggle turns false at 108000; the runnable then stores 115000 - 108000 = 7000, the time left
     * in the interval. This is reset to 0 after every beat.
     */
    private var accumulatedPauseTime: Long = 0
    /**
     * elapsedRealtime taken when the player prepares. Both first-frame intervals are measured from
     * it.
     */
    private var firstFrameStartTime: Long = 0
    /**
     * Client type written to every report. It is playerType normally and sourceType during
     * background play, and each params load resets it to playerType.
     */
    private var reportPlayerType: Int = 0

    private var playerType: Int = 0
    private var sourceType: Int = 0
    private var roomId: Long = 0
    private var subAreaId: Long = 0
    private var parentAreaId: Long = 0
    private var authorLevel: Int = 0
    private var jumpFrom: Int = 0
    private var authorId: Long = 0
    private var roomUpSession: String? = ""
    private var homeCardClickId: String? = ""
    private var homeCardSessionId: String? = ""
    private var dataBehaviorId: String? = ""
    private var dataSourceId: String? = ""
    /**
     * Last URL from command 1. It is sent as the action name in first-frame reports and in the
     * heartbeat.
     */
    private var url: String? = ""
    private var deviceId: String? = ""
    /**
     * Tracker session captured on prepare. Reports are skipped while it is empty.
     */
    private var windowGuid: String? = ""
    /**
     * Copy of windowGuid. Once it is non-empty, a later prepare starts playState at 15 instead of
     * 0.
     */
    private var guid: String? = null
    /**
     * Cached lazily by getUpSessionKey. It is re-read while it is still empty.
     */
    private var upSessionKey: String? = null
    /**
     * Set by command 131074 and passed to every tracker callback that takes an IP.
     */
    private var ip: String? = ""

    private var pkId: Int = 0

    /**
     * Created once by initHeartBeat when a context is available. While it is null, every tracker
     * call below is skipped by the safe calls.
     */
    private var tracker: IjkPlayerTracker? = null

    /**
     * Created by initHeartBeat and set to null by cancelHeartBeat. While it is null, scheduling
     * does nothing.
     */
    private var heartBeatRunnable: Runnable? = null

    /**
     * Registers this worker on the player core and subscribes to the three dispatcher events.
     */
    override fun start() {
        // Must come before any listener can fire, since the prepare and toggle paths schedule
        // heartBeatRunnable.
        initHeartBeat()
        playerCore?.addOnPreparedListener(this)
        playerCore?.addOnInfoListener(this)
        playerCore?.addEventListener(this)
        playerCore?.addOnCompletionListener(this)
        playerCore?.addLifecycleCallbacks(this)

        subscribeEvents(
            EventDispatcher.EventListener { name: String?, args: Array<out Any?> ->
                when (name) {
                    "BasePlayerEventPlayPauseToggle" -> {
                        // 若为点播则不上报打点信息
                        if (!isVUploadSource) {
                            // Throws if the first argument is missing or not a Boolean.
                            val isPaused = args[0] as Boolean
                            paused = isPaused
                            // True resumes with the remaining delay before stamping
                            // heartBeatDuration. False stamps pauseStartTime and runs the runnable
                            // at once, so that it records the time left.
                            if (isPaused) {
                                resumeHeartBeatDelayed(accumulatedPauseTime)
                                heartBeatDuration = SystemClock.elapsedRealtime()
                            } else {
                                pauseStartTime = SystemClock.elapsedRealtime()
                                scheduleHeartBeatDelayed(0)
                            }
                        }
                    }

                    "BasePlayerEventIsBackgroundPlay" -> {
                        val isBackgroundPlay = args[0] as Boolean
                        // sourceType is fixed at 3 once params are loaded, so background play
                        // reports 3.
                        reportPlayerType = if (isBackgroundPlay) {
                            sourceType
                        } else {
                            playerType
                        }
                    }

                    "LivePlayerEventLiveRoomDataUpdate" -> {
                        // Re-reads every room field unconditionally, unlike the guarded
                        // loadParams.
                        reloadParamsSafe()
                    }
                }
            },
            "BasePlayerEventPlayPauseToggle",
            "BasePlayerEventIsBackgroundPlay",
            "LivePlayerEventLiveRoomDataUpdate"
        )
    }

    /**
     * Detaches the tracker and drops the heartbeat so no posted beat runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        tracker?.detachListener()
        cancelHeartBeat()
    }

    override fun stop() {
    }

    /**
     * Arms needResume and drops the runnable. Later schedules stay no-ops until start() calls
     * initHeartBeat again.
     */
    override fun onCompletion(mp: IMediaPlayer?) {
        paused = false
        needResume = true
        cancelHeartBeat()
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        BLog.d(TAG, "onPrepared")
        // Does nothing when playerParams is null. The inner return exits onPrepared itself.
        playerParams?.apply {
            // 若为点播则不上报打点信息
            if (isVUploadSource) {
                return
            }
            // Only a fresh session starts the heartbeat. Once two beats have run, playState is 30
            // or more and this branch is skipped.
            if (playState == 0 || playState == 15) {
                needResume = false
                if (PlayerRouting.PlayerConfig.isHeartbeatTriggerEnabled()) {
                    scheduleHeartBeatDelayed(0)
                }
            }
        }
    }

    /**
     * The timestamp comes from the native bundle, or 0 when it is missing. Each numeric code
     * forwards to the tracker method named in its branch.
     */
    override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int, bundle: Bundle?): Boolean {
        val timestamp = bundle?.getLong("timestamp") ?: 0L
        when (what) {
            10006 -> {
                tracker?.onStreamInfoFound(playerCore?.getContextConfig(), mp, ip, timestamp)
            }

            10007 -> {
                tracker?.onComponentOpened(playerCore?.getContextConfig(), mp, ip, timestamp)
            }

            10005 -> {
                tracker?.onInputOpened(playerCore?.getContextConfig(), mp, ip, timestamp)
            }

            10003 -> {
                tracker?.onFirstAudioDecoded(playerCore?.getContextConfig(), mp, ip, timestamp)
            }

            10004 -> {
                tracker?.onFirstVideoDecoded(playerCore?.getContextConfig(), mp, ip, timestamp)
            }

            // The first video frame feeds the tracker and the session tracker, sends the
            // elapsed-time report and, behind the A/B switch, the first-frame stats.
            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                tracker?.onFirstVideoRendered(playerCore?.getContextConfig(), mp, ip, timestamp)
                SessionTrackerManager.getInstance().reportDidStartPlayer(getUpSessionKey(), timestamp)
                reportVideoFirstFrame()
                if (AbTestSwitch.instance.isUseNewFfFlow()) {
                    reportVideoStats(timestamp)
                }
            }

            10002 -> {
                tracker?.onFirstAudioRendered(playerCore?.getContextConfig(), mp, ip, timestamp)
                reportAudioFirstFrame()
            }

            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                // An extra of -1 is not forwarded as a preroll.
                if (extra != -1) {
                    tracker?.onPreroll(playerCore?.getContextConfig(), mp, ip, extra, timestamp)
                }
            }

            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                tracker?.onBuffering(playerCore?.getContextConfig(), mp, ip, extra, timestamp)
            }
        }

        // Returns false for every code, handled or not.
        return false
    }

    /**
     * The first argument is cast to a non-null IMediaPlayer, so a null or different first argument
     * throws. With no arguments, player is null.
     */
    override fun onPlayerEvent(event: Int, vararg args: Any?) {
        val player = if (args.isNotEmpty()) {
            args[0] as IMediaPlayer
        } else null

        when (event) {
            // Resets the counter and pause flag and drops the heartbeat runnable.
            65568 -> {
                playState = 0
                paused = false
                cancelHeartBeat()
            }

            // Starts a new session, initialises the native tracker through liveController, then
            // captures the tracker session as the window GUID.
            65569 -> {
                val session = newSession()
                val contextConfig = playerCore?.getContextConfig()
                liveController?.invoke(
                    "initIjkTracker",
                    session,
                    contextConfig?.let { PlayerStatsHelper.getPageCount(it) },
                    PlayerStatsHelper.getDeviceLevel(),
                    contextConfig?.let { PlayerStatsHelper.getCodecType(it) },
                    contextConfig?.let { PlayerStatsHelper.getDecoderName(it) },
                    0L,
                    contextConfig?.let { PlayerStatsHelper.getDuration(it.mParams) },
                    PlayerStatsHelper.getCpuName()
                )

                firstFrameStartTime = SystemClock.elapsedRealtime()
                try {
                    val isLiveRoomSocketStarted =
                        paramsBundle?.getParam("bundle_key_player_params_live_room_socket_start_live", false)
                            ?: false
                    // Starts at 15 when the room socket is already live or a GUID exists from an
                    // earlier prepare. Otherwise it starts at 0.
                    playState =
                        if (isLiveRoomSocketStarted || !TextUtils.isEmpty(guid)) 15 else 0
                    tracker?.onPrepare(playerCore?.getContextConfig(), player, firstFrameStartTime)
                    val session: String = tracker?.session ?: ""
                    SessionTrackerManager.getInstance()
                        .recordPlayerMeta(getUpSessionKey(), firstFrameStartTime, session)
                    // Stays null when there is no tracker, which keeps isReportSkipped true.
                    windowGuid = tracker?.session
                    guid = windowGuid
                    postEvent("LivePlayerEventOnGuidGenerated", windowGuid)
                    // Runs later through postAction, so the bundle and the 65569 event see the
                    // GUID only after this method returns.
                    postAction {
                        paramsBundle?.setSerializable(
                            "bundle_key_player_params_live_room_switch_to_window_guid",
                            windowGuid as Serializable?
                        )
                        sendEvent(65569, windowGuid)
                    }
                } catch (e: Exception) {
                    // Any failure resets the counter to 0, but GUID fields already assigned keep
                    // their new values.
                    BLog.e(TAG, "onExtraInfo >>> WILL_PLAYER_PREPARE : ${e.message}")
                    playState = 0
                }
            }

            65570 -> {
                tracker?.onWillShutDown(
                    playerCore?.getContextConfig(),
                    player,
                    ip,
                    SystemClock.elapsedRealtime()
                )
            }

            65571 -> {
                tracker?.onShutDown(playerCore?.getContextConfig(), player, ip, SystemClock.elapsedRealtime())
            }
        }
    }


    /**
     * Reads the native timestamp once and dispatches on the command code. Any exception is logged,
     * and false is returned in every case.
     */
    override fun onCommand(what: Int, bundle: Bundle?): Boolean {
        try {
            val timestamp = bundle?.getLong("timestamp", 0L) ?: 0L
            when (what) {
                1 -> {
                    // Stores the URL in the field so that later reports carry it.
                    url = bundle?.getString("url", null)
                    tracker?.onHttpOpening(playerCore?.getContextConfig(), 0L, url, timestamp, 0)
                    SessionTrackerManager.getInstance().reportWillParsePlayUrl(getUpSessionKey(), url, timestamp)
                    BLog.d(TAG, "will http open : url = $url")
                }

                131074 ->{
                    ip = bundle?.getString("ip", null)
                    BLog.d(TAG, "ctrl did tcp open : ip = $ip")
                }

                131075, 131077 ->{
                    // The retry count is -1 when it is absent. The segment index is reset and the
                    // URL filter is set before the tracker is told of the open.
                    val retryCount = bundle?.getInt("retry_counter", -1) ?: -1
                    val ctrlUrl = bundle?.getString("url", null)
                    tracker?.setSegmentIndex(0)
                    tracker?.setUrlFilter(ctrlUrl)
                    tracker?.onCtrlHttpOpen(playerCore?.getContextConfig(), 0L, ctrlUrl, retryCount, 0, timestamp, 0)
                    SessionTrackerManager.getInstance().reportCtrlWillParsePlayUrl(getUpSessionKey(), retryCount, ctrlUrl,
                        timestamp)
                    BLog.d(TAG, "ctrl will http open : url = $ctrlUrl\tretry count : $retryCount")
                }

                2 -> {
                    val error = bundle?.getInt("error", 0) ?: 0
                    val httpCode = bundle?.getInt("http_code", 0) ?: 0
                    // This local URL shadows the field, so a completed open does not change the
                    // URL used by reports.
                    val url = bundle?.getString("url", "") ?: ""
                    tracker?.onHttpOpened(playerCore?.getContextConfig(), 0L, url, httpCode, ip, 0L, error, timestamp)
                    SessionTrackerManager.getInstance().reportDidParsePlayUrl(getUpSessionKey(), httpCode, "", url, timestamp)
                    BLog.d(
                        TAG,
                        "did http open : url = $url" + "\thttp code = $httpCode" + "\terror code = $error"
                    )
                }


            }
        } catch (e: Exception) {
            BLog.e(TAG, "onNativeInvoke : ${e.message}")
        }
        return false
    }

    /**
     * The tracker is created only if it is absent and a context exists. The runnable is rebuilt on
     * every call, which replaces any cancelled one.
     */
    private fun initHeartBeat() {
        if (tracker == null) {
            tracker = context?.let { IjkPlayerTracker(it, TrackerFilter()) }
        }
        heartBeatRunnable = Runnable {
            // 若为点播则不上报打点信息
            if (isVUploadSource) {
                return@Runnable
            }

            // While paused is true, the runnable reports and re-posts itself every
            // HEART_BEAT_DELAY. Otherwise it stops and computes the remaining delay.
            if (paused) {
                reportHeartBeat()
                heartBeatRunnable?.let { postDelayedOnWorker(it, HEART_BEAT_DELAY) }
            } else {
                needResume = true
                if (accumulatedPauseTime == 0L) {
                    accumulatedPauseTime = heartBeatDuration - pauseStartTime
                } else {
                    // Subtracts the time played since the last resume. Example: 7000 remaining,
                    // resumed at 200000, stopped at 203000 gives 7000 - 3000 = 4000.
                    accumulatedPauseTime -= pauseStartTime - heartBeatDuration
                }
            }
        }
    }

    /**
     * Measures wall time from prepare to now, not the native timestamp. Example: prepare at 50000
     * and render at 51200 give 1200.
     */
    private fun reportVideoFirstFrame() {
        if (isReportSkipped) {
            return
        }

        val interval = SystemClock.elapsedRealtime() - firstFrameStartTime
        BLog.d(TAG, "video first frame cost : $interval")
        EventReporter.report(
            ActionReportTask.Builder()
                .setPageId("live_video_succ")
                .setRefPage("305")
                .setUserId(roomId)
                .setClientType(reportPlayerType)
                .setActionName(url)
                .setItemId(deviceId)
                .setItemType(windowGuid)
                .setPosition(jumpFrom)
                .setTimestamp(interval)
                .build()
        )
    }

    /**
     * Marks initialisation with the native timestamp. It reports only when the singleton and its
     * built JSON are both non-null.
     */
    private fun reportVideoStats(timestamp: Long) {
        val firstFrameTracker = LiveFirstFrameTracker.getInstance()
        firstFrameTracker?.let {
            firstFrameTracker.markIjkInitialized(timestamp)
            val detail = firstFrameTracker.buildReportJson()
            detail?.let {
                LiveReporter.reportFirstFrameNew(detail)
                BLog.d(TAG, detail)
            }
        }
    }

    /**
     * Same as the video report except for the page and ref values. It is triggered by code 10002.
     */
    private fun reportAudioFirstFrame() {
        if (isReportSkipped) {
            return
        }

        val interval = SystemClock.elapsedRealtime() - firstFrameStartTime
        BLog.d(TAG, "audio first frame cost : $interval")
        EventReporter.report(
            ActionReportTask.Builder()
                .setPageId("live_audio_succ")
                .setRefPage("306")
                .setUserId(roomId)
                .setClientType(reportPlayerType)
                .setActionName(url)
                .setItemId(deviceId)
                .setItemType(windowGuid)
                .setPosition(jumpFrom)
                .setTimestamp(interval)
                .build()
        )
    }

    /**
     * Keeps retrying the params read on each call while the cached key is empty.
     */
    private fun getUpSessionKey(): String? {
        if (TextUtils.isEmpty(upSessionKey)) {
            upSessionKey = paramsBundle?.getParam(
                "bundle_key_player_params_live_up_session_tracker_key",
                ""
            )
        }
        return upSessionKey
    }

    /**
     * A skipped report leaves playState, the timing fields and the bundle unchanged. The heartbeat
     * sends the counter value from before it is incremented.
     */
    private fun reportHeartBeat() {
        if (isReportSkipped) {
            return
        }

        BLog.d(TAG, "reportABeat : $playState")
        EventReporter.report(
            LiveHeartBeatTask.HeartBeatBuilder()
                .setUserId(roomId)
                .setRoomId(authorId)
                .setPlatform(authorLevel)
                .setTimestamp(subAreaId)
                .setSequence(parentAreaId)
                .setStatus(jumpFrom)
                .setDeviceId(windowGuid)
                .setNetworkType(reportPlayerType)
                .setAppVersion(url)
                .setSdkVersion(playState)
                .setLiveTime(ClockSync.getServerTimeOrLocal())
                .setExtra1(dataBehaviorId)
                .setExtra2(dataSourceId)
                .setExtra3(roomUpSession)
                .setMsg(LiveHeartBeatTask.Msg().screenStatus(orientation).pkId(pkId))
                .setExtra4(homeCardClickId)
                .setExtra5(homeCardSessionId)
                .build()
        )

        // Counts in steps of 15, in line with the 15 s delay. Starting from 0, the ninth beat
        // takes the counter to 135.
        playState += 15
        heartBeatDuration += HEART_BEAT_DELAY
        accumulatedPauseTime = 0
        // Publishes the new counter to the bundle on the action queue. The equality test makes the
        // follow tip fire only once per session.
        postAction {
            paramsBundle?.setSerializable(
                "bundle_key_player_params_live_room_switch_to_window_deltas",
                playState
            )
            // 播放满135秒后提示关注直播间
            if (playState == 135) {
                postEvent(
                    "LivePlayerEventLiveRoomFollowTips"
                )
            }
        }

    }

    /**
     * 判断是否是点播
     */
    private val isVUploadSource: Boolean
        get() {
            // Is true only when the resolve params come from "vupload". It is false when
            // playerParams is null.
            return playerParams?.let {
                "vupload" == it.videoParams.getResolveParams().mFrom
            } ?: false
        }

    /**
     * 检查是否需要跳过上报流程
     */
    private val isReportSkipped: Boolean
        get() {
            // A missing field triggers loadParams and a recheck. Because loadParams only refills
            // when roomId, authorId or subAreaId is 0, a zero parentAreaId or an empty windowGuid
            // alone keeps this true.
            if (roomId == 0L || authorId == 0L || subAreaId == 0L || parentAreaId == 0L || TextUtils.isEmpty(
                    windowGuid
                )
            ) {
                loadParams()
                return roomId == 0L || authorId == 0L || subAreaId == 0L || parentAreaId == 0L || TextUtils.isEmpty(
                    windowGuid
                )
            } else {
                return false
            }
        }

    /**
     * 延迟加载用于上报的参数
     */
    private fun loadParams() {
        // A params read happens only while one of these three fields is still 0. After that, only
        // reloadParamsSafe refreshes the fields.
        if (roomId == 0L || authorId == 0L || subAreaId == 0L) {
            try {
                val videoParams = ParamsAccessor.create(playerParams)
                subAreaId = videoParams.getParam("bundle_key_player_params_live_sub_area_id", 0L)
                parentAreaId =
                    videoParams.getParam("bundle_key_player_params_live_parent_area_id", 0L)
                jumpFrom = videoParams.getParam("bundle_key_player_params_live_jump_from", 0)
                authorId = videoParams.getParam("bundle_key_player_params_live_author_id", 0L)
                authorLevel = videoParams.getParam("bundle_key_player_params_live_author_level", 0)
                dataBehaviorId = videoParams.getParam(
                    "bundle_key_player_params_live_data_behavior_id",
                    null as String?
                )
                dataSourceId = videoParams.getParam(
                    "bundle_key_player_params_live_data_source_id",
                    null as String?
                )
                roomUpSession = videoParams.getParam(
                    "bundle_key_player_params_live_room_up_session",
                    null as String?
                )
                playerType = videoParams.getParam(
                    "bundle_key_player_params_live_player_type",
                    1
                )
                homeCardClickId = videoParams.getParam(
                    "bundle_key_player_params_live_home_card_click_id",
                    ""
                )
                homeCardSessionId = videoParams.getParam(
                    "bundle_key_player_params_live_home_card_session_id",
                    ""
                )
                // Fixed value used as the background-play client type.
                sourceType = 3
                // Overrides any background-play selection until the next toggle event.
                reportPlayerType = playerType
                roomId = videoParams.getParam("bundle_key_player_params_live_room_id", 0L)
                pkId = videoParams.getParam("bundle_key_player_params_live_room_pk_id", 0)
                deviceId = BiliConfig.getChannel()

            } catch (e: Exception) {
                // Fields assigned before the failure keep their new values, and the rest keep
                // their old ones.
                BLog.e(TAG, "getParams : ${e.message}")
            }
        }
    }

    /**
     * 重新装载参数
     */
    private fun reloadParamsSafe() {
        // Same reads as loadParams but without the guard. It runs on every room data update.
        try {
            val videoParams = ParamsAccessor.create(playerParams)
            subAreaId = videoParams.getParam("bundle_key_player_params_live_sub_area_id", 0L)
            parentAreaId = videoParams.getParam("bundle_key_player_params_live_parent_area_id", 0L)
            jumpFrom = videoParams.getParam("bundle_key_player_params_live_jump_from", 0)
            authorId = videoParams.getParam("bundle_key_player_params_live_author_id", 0L)
            authorLevel = videoParams.getParam("bundle_key_player_params_live_author_level", 0)
            dataBehaviorId = videoParams.getParam(
                "bundle_key_player_params_live_data_behavior_id",
                null as String?
            )
            dataSourceId = videoParams.getParam(
                "bundle_key_player_params_live_data_source_id",
                null as String?
            )
            roomUpSession = videoParams.getParam(
                "bundle_key_player_params_live_room_up_session",
                null as String?
            )
            playerType = videoParams.getParam(
                "bundle_key_player_params_live_player_type",
                1
            )
            homeCardClickId = videoParams.getParam(
                "bundle_key_player_params_live_home_card_click_id",
                ""
            )
            homeCardSessionId = videoParams.getParam(
                "bundle_key_player_params_live_home_card_session_id",
                ""
            )
            sourceType = 3
            reportPlayerType = playerType
            roomId = videoParams.getParam("bundle_key_player_params_live_room_id", 0L)
            pkId = videoParams.getParam("bundle_key_player_params_live_room_pk_id", 0)
            deviceId = BiliConfig.getChannel()
        } catch (e: Exception) {
            BLog.e(TAG, "getParams : ${e.message}")
        }
    }

    /**
     * Removing before posting keeps at most one pending beat. Nothing happens while the runnable
     * is null.
     */
    private fun scheduleHeartBeatDelayed(delay: Long) {
        heartBeatRunnable?.let {
            removeWorkerCallbacks(it)
            postDelayedOnWorker(it, delay)
        }
    }

    /**
     * Schedules only once per armed needResume, and only when the heartbeat trigger switch is on.
     */
    private fun resumeHeartBeatDelayed(delay: Long) {
        if (!needResume) {
            return
        }

        needResume = false
        if (PlayerRouting.PlayerConfig.isHeartbeatTriggerEnabled()) {
            scheduleHeartBeatDelayed(delay)
        }
    }

    /**
     * Removes the pending beat and nulls the runnable, so nothing is rescheduled until
     * initHeartBeat runs again.
     */
    private fun cancelHeartBeat() {
        heartBeatRunnable?.let {
            removeWorkerCallbacks(it)
            heartBeatRunnable = null
        }
    }

    /**
     * Tracker filter that ignores its listener.
     */
    private class TrackerFilter : PlayerEventHandler {
        override fun setListener(trackerEntity: TrackerEntity) {
        }

        /**
         * Returns true only when a free-data network is active and free data should be used for
         * these params.
         */
        override fun handle(context: Context?, params: PlayerParams?, timestamp: Long): Boolean {
            return FreeDataUtils.isFreeDataNetworkActive(context)
                    && FreeDataUtils.shouldUseFreeData(context, params, timestamp)
        }

    }

    companion object {
        private const val TAG = "PlayerReportWorker"
        /**
         * Interval between beats, in milliseconds (15000).
         */
        private const val HEART_BEAT_DELAY = 15 * 1000L
    }
}
