/*
 * Keeps a player-parameter bundle in step with live-room data and chooses between live-stream
 * playback and round-video (carousel) playback. Room LiveData observers and Rx event subscriptions
 * set up in the init block write keys into the bundle and forward player events. Round-video API
 * replies and timers lead into startPlayback or startLivePlayback, and each of those publishes a
 * new params/callback triple for the player view to consume. The player reports back through a
 * single IntEventCallback, which sets the UI-facing LiveData fields. The shared state is
 * playerParams, roomData.liveStatus and the main-thread Handler timers, and onCleared decides
 * whether a floating window outlives the room.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import android.app.Application
import android.arch.lifecycle.Observer
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import app.player.MainSettingsStore
import app.player.DeviceCompat2
import app.player.IntEventCallback
import app.player.LiveFirstFrameTracker
import app.player.LiveFloatWindow
import app.player.LiveLog
import app.player.PlayerManager as LivePlayerShareBundleManager
import app.player.OverlayPermissionHelper
import app.player.PlayerParamsFactory
import app.player.PlayerParamsHelper
import app.player.ResourceIds6
import app.player.SessionTrackerManager
import app.player.ToastHelper
import com.alibaba.fastjson.JSON
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.arch.setValueIfChanged
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2
import com.bilibili.norraria.videoliveplayer.net.beans.LiveRoomBasicInfoChange
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRoundVideoInfo
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.LiveReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.UserSessionReportTask
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.LiveMsgUtils
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.NetworkStatePlayerAdapter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.RoomV3Constants
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.ShowStateEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SerializableEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.ParcelableEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PlaceholderEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.RoundVideoEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.StartLiveEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.CloseLiveEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BasicInfoChangeHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postKeyValue
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postBackgroundEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.isGiftClosed
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.isOnlineNumberHidden
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.pkIdParams
import com.bilibili.norraria.videoliveplayer.ui.utils.CountdownTimer as SecondCountdownUtil
import com.bilibili.norraria.videoliveplayer.ui.utils.PlayUrlQualityConfig
import com.bilibili.okretro.ApiCallback
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import tv.danmaku.android.log.BLog

/**
 * ViewModel that owns the room player's PlayerParams and exposes one SafeMutableLiveData per UI
 * signal. It also implements LogTagProvider so that LiveLog calls and extension helpers tag output
 * with TAG.
 */
class LiveRoomPlayerViewModel(roomData : LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    /**
     * Main-looper Handler used for the delayed close and round-video runnables, so their
     * removeCallbacks and postDelayed calls all act on the same queue.
     */
    val mUiHandler : Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Formats a count of seconds as minutes:seconds. It uses UTC so that a value of 75 s, passed
     * as 75000 ms, prints 01:15 with no local time-zone offset added.
     */
    private val mTimeFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    /**
     * Outgoing one-shot player commands, identified by key strings such as
     * LivePlayerEventStopPlayback. The player side observes them.
     */
    val playerEvents = SafeMutableLiveData<MessageArgsEvent>(TAG + "_playerEvent")
    val playerState = SafeMutableLiveData<Int>(TAG + "_playerState")

    /**
     * Starts from resolveSharedParams, so a player instance shared from an earlier screen can keep
     * its params. startPlayback reassigns this field, while startLivePlayback does not.
     */
    var playerParams: PlayerParams = resolveSharedParams(roomData)
        private set
    /**
     * Created on first use, which is inside initPlayerParams during construction. It stays bound
     * to the PlayerParams object it was first built with, because a later reassignment of
     * playerParams does not recreate this lazy value.
     */
    private val mParamsAccessor: ParamsAccessor by lazy(LazyThreadSafetyMode.NONE) { ParamsAccessor.create(playerParams) }

    /**
     * Countdown driver for the carousel waiting tip. It is started by showCarouselCountdown and
     * stopped whenever live playback starts.
     */
    private val mSecondCountdownUtil: SecondCountdownUtil by lazy(SecondCountdownUtilInitializer)

    /**
     * URL ptype copied from the shared player's params in initPlayerParams. It stays 0 when no
     * shared params exist.
     */
    var urlPtype = 0
        private set

    /**
     * Each value carries the params to play, the callback the player must report through, and an
     * auto-select-backup flag. That flag is true for replays and for round-video starts.
     */
    val playerParamPair = SafeMutableLiveData<Triple<PlayerParams, IntEventCallback, Boolean>>(TAG + "_playerParamPair")

    /**
     * Set true by player event 3, which the listener logs as MEDIA_INFO_VIDEO_RENDERING_START.
     */
    val renderingStart = SafeMutableLiveData<Boolean>(TAG + "_rendingStart")
    val controllerShow = SafeMutableLiveData<Boolean>(TAG + "_controllerShow")

    val preparePlayerShare = SafeMutableLiveData<Boolean>(TAG + "_preparePlayerShare")
    val requestFloatWindowPermission = SafeMutableLiveData<Boolean>(TAG + "_requestFloatWindowPermission")
    val freeDataStatus = SafeMutableLiveData<Boolean>(TAG + "_freeDataStatus")

    val followClick = SafeMutableLiveData<Boolean>(TAG + "_followClick")

    /**
     * Set by player event 544. The recommend list itself is fetched separately into
     * roomData.recommendData.
     */
    val showRecommend = SafeMutableLiveData<Boolean>(TAG + "_showRecommend")
    val showInputDanmuPanel = SafeMutableLiveData<String>(TAG + "_showInputDanmuPanel")
    val reportInfo = SafeMutableLiveData<Bitmap>(TAG + "_reportInfo")
    /** The room that the next snapshot report is about (an up card's room, in a PK another room). */
    private var snapshotRoomId = 0L

    /**
     * Stores the target room for the next snapshot report. Nothing else in this class reads
     * snapshotRoomId.
     */
    fun setSnapshotRoomId(roomId: Long) {
        snapshotRoomId = roomId
    }
    val showFeedBack = SafeMutableLiveData<Boolean>(TAG + "_showFeedBack")
    /** Hides the vertical player's feedback entrance (true). */
    val hideFeedback = SafeMutableLiveData<Boolean>(TAG + "_hideFeedback")
    val showBackTopBar = SafeMutableLiveData<Boolean>(TAG + "_showBackTopBar")
    val showLoadingTips = SafeMutableLiveData<Boolean>(TAG + "_showLodingTips")
    val showRoundWaitingTips = SafeMutableLiveData<CharSequence>(TAG + "_showRoundWaitingTips")
    val showRoomNumber = SafeMutableLiveData<String>(TAG + "_showRoomNumber")
    val liveEnterPkStatus = SafeMutableLiveData<Int>(TAG + "_liveEnterPKStatus")
    val liveEnterPkFullScreen = SafeMutableLiveData<Boolean>(TAG + "_liveEnterPKFullScreen")
    val livePkStreamExit = SafeMutableLiveData<Boolean>(TAG + "_livePkStreamExit")
    val livePkShowMatchUpCard = SafeMutableLiveData<Boolean>(TAG + "_livePKShowMatchUpCard")
    val updateBackgroundStatus = SafeMutableLiveData<Boolean>(TAG + "_updateBackgroundStatus")

    /**
     * Publicly writable. No method in this class reads or writes lastCid.
     */
    var lastCid = 0L

    /**
     * Set when rendering starts. reportLivePlayerEvents measures the session duration from this
     * value and fills it with the current time if it is still 0.
     */
    private var startTime = 0L
    /**
     * True while the carousel countdown runs, and isFloatWindowEligible returns false during that
     * time. It is cleared when the countdown reaches 0.
     */
    private var roundWaitingShown = false

    // set when the live status switched to preparing before the room info was loaded
    private var pendingRecommendLoad = false

    /**
     * Only reloadRoom clears this flag. Once it is cleared, room init info that reports liveStatus
     * 1 no longer starts live playback automatically.
     */
    private var autoPlayEnabled : Boolean = true

    /**
     * The one listener instance passed in every playerParamPair triple, so all player callbacks
     * arrive at the same handler.
     */
    val eventListener: IntEventCallback = PlayerEventListener()

    override val logTag: String
        get() = TAG

    /**
     * Sends a portrait request only while the screen mode is LANDSCAPE. Other modes are left
     * unchanged.
     */
    private fun requestPortraitIfLandscape() {
        if (roomData.screenMode.getValue() == PlayerScreenMode.LANDSCAPE) {
            playerEvents.setValueSafely( MessageArgsEvent("BasePlayerEventRequestPortraitPlaying"))
        }
    }

    /**
     * Copies launch-time room parameters into the player bundle before any observer or
     * subscription is registered. Every later update therefore overwrites these initial values
     * rather than racing them.
     */
    private fun initPlayerParams() {
        val c = roomData.roomParam
        saveSerializableParam("bundle_key_player_params_live_room_id", c.roomId)
        PlayerParamsHelper.updateParams(playerParams, "live", c.roomId, 0L, 0L)
        saveSerializableParam("bundle_key_player_params_live_player_current_quality", c.currentQuality)
        mParamsAccessor.setSerializable("bundle_key_player_params_live_player_quality_list", c.acceptQuality)
        // When a quality description exists, the current-quality key is written a second time with
        // currentQn, replacing the currentQuality value saved just above.
        if (!c.qualityDescription.isNullOrEmpty()) {
            saveSerializableParam("bundle_key_player_params_live_player_current_quality", c.currentQn)
            mParamsAccessor.setSerializable("bundle_key_player_params_live_player_quality_description", c.qualityDescription)
        }
        saveSerializableParam("bundle_key_player_params_live_play_url", c.livePlayUrl)
        saveSerializableParam("bundle_key_player_params_live_data_behavior_id", c.dataBehaviorId)
        saveSerializableParam("bundle_key_player_params_live_data_source_id", c.dataSourceId)
        saveSerializableParam("bundle_key_player_params_live_jump_from", c.jumpFrom)
        saveSerializableParam("bundle_key_player_params_live_player_type", 1)
        saveSerializableParam("bundle_key_player_params_live_up_session_tracker_key", c.trackCode.toString())
        saveSerializableParam("bundle_key_player_params_live_home_card_click_id", c.clickId)
        saveSerializableParam("bundle_key_player_params_live_home_card_session_id", c.sessionId)

        saveSerializableParam("bundle_key_player_params_live_net_work_state", c.netWorkState)
        // Gift magic is on only when gifts and lottery danmu are both unshielded. Both LiveData
        // values are force-unwrapped, so they must already hold a value here.
        saveSerializableParam("bundle_key_player_params_live_gift_magic_open", !roomData.shieldGift.getValue()!! && !roomData.shieldLotteryDanmu.getValue()!!)

        // The ptype comes from the shared player's params when there are any. It is then written
        // into this room's bundle in either case, as 0 by default.
        LivePlayerShareBundleManager.getInstance().playerParams?.let {
            urlPtype = ParamsAccessor.create(it).getParam("bundle_key_player_params_live_url_ptype", 0)
        }
        saveSerializableParam("bundle_key_player_params_live_url_ptype", urlPtype)
        LiveLog.logInfo(logTag) { 
            "roomParam={roomParam.acceptQuality =" + c.acceptQuality + 
            "roomParam.currentQuality =" + c.currentQuality + 
            "roomParam.dataSourceId =" + c.dataSourceId + 
            "roomParam.jumpFrom =" + c.jumpFrom + 
            "roomParam.livePlayUrl =" + c.livePlayUrl + 
            "roomParam.netWorkState =" + c.netWorkState + 
            "roomParam.showFloatLiveOnExit =" + c.showFloatLiveOnExit + "}" 
        }
    }


    /**
     * Order matters here: the params are filled first, and then the LiveData observers and Rx
     * subscriptions are attached. Each Rx subscription ends after its first error, as Rx requires,
     * so later events of that type are no longer handled.
     */
    init {
        initPlayerParams()

        // Applies the essential info whenever it changes. It also performs a recommend load that
        // was deferred because liveStatus turned 0 before the info arrived.
        roomData.roomInitInfo.observe(this, TAG, object : Observer<NorraRiaRoomEssentialInfo> {
            override fun onChanged(value: NorraRiaRoomEssentialInfo?) {
                if (value != null) {
                    applyRoomEssentialInfo(value)
                    // The flag is cleared before the load, so each deferred request is carried out
                    // once.
                    if (pendingRecommendLoad) {
                        pendingRecommendLoad = false
                        loadLiveRecommend(getRoomId(roomData), getAreaId(roomData))
                    }
                }
            }
        })

        // Reacts only to liveStatus 0. Values 1 and 2 come from this class's own playback paths
        // and are ignored here.
        roomData.liveStatus.observe(this, TAG, object : Observer<Int> {
              override fun onChanged(value: Int?) {
                  if (value != null && value == 0) {
                      requestPortraitIfLandscape()
                      // Loading recommendations needs room and area ids from the init info. When
                      // that info is missing, the pending flag hands the load to the roomInitInfo
                      // observer.
                      if (roomData.roomInitInfo.getValue() != null) {
                          loadLiveRecommend(getRoomId(roomData), getAreaId(roomData))
                      } else {
                          pendingRecommendLoad = true
                      }
                      LiveFirstFrameTracker.getInstance()?.markRetry()
                  }
              }
          })

        // The four mainRxData subscriptions filter the shared subject by event class. Each event
        // therefore goes only to the handler for its own type.
        roomData.mainRxData.subject.filter { SerializableEvent::class.java.isInstance(it) }
            .cast(SerializableEvent::class.java)
            .subscribe(
                { event -> saveSerializableParam(event.key, event.value) },
                { error -> BLog.e(TAG, error.message, error) }
            )

        roomData.mainRxData.subject.filter { ParcelableEvent::class.java.isInstance(it) }
            .cast(ParcelableEvent::class.java)
            .subscribe(
                { event -> saveParcelableParam(event.key, event.value) },
                { error -> BLog.e(TAG, error.message, error) }
            )

        roomData.mainRxData.subject.filter { MessageArgsEvent::class.java.isInstance(it) }
            .cast(MessageArgsEvent::class.java)
            .subscribe(
                { playerMessage -> sendPlayerEvent(playerMessage) },
                { error -> BLog.e(TAG, error.message, error) }
            )

        roomData.mainRxData.subject.filter { PlaceholderEvent::class.java.isInstance(it) }
            .cast(PlaceholderEvent::class.java)
            .subscribe(
                { replayLiveEvent() },
                { error -> BLog.e(TAG, error.message, error) }
            )

        // The serializedRxData streams drop events while the subscriber is still busy, logging a
        // warning for each drop, instead of buffering them.
        roomData.serializedRxData.subject.filter { StartLiveEvent::class.java.isInstance(it) }
            .cast(StartLiveEvent::class.java)
            .onBackpressureDrop { BLog.w(TAG, "event dropped") }
            .subscribe(
                { startLiveEvent -> handleLiveStart(startLiveEvent) },
                { error -> BLog.e(TAG, error.message, error) }
            )

        roomData.serializedRxData.subject.filter { CloseLiveEvent::class.java.isInstance(it) }
            .cast(CloseLiveEvent::class.java)
            .onBackpressureDrop { BLog.w(TAG, "event dropped") }
            .subscribe(
                { closeLiveEvent -> scheduleCloseTimer(closeLiveEvent) },
                { error -> BLog.e(TAG, error.message, error) }
            )

        roomData.serializedRxData.subject.filter { RoundVideoEvent::class.java.isInstance(it) }
            .cast(RoundVideoEvent::class.java)
            .onBackpressureDrop { BLog.w(TAG, "event dropped") }
            .subscribe(
                { roundVideoEvent -> scheduleRoundWaitingTimer(roundVideoEvent) },
                { error -> BLog.e(TAG, error.message, error) }
            )

        roomData.mainRxData.subject.filter { BasicInfoChangeHolder::class.java.isInstance(it) }
            .cast(BasicInfoChangeHolder::class.java)
            .subscribe(
                { info -> applyBasicInfoChange(info.basicInfoChange) },
                { error -> BLog.e(TAG, error.message, error) }
            )

    }

    /**
     * Posted by scheduleCloseTimer and cancelled when live starts. When it runs, it sets
     * liveStatus to 0.
     */
    private val mCloseLiveRunnable = Runnable { roomData.liveStatus.setValueSafely(0) }

    /**
     * The stored instance lets removeCallbacks cancel a pending round-video request before a new
     * one is scheduled.
     */
    private val mRequestRoundVideoInfoRunnable = Runnable { requestRoundVideoInfo() }


    /**
     * Shared callback for every round-video request. A null payload is ignored. Any other payload
     * is logged as JSON and then routed through handleRoundVideoInfo.
     */
    private val roundVideoCallback = object :
        ApiCallback<NorraRiaRoomRoundVideoInfo>() {
        override fun onDataSuccess(info: NorraRiaRoomRoundVideoInfo?) {
            info?.let {
                LiveLog.logInfo(logTag) { JSON.toJSONString(it) }
                handleRoundVideoInfo(it)
            }
        }

        // Only BiliApiException messages are shown to the user as a toast. Every other error is
        // only logged.
        override fun onError(t: Throwable) {
            if (t is BiliApiException) {
                ToastHelper.showShort(BiliContext.application(), t.message)
            }
            LiveLog.logError(logTag) { t.message }
        }

    }

    /**
     * Writes the new title into both the notification-title and room-title keys and updates both
     * area keys. It then posts the whole change as a room-data-update event.
     */
    private fun applyBasicInfoChange(change: LiveRoomBasicInfoChange) {
        saveSerializableParam("bundle_key_player_params_live_notification_title", change.title)
        saveSerializableParam("bundle_key_player_params_live_room_title", change.title)
        saveSerializableParam("bundle_key_player_params_live_sub_area_id", change.areaId)
        saveSerializableParam("bundle_key_player_params_live_parent_area_id", change.parentAreaId)
        postEvent(this, MessageArgsEvent("LivePlayerEventLiveRoomDataUpdate", change))
    }

    /**
     * All serializable bundle writes go through here, so each key/value change is also logged.
     */
    private fun saveSerializableParam(key: String, value: Serializable?) {
        mParamsAccessor.setSerializable(key, value)
        LiveLog.logInfo(logTag) { "doPlayerParamUpdate → $key : $value" }
    }

    private fun saveParcelableParam(key: String, value: Parcelable?) {
        mParamsAccessor.setParcelable(key, value)
        LiveLog.logInfo(logTag) { "doPlayerParcelableParamUpdate()→ $key : $value" }
    }

    /**
     * Sets the value through playerEvents, so observers of that LiveData receive the message. Only
     * the event key is logged.
     */
    private fun sendPlayerEvent(event: MessageArgsEvent) {
        playerEvents.setValueSafely(event)
        LiveLog.logInfo(logTag) { "doSendPlayerEvent, key:" + event.key }
    }

    /**
     * 获取直播轮播状态，后续的播放参数基于返回信息填充参数
     */
    private fun requestRoundVideoInfo() {
        // The reply arrives in roundVideoCallback. The call is made by the delayed runnable, by
        // player event 539, when the countdown ends, and from the status-2 branch of
        // applyRoomEssentialInfo.
        LiveApiClient.getInstance().getRoundPlayVideo(getRoomId(roomData), roundVideoCallback)
    }

    // 处理轮播信息
    private fun handleRoundVideoInfo(info: NorraRiaRoomRoundVideoInfo) {
        
        // cid -1 goes to the landing/countdown handling, 0 and -3 set liveStatus to 0, and -2
        // replays the live stream. Any other cid is treated as a playable video id.
        if (info.cid == -1L) {
            // for waiting handling
            handleRoundVideoLanding(info)
        } else if (info.cid == 0L || info.cid == -3L) {
            // Setting 0 here fires the liveStatus observer, which then loads recommendations.
            roomData.liveStatus.setValueSafely(0)
        } else if (info.cid == -2L) {
            // The -2 case switches back to live playback using the current room init info.
            replayLiveEvent()
        } else {
            // 启动轮播视频播放
            startPlayback(info.cid, info.playTime.toLong(), info.aid)
        }
        
    }

    /**
     * Switches the bundle to "vupload" with the given cid, start time and aid, then hands it to
     * the player. It also marks liveStatus 2, which applyRoomEssentialInfo treats as the
     * round-video state.
     */
    private fun startPlayback(cid: Long, startTime: Long, aid: Long) {
        // Unlike startLivePlayback, this path replaces the playerParams field with the updated
        // params.
        playerParams = PlayerParamsHelper.updateParams(playerParams, "vupload", cid, startTime, aid)
        playerParamPair.setValueSafely(Triple(playerParams, eventListener, true))
        roomData.liveStatus.setValueSafely(2)
    }

    // 处理直播间正轮播界面
    private fun handleRoundVideoLanding(info : NorraRiaRoomRoundVideoInfo ) {
        // Landscape and vertical-thumb modes show the countdown, while vertical fullscreen falls
        // back to liveStatus 0. Any other mode does nothing.
        if (getScreenMode(this )== PlayerScreenMode.LANDSCAPE || getScreenMode(this ) == PlayerScreenMode.VERTICAL_THUMB) {
            showCarouselCountdown(info.playTime.toInt())
        } else if (getScreenMode(this) == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            roomData.liveStatus.setValueSafely(0)
        }
    }

    /**
     * playTime is the number of seconds to count down. The callback receives the remaining time on
     * each tick.
     */
    private fun showCarouselCountdown(playTime: Int) {
        roundWaitingShown = true
        // Each start call runs a new countdown with this callback. startLivePlayback stops it when
        // live playback begins.
        mSecondCountdownUtil.start(playTime, object : SecondCountdownUtil.CountingDownCallback {
            override fun onCountDown(time: Int) {
                // At 0 the class asks the server again for round-video info and hides the loading
                // tip. Non-zero ticks only refresh the tip text.
                if (time == 0) {
                    requestRoundVideoInfo()
                    roundWaitingShown = false
                    showLoadingTips.setValueSafely(false)
                } else {
                    val tips = buildCountdownSpan(time)
                    showRoundWaitingTips.setValueSafely( tips)
                }
            }
        })
    }

    /**
     * Builds the countdown tip text. Spans are placed by offset into the formatted text, measured
     * from the time string's length: for 75 s the time is 01:15, so length is 5.
     */
    private fun buildCountdownSpan(time: Int): SpannableStringBuilder {
        val actualContext: Application = BiliContext.application()!!
        val tip = actualContext.getResources().getString(ResourceIds6.string.live_room_carousel_countdown_tip)
        // Seconds are turned into milliseconds before formatting, so 75 becomes 75000 ms, which
        // prints as 01:15.
        val timeString = mTimeFormatter.format(time * 1000L)
        val length = timeString.length
        val builder = SpannableStringBuilder()
        val format = String.format(tip, timeString)
        builder.append(format)
        // StyleSpan(1) is Typeface.BOLD. The first length characters of the formatted text become
        // bold and 28 dp; with length 5 that is indexes 0 to 4.
        builder.setSpan(StyleSpan(1), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val absoluteSizeSpan = AbsoluteSizeSpan(28, true)
        builder.setSpan(absoluteSizeSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Also bolds the single character at index length+1 and sets it to 14 dp; with length 5
        // that is index 6.
        builder.setSpan(StyleSpan(1), length + 1, length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val absoluteSizeSpan2 = AbsoluteSizeSpan(14, true)
        builder.setSpan(absoluteSizeSpan2, length + 1, length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * Always creates fresh params, then returns the shared player's params only when they exist
     * and the check below matches.
     */
    private fun resolveSharedParams(roomInfo : LiveRoomData): PlayerParams {
        val shareBundle = LivePlayerShareBundleManager.getInstance()
        val params = PlayerParamsFactory.createPlayerParams()
        val newParams = shareBundle.playerParams ?: params
        val oldRoom = getRoomId(roomInfo)
        // The shared bundle is reused only when this room's id equals the manager's duration
        // value. For example, room 100 with duration 100 keeps the shared params, or the fresh
        // ones when the shared params are null, and any other duration gives the fresh params.
        val newRoom = shareBundle.duration
        return if(oldRoom == newRoom) {
            newParams
        }else {
            params
        }
    }


    /**
     * When the device and room qualify for a floating window, this may ask the player to be
     * shared. It keeps the data if overlay permission is still missing; otherwise the base class
     * decides.
     */
    override fun shouldRetainData(): Boolean {
        // preparePlayerShare is set only when the window setting is on (the default is true), the
        // status is live, and the app can draw overlays.
        if (DeviceCompat2.isSupported() && isFloatWindowEligible()) {
            if (MainSettingsStore.getInstance().getBoolean(BiliContext.application(), "live_float_window_is_open", true)
                && isPlayerStatusLive() && OverlayPermissionHelper.canDrawOverlays()) {
                preparePlayerShare.setValueSafely(true)
            }
            // A false result means permission was just requested. Returning true keeps the data
            // while that request is pending.
            if (!checkFloatWindowPermission()) {
                return true
            }
        }

        return super.shouldRetainData()

    }

    // for float window close tips
    private fun checkFloatWindowPermission(): Boolean {
        // Returns false only when the setting is on, the status is live and the app cannot draw
        // overlays, and in that case it also posts a permission request. Every other combination
        // returns true.
        var result = true
        if (MainSettingsStore.getInstance().getBoolean(BiliContext.application(), "live_float_window_is_open", true)) {
            if (isPlayerStatusLive()) {
                if (OverlayPermissionHelper.canDrawOverlays()) {
                    result = true
                } else {
                    requestFloatWindowPermission.setValueSafely(true)
                    result = false
                }
            }
        }
        return result
    }

    private fun isPlayerStatusLive(): Boolean {
        // 播放状态处于直播，而不是轮播状态
        return roomData.liveStatus.getValue() == 1
    }

    /**
     * Needs the room init info and no carousel countdown showing. The room must not be an
     * appointment type, and either the exit float flag is set or jumpFrom is a special code.
     */
    fun isFloatWindowEligible() : Boolean {
        if (roundWaitingShown) return false
        val essentialInfo = roomData.roomInitInfo.getValue() ?: return false
        
        return !RoomV3Constants.isLiveAppoint(essentialInfo.specialType) && 
                (roomData.roomParam.showFloatLiveOnExit || LiveMsgUtils.isSpecialCode(roomData.roomParam.jumpFrom))
    }

    /**
     * Called from onCleared, so the room is leaving. It shows or closes the floating window and
     * gives up shared-player ownership held under this room's track code.
     */
    private fun updateFloatWindowState() {

        // Without room init info there is nothing to decide, and an open float window is left
        // untouched.
        roomData.roomInitInfo.getValue() ?: return

        // Eligible rooms show the window only when live, the share manager is enabled and owned by
        // this room, and the setting is on. Otherwise a live window is closed.
        if (DeviceCompat2.isSupported() && isFloatWindowEligible()) {
                
            // Check if player should continue in float window
            if (isPlayerStatusLive() && 
                LivePlayerShareBundleManager.getInstance().isEnabled() && 
                LivePlayerShareBundleManager.getInstance().isOwner(roomData.roomParam.trackCode) && 
                MainSettingsStore.getInstance().getBoolean(BiliContext.application(), "live_float_window_is_open", true)) {
                
                // Show float window if permission granted
                if (OverlayPermissionHelper.canDrawOverlays()) {
                    LiveFloatWindow.getInstance().showLiveWindow()
                }
                
            } else if (LiveFloatWindow.getInstance().isLive) {
                // Close float window if conditions not met
                LiveFloatWindow.getInstance().close()
            }
            
            // Reset ownership
            if (LivePlayerShareBundleManager.getInstance().isOwner(roomData.roomParam.trackCode)) {
                // Ownership is released after the show/close decision, so the checks above still
                // see this room as the owner.
                LivePlayerShareBundleManager.getInstance().releaseOwner()
            }
            
        } else if (LiveFloatWindow.getInstance().isLive) {
            // Not eligible for float window, close if open
            LiveFloatWindow.getInstance().close()
        }
        
    }

    /**
     * Cancels both pending timers first, so a scheduled close or round-video request cannot undo a
     * live start that has already been reported.
     */
    private fun handleLiveStart(event: StartLiveEvent) {
        
        // Pending timers are cleared even when delayObject is set, in which case nothing else
        // happens here.
        mUiHandler.removeCallbacks(mRequestRoundVideoInfoRunnable)
        mUiHandler.removeCallbacks(mCloseLiveRunnable)

        // A null delayObject means the start is handled now: a toast, the bundle flags, audio-only
        // turned off, and a replay of the live stream.
        if (event.delayObject == null) {
            mUiHandler.post {
                ToastHelper.showShortRes(
                    BiliContext.application(),
                    ResourceIds6.string.live_start_live_player_tips
                )
                postKeyValue(this, "bundle_key_player_params_live_room_socket_start_live", true)
                // Resets url_ptype to 0 and audio-only to false before the replay, so the new
                // stream starts from those values.
                postKeyValue(this, "bundle_key_player_params_live_url_ptype", 0)
                updateAudioOnly(false)
                replayLiveEvent()
            }
        }
    }

    // 切换直播流播放
    private fun replayLiveEvent() {
        // Does nothing until room init info exists. Its real room id is then used with
        // autoSelectBackup set to true.
        roomData.roomInitInfo.getValue()?.let {
            startLivePlayback(it.roomId, playerParams, true)
            LiveLog.logInfo(logTag) { "ReplayEvent → replay" }
        }
    }

    /**
     * The loading tip shows only when randomRequest is positive. Any earlier pending request is
     * cancelled, so only the latest delay applies.
     */
    private fun scheduleRoundWaitingTimer(event: RoundVideoEvent) {
        mUiHandler.post { showLoadingTips.setValueSafely( event.randomRequest > 0) }

        // postDelayed takes milliseconds, so randomRequest 3000 runs the request 3 s later, and 0
        // or less runs it as soon as the queue allows.
        mUiHandler.removeCallbacks(mRequestRoundVideoInfoRunnable)
        mUiHandler.postDelayed(mRequestRoundVideoInfoRunnable, event.randomRequest.toLong())
    }

    /**
     * Same pattern as the round-video timer. The runnable finally sets liveStatus to 0.
     */
    private fun scheduleCloseTimer(event: CloseLiveEvent) {
        mUiHandler.post { showLoadingTips.setValueSafely( event.randomRequest > 0) }
        mUiHandler.removeCallbacks(mCloseLiveRunnable)
        mUiHandler.postDelayed(mCloseLiveRunnable, event.randomRequest.toLong())
    }

    /**
     * Writes the room's identity, titles, cover, areas and flags into the bundle. It then
     * re-points the player at the real room id if needed and starts live or round-video playback
     * based on liveStatus.
     */
    private fun applyRoomEssentialInfo(essentialInfo:NorraRiaRoomEssentialInfo) {

        val specialType = essentialInfo.specialType
        RoomV3Constants.isLiveAppoint(specialType)
        val isVerticalFull = essentialInfo.isVerticalType
        saveSerializableParam("bundle_key_player_params_live_is_vertical_full", isVerticalFull)
        val realRoomId = essentialInfo.roomId
        saveSerializableParam("bundle_key_player_params_live_room_id", realRoomId)
        var roomNumber = realRoomId
        val shortId = essentialInfo.shortId
        // The short id is shown when positive. For example, roomId 21000 with shortId 6 displays
        // "6", and shortId 0 displays "21000".
        if (shortId > 0) {
            roomNumber = shortId
        }
        val snum = roomNumber.toString() + ""
        saveSerializableParam("bundle_key_player_params_live_room_number", snum)
        showRoomNumber.setValueSafely(snum)
        saveSerializableParam("bundle_key_player_params_live_author_id", essentialInfo.uid)
        saveSerializableParam("bundle_key_player_params_live_notification_title", essentialInfo.title)
        saveSerializableParam("bundle_key_player_params_live_notification_cover", essentialInfo.cover)
        saveSerializableParam("bundle_key_player_params_live_cover_url", essentialInfo.cover)
        saveSerializableParam("bundle_key_player_params_live_author_id", essentialInfo.uid)
        saveSerializableParam("bundle_key_player_params_live_sub_area_id", essentialInfo.areaId)
        saveSerializableParam("bundle_key_player_params_live_parent_area_id", essentialInfo.parentAreaId)
        saveSerializableParam("bundle_key_player_params_live_open_time", essentialInfo.liveStartTime)
        saveSerializableParam("bundle_key_player_params_live_room_up_session", essentialInfo.upSession)
        saveSerializableParam("bundle_key_player_params_live_close_gift", roomData.isGiftClosed)
        saveSerializableParam("bundle_key_player_params_live_hide_online", roomData.isOnlineNumberHidden)

        // A mismatch means the params still point at another id. The params are updated, the
        // current playback is stopped and a context-resolve task is requested, in that order.
        if (playerParams.videoParams.resolveParams.mCid != essentialInfo.roomId) {
            LiveLog.logInfo("live_first_frame") { "cid != roomId: mCid: ${playerParams.videoParams.resolveParams.mCid}, roomId: ${essentialInfo.roomId}" }
            PlayerParamsHelper.updateParams(playerParams, "live", essentialInfo.roomId, 0L, 0L)
            playerEvents.setValueSafely( MessageArgsEvent("LivePlayerEventStopPlayback"))
            playerEvents.setValueSafely( MessageArgsEvent("LivePlayerEventRunPlayerContextResolveTask"))
        }

        // Status 1 starts live playback unless reloadRoom has disabled auto-play. Status 2 stops
        // the player and goes into round-video handling. Other values start nothing.
        when(essentialInfo.liveStatus ){
            1 -> {
                if (autoPlayEnabled) {
                    startLivePlayback(essentialInfo.roomId, playerParams)
                }
            }

            2 ->{

                playerEvents.setValueSafely( MessageArgsEvent("LivePlayerEventStopPlayback"))
                // Round-video info that came with the room info is used directly. A request is
                // made when it is absent or when roomInfo itself is null.
                roomData.roomInfo?.let {
                    val roundVideoInfo = it.roundVideoInfo
                    if (roundVideoInfo != null) {
                        handleRoundVideoInfo(roundVideoInfo)
                    } else {
                        requestRoundVideoInfo()
                    }
                } ?: run{
                    requestRoundVideoInfo()
                }
            }
        }

        // Read from mParamsAccessor, which wraps this room's own bundle rather than the shared
        // one.
        updateBackgroundStatus.setValueSafely(mParamsAccessor.getParam("bundle_key_player_params_controller_enable_background_music", false))
        LiveLog.logInfo(logTag) { 
            "NorraRiaRoomInit={isVerticalType = " + essentialInfo.isVerticalType +"} specialType =" + essentialInfo.specialType +
            " mLiveStatus =" + essentialInfo.liveStatus +"} roomID =" +essentialInfo.roomId +"}"
        }
    }


    /**
     * Starts live playback for the launch room id straight away. It then disables auto-play, so a
     * following init-info update with status 1 does not start it a second time.
     */
    fun reloadRoom(){
        startLivePlayback(roomData.roomParam.roomId, playerParams)
        autoPlayEnabled = false
    }




    /**
     * Marks the session tracker, clears the session id, sets liveStatus 1 and stops any countdown.
     * It then publishes params switched to "live" for roomId, and the playerParams field is not
     * reassigned.
     */
    private fun startLivePlayback(roomId: Long, params: PlayerParams, autoSelectBackup: Boolean = false) {
        SessionTrackerManager.getInstance().reportWillLoadPlayerView(roomData.roomParam.trackCode.toString())
        // Cleared so that player event 65569 can store the id for the new session.
        roomData.sessionId = null
        roomData.liveStatus.setValueSafely(1)
        mSecondCountdownUtil.stop()
        val newParams = PlayerParamsHelper.updateParams(params, "live", roomId, 0L, 0L)
        playerParamPair.setValueSafely( Triple(newParams, eventListener, autoSelectBackup))
        playerEvents.setValueSafely( MessageArgsEvent("LiveRoomPlayerEventShowPlayAudioOnlyBg", isAudioOnly()))
        updateBackgroundStatus.setValueSafely( mParamsAccessor.getParam("bundle_key_player_params_controller_enable_background_music", false))
    }

    /**
     * The recommend request sends the user's configured play quality as the sign. A non-null
     * result gets areaId stamped on it before it is published to roomData.recommendData.
     */
    fun loadLiveRecommend(roomId: Long, areaId: Long) {
        
        val sign = PlayUrlQualityConfig.getQuality(BiliContext.application())
        LiveApiClient.getInstance().getLiveRecommend(
            areaId,
            roomId,
            sign,
            object : ApiCallback<NorraRiaRecommendListV2>() {
                // A null list is logged as success but published nowhere.
                override fun onDataSuccess(recommendList: NorraRiaRecommendListV2?) {
                    LiveLog.logInfo(logTag) { "loadLiveRecommend getLiveRecommend onDataSuccess" }
                    if (recommendList != null) {
                        recommendList.areaId = areaId
                        roomData.recommendData.setValueSafely( recommendList)
                    }
                }

                // Every failure shows the back top bar. Only BiliApiException messages are also
                // shown as a toast.
                override fun onError(t: Throwable) {
                    showBackTopBar.setValueSafely( true)
                    if (t is BiliApiException) {

                        showToast(this@LiveRoomPlayerViewModel, t.message)
                    }
                    LiveLog.logError(logTag) { "getLiveRecommend(roomId = $roomId,areaId = $areaId): error = ${t.message}" }
                }
            }
        )
         
    }

    

    /**
     * Sets url_ptype to 0 in audio-only mode and to 1 otherwise, and then asks the player to
     * refresh.
     */
    fun refreshPlayer() {
        postKeyValue(this, "bundle_key_player_params_live_url_ptype", if (isAudioOnly()) 0 else 1)
        playerEvents.setValueSafely( MessageArgsEvent("LiveRoomPlayerEventRefreshPlayer"))

    }


    /**
     * Opens the input panel only after checkLogin passes. The default tag opens the danmu panel.
     */
    fun showPanel(panelTag: String = "panel_danmu") {
        if (checkLogin(this)) {
            showInputDanmuPanel.setValueSafely( panelTag)
        }
    }

    /**
     * Writes the flag through postKeyValue and tells the player to show or hide the audio-only
     * background.
     */
    private fun updateAudioOnly(isAudioOnly: Boolean) {
        postKeyValue(this, "bundle_key_player_params_live_is_audio_only", isAudioOnly)
        playerEvents.setValueSafely( MessageArgsEvent("LiveRoomPlayerEventShowPlayAudioOnlyBg", isAudioOnly))
    }

    /**
     * Prefers the shared player's params when they exist, creating a new accessor on each read,
     * and otherwise falls back to this room's accessor.
     */
    private val shareParamsAccessor: ParamsAccessor
        get() {

            val shareBundle = LivePlayerShareBundleManager.getInstance()
            val shareParams = shareBundle.playerParams
            return if (shareParams != null) {
                ParamsAccessor.create(shareParams)
            } else mParamsAccessor
        }

    /**
     * Reads through shareParamsAccessor, so a shared player's value wins over this room's bundle.
     * The default is false.
     */
    fun isAudioOnly(): Boolean {
        return shareParamsAccessor.getParam("bundle_key_player_params_live_is_audio_only", false)
    }

    /**
     * Written through the same shared accessor that pkWidgetHeight reads from.
     */
    fun setPkWidgetHeight(height: Int) {
        shareParamsAccessor.setSerializable("BUNDLE_KEY_PLAYER_PARAMS_LIVE_PK_WIDGET_HEIGHT", height)
    }

    /**
     * Defaults to 0 when no height has been stored.
     */
    val pkWidgetHeight: Int
        get() = shareParamsAccessor.getParam("BUNDLE_KEY_PLAYER_PARAMS_LIVE_PK_WIDGET_HEIGHT", 0)

    /**
     * Copies the current vertical-danmaku value into the bundle through postKeyValue.
     */
    fun syncDanmakuVertical() {
        val isVerticalDanmu = roomData.verticalDanmu.getValue()
        postKeyValue(this, "bundle_key_player_params_live_is_danmaku_vertical", isVerticalDanmu)
    }

    /**
     * Reports a recommend-card click with area, position, follow state, recommend-area code and
     * sign. sign_name is added only for sign 1 (signName) or sign 0 (empty string).
     */
    fun reportRecommendClick(eventId: String, item: NorraRiaRecommendListV2.RecommendItem, position: Int, subbarId: Long, sign: Int, signName: String?) {
        val followStr = if (item.isFocus) "fo" else "unfo"
        // subbarId 0 gives 0, a subbar equal to the item's area gives 2, and any other subbar
        // gives 1. The branches are checked in that order, so an item in area 0 with subbarId 0
        // gets 0.
        val recomArea: Int = when (subbarId) {
            0L -> 0
            item.areaId -> 2
            else -> 1
        }
        val builder = buildReporterMap(this, screenStatusParams)
            .addParams("subarea", item.areaId)
            .addParams("position", position)
            .addParams("follow", followStr)
            .addParams("recom_area", recomArea)
            .addParams("sign", sign)
        // Any sign other than 0 or 1 sends no sign_name at all.
        if (sign == 1) {
            builder.addParams("sign_name", signName)
        } else if (sign == 0) {
            builder.addParams("sign_name", "")
        }
        
        LiveEventReporter.reportCommonEvent(eventId, builder)
    }

    /**
     * The base cleanup runs first, and then the floating window is shown or closed for the room
     * being left.
     */
    override fun onCleared() {
        super.onCleared()
        updateFloatWindowState()
    }


    /**
     * Reports that the no-live view was shown for the given subarea.
     */
    fun reportNoLiveShow(subareaId: Long) {
        LiveEventReporter.reportCommonEvent("player_nolive_show",  buildReporterMap(this, screenStatusParams)
            .addParams("subarea", subareaId))
    }
    
    /**
     * Builds a session report from startTime to now with the room, area and status. It is
     * triggered by player event 65568.
     */
    private fun reportLivePlayerEvents() {
        val liveStatusText = { status: Int -> status.toString() }
        
        // If rendering never started, the start is set to now, which gives a duration of 0.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        val endTime = System.currentTimeMillis()
        // Whole seconds, truncated. For example, a start of 1000 ms and an end of 62500 ms gives
        // 61, and a zero or negative difference gives 0.
        val duration =
            if (endTime - startTime <= 0) 0 else ((endTime - startTime) / 1000).toInt()
        
        val essentialInfo = roomData.roomInitInfo.getValue()
        // A null liveStatus is reported as the text "0".
        val liveStatus = roomData.liveStatus.getValue() ?: 0
        
        val reportTask = UserSessionReportTask.Builder()
            .setStartTime(startTime)
            .setEndTime(endTime)
            .setDuration(duration.toLong())
            .setRoomId(getRoomId(roomData))
            .setParentAreaId(essentialInfo?.parentAreaId ?: 0L)
            .setAreaId(essentialInfo?.areaId ?: 0L)
            .setLiveStatus(liveStatusText(liveStatus))
            .build()

        EventReporter.report(reportTask)
    }

    /**
     * Empty tracking data is only logged, and nothing is reported.
     */
    private fun reportFirstFrameMessage(msg: String) {
        LiveLog.logDebug(logTag) { "first frame detail msg is $msg" }
        if (msg.isNotEmpty()) {
            LiveReporter.reportFirstFrameShow(msg)
        }
    }

    /**
     * Inner class, so it can write this ViewModel's LiveData and fields directly. It maps player
     * event codes to UI signals and reports.
     */
    private inner class PlayerEventListener : IntEventCallback {

        /**
         * datas is read by position with unchecked casts. Only events 548 and 556 catch the
         * exceptions this can throw, and 65569 checks the argument first.
         */
        override fun onEvent(type: Int, vararg datas: Any?) {
            when (type) {
                // Rendering start also resets startTime and reports the session tracker's
                // first-frame data.
                3 -> {
                    BLog.d("MEDIA_INFO_VIDEO_RENDERING_START : naoTime: " + System.nanoTime() + "; currentTime:"
                            + System.currentTimeMillis())
                    renderingStart.setValueSafely(true)
                    startTime = System.currentTimeMillis()
                    val msg = SessionTrackerManager.getInstance().getTrackingData(roomData.roomParam.trackCode.toString())
                    reportFirstFrameMessage(msg)
                }
                532 -> followClick.setValueSafely(true)
                // Expects the bitmap in the second argument slot.
                533 -> reportInfo.setValueSafely(datas[1] as Bitmap)
                539 -> requestRoundVideoInfo()
                544 -> showRecommend.setValueSafely(true)
                547 -> liveEnterPkFullScreen.setValueSafely(true)
                548 -> {
                    try {
                        // A missing or non-Int argument is caught and logged instead of crashing.
                        liveEnterPkStatus.setValueSafely(datas[0] as Int)
                    } catch (e: Exception) {
                        LiveLog.logError(logTag) { "EVENT_LIVE_ENTER_PK_STATUS Exception: " + e.message }
                    }
                }
                549 -> livePkStreamExit.setValueSafely(true)
                550 -> livePkShowMatchUpCard.setValueSafely(true)
                552 -> refreshPlayer()
                553 -> updateAudioOnly(datas[0] as Boolean)
                556 -> {
                    try {
                        LiveEventReporter.reportCommonEvent(datas[0] as String,
                            buildReporterMap(this@LiveRoomPlayerViewModel, screenStatusParams, pkIdParams), false)
                    } catch (e: Exception) {
                        LiveLog.logError(logTag) { "EVENT_LIVE_EVENT_REPORT Exception: " + e.message }
                    }
                }
                558 -> {
                    // The status is true for any network state except the adapter's idle state. It
                    // is posted as a background ShowStateEvent.
                    val isFreeData = (datas[0] as Int) != NetworkStatePlayerAdapter.getStateIdle()
                    postBackgroundEvent(this@LiveRoomPlayerViewModel, ShowStateEvent(isFreeData))
                    LiveLog.logInfo(logTag) { "EVENT_LIVE_FREE_DATA_STATUS status:" + datas[0] }
                }
                1025 -> controllerShow.setValueSafely(true)
                1026 -> controllerShow.setValueSafely(false)
                1027 -> playerState.setValueSafely(datas[0] as Int)
                1028 -> {
                    // Uses a safe cast, so a non-mode argument gives null, which is passed on to
                    // setValueIfChanged.
                    val mode = datas[0] as? PlayerScreenMode
                    roomData.screenMode.setValueIfChanged(mode)
                }
                // 65568 emits the session report. 65569 stores a session id only when its first
                // argument is a String.
                65568 -> reportLivePlayerEvents()
                65569 -> {
                    // The emptiness and type checks keep a bad argument from replacing the session
                    // id or throwing.
                    if (datas.isNotEmpty() && datas[0] is String) {
                        roomData.sessionId = datas[0] as String
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * TAG prefixes every LiveData name and serves as the log tag through logTag.
     */
    companion object {
        private const val TAG = "LiveRoomPlayerViewModel"
    }

}
