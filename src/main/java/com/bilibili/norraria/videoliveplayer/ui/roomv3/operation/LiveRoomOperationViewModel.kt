/*
 * Turns live-room operation data into LiveData values and posted events for the room UI and the
 * player. The view model listens to four sources on the shared room data: room banner info, LPL
 * broadcast events, voice-link loader status and live status. Banner info sets the super banner,
 * the input banners and the LOL-room flag, and may start the guess countdown timer. The timer
 * pushes panel and banner states every second. Broadcasts are run on a delayed handler task that
 * refetches match info or banners, or shows a guess result. mIsLOLActivityRoom is shared state: it
 * decides which broadcast branch runs and whether the voice banner may show. onCleared must cancel
 * the timer.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operation

import android.arch.lifecycle.Observer
import android.os.CountDownTimer
import android.text.TextUtils
import app.player.HandlerFactory
import app.player.LiveLog
import app.player.LplBroadcastEvent
import app.R
import app.player.TeenagerModeManager
import app.player.TimeFormat2
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.danmaku.models.NorraRiaLPLBroadcastInfo
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaActivityLOLMatchInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLplContent
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.AgoraLoaderStatus
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LiveRoomUpdateWalletEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.MoneyAmountInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.ParcelableEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SerializableEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getParentAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.isTeenagersMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.okretro.ApiCallback
import java.io.IOException
import java.util.Random
import retrofit2.HttpException
import tv.danmaku.android.log.BLog

/**
 * 直播间运营类数据的缓存与分发
 * 包括超级Banner、输入框Banner、LOL/LPL活动及语音Banner等
 */
class LiveRoomOperationViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData) {

    /**
     * TAG is both the log tag and the prefix of every LiveData name, e.g.
     * "LiveRoomOperationViewModel_roomSuperBanner".
     */
    companion object {
        private const val TAG = "LiveRoomOperationViewModel"
    }

    /**
     * 直播间超级Banner
     */
    val roomSuperBanner: SafeMutableLiveData<NorraRiaRoomBanner.LiveSuperBanner> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<NorraRiaRoomBanner.LiveSuperBanner>("${TAG}_roomSuperBanner") }

    /**
     * LOL活动直播间的输入框Banner
     */
    val lolInputBanner: SafeMutableLiveData<NorraRiaRoomBanner> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<NorraRiaRoomBanner>("${TAG}_lolInputBanner") }

    /**
     * 普通直播间的输入框Banner
     */
    val normalInputBanner: SafeMutableLiveData<NorraRiaRoomBanner> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<NorraRiaRoomBanner>("${TAG}_normalInputBanner") }

    /**
     * 房间活动ui显示的lol赛事信息
     */
    val activityLOLMatchInfo: SafeMutableLiveData<NorraRiaActivityLOLMatchInfo> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<NorraRiaActivityLOLMatchInfo>("${TAG}_activityLOLMatchInfo") }

    /**
     * 标记赛事信息拉取失败的状态
     */
    val fetchLOLMatchInfoFailed: SafeMutableLiveData<Boolean> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<Boolean>("${TAG}_fetchLOLMatchInfoFailed") }

    /**
     * LOL竞猜面板的倒计时状态
     */
    val lolGuessPanelStatus: SafeMutableLiveData<OperationCountdown> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<OperationCountdown>("${TAG}_lolGuessPanelStatus") }

    /**
     * LPL Banner的状态
     */
    val lplBannerStatus: SafeMutableLiveData<OperationMessage> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<OperationMessage>("${TAG}_lplBannerStatus") }

    /**
     *直播间显示竞猜结果的弹窗
     */
    val showGuessResultDialog: SafeMutableLiveData<OperationDialogInfo> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<OperationDialogInfo>("${TAG}_showGuessResultDialog") }

    /**
     * 直播间LPL投票键盘显示状态
     */
    val showLPLVotePanel: SafeMutableLiveData<Boolean> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<Boolean>("${TAG}_showLPLVotePanel") }

    /**
     * 直播间LPL竞猜键盘显示状态
     */
    val showLPLGuessPanel: SafeMutableLiveData<Boolean> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<Boolean>("${TAG}_showLPLGuessPanel") }

    /**
     * 直播间LPL面板隐藏
     */
    val dismissLPLPanel: SafeMutableLiveData<Int> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<Int>("${TAG}_dismissLPLPanel") }

    /**
     * 运营位点击后的跳转链接
     */
    val operationViewClickedEvent: SafeMutableLiveData<String> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<String>("${TAG}_operationViewClickedEvent") }

    // 语音Banner：是否展示、图标、语音连麦状态
    val voiceBanner: SafeMutableLiveData<Triple<Boolean, String?, Int?>> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<Triple<Boolean, String?, Int?>>("${TAG}_voiceBanner") }

    /**
     * At most one timer is kept. Each new start cancels the previous one, and the timer is also
     * cancelled on a "guess_end" broadcast and in onCleared.
     */
    private var mLolCountDownTimer: CountDownTimer? = null // lol竞猜倒计时
    /**
     * Overwritten by every banner update, and forced to true by fetchLPLEntrance. Read at run time
     * by canShowVoiceBanner and mLPLActivityTask, so a later banner can change which broadcast
     * branch runs.
     */
    private var mIsLOLActivityRoom = false // 是否为LOL活动直播间
    /**
     * Null until the first AgoraLoaderStatus arrives. It is cached so the live-status observer can
     * redraw the voice banner without a new loader event.
     */
    private var voiceStatus: Int? = null // 语音连麦状态
    /**
     * Holds agoraLibLoaderComplete from the last loader event. refreshVoiceBanner hides the banner
     * while it is false.
     */
    private var isPanelVisible = false
    /**
     * Written before the delayed task is posted, so the task always reads the newest broadcast and
     * not the one that queued it.
     */
    private var lplBroadcastInfo: NorraRiaLPLBroadcastInfo? = null // 最近一次收到的lpl广播信息

    /**
     * Subscriptions are set up once, at construction, and are tied to this view model as lifecycle
     * owner.
     */
    init {
        // Null banner values and restricted teenager mode are both dropped, so the previous
        // LiveData values stay as they are.
        roomData.roomBannerInfo.observe(this, TAG, Observer<NorraRiaRoomBanner> {
            if(it != null && !TeenagerModeManager.getInstance().isRestricted("live")) {
                handleRoomBanner(it)
            }
        })

        // The shared subject carries many event types, and only LplBroadcastEvent passes the
        // filter. In RxJava an error ends the subscription, and the error handler here only logs
        // it.
        roomData.mainRxData.subject
                .filter { LplBroadcastEvent::class.java.isInstance(it) }
                .cast(LplBroadcastEvent::class.java)
                .subscribe({
                    if(!TeenagerModeManager.getInstance().isRestricted("live")) {
                        handleLPLBroadcastEvent(it.lolActionInfo)
                    }
                }, {
                    // Logged only. No retry or resubscription follows.
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e("mainRxData", "handle ${LplBroadcastEvent::class.java.simpleName} onerror:${it.message}")
                    }
                })

        // 语音连麦状态变化时缓存状态并刷新语音Banner
        roomData.mainRxData.subject
                .filter { AgoraLoaderStatus::class.java.isInstance(it) }
                .cast(AgoraLoaderStatus::class.java)
                .subscribe({
                    // Both values are cached before refreshing, because the live-status observer
                    // below reuses them.
                    voiceStatus = it.status
                    isPanelVisible = it.agoraLibLoaderComplete
                    // Passes the current live status, which may still be null. refreshVoiceBanner
                    // then hides the banner.
                    refreshVoiceBanner(voiceStatus, isPanelVisible, roomData.liveStatus.value)
                }, {
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e("mainRxData", "handle ${AgoraLoaderStatus::class.java.simpleName} onerror:${it.message}")
                    }
                })

        // 直播状态变化时刷新语音Banner
        roomData.liveStatus.observe(this, TAG, Observer<Int> {
            // A null live status is skipped. A non-null one redraws the voice banner using the
            // cached voiceStatus and isPanelVisible.
            it?.let {
                refreshVoiceBanner(voiceStatus, isPanelVisible, roomData.liveStatus.value)
            }
        })
    }

    /**
     * A task already posted by handleLPLBroadcastEvent still runs, but it finds lplBroadcastInfo
     * null and returns early. Cancelling stops further onTick and onFinish callbacks.
     */
    override fun onCleared() {
        lplBroadcastInfo = null
        mLolCountDownTimer?.cancel()
        super.onCleared()
    }

    /**
     * 判断语音Banner是否可以展示
     */
    fun canShowVoiceBanner(): Boolean {
        // 青少年模式、LOL活动直播间或输入框Banner不少于2个时不展示
        return when {
            // The checks run in order, so teenager mode wins even in an LOL room.
            isTeenagersMode(this) -> {
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "isTeenagersMode is true")
                }

                false
            }
            // Reflects the latest banner or entrance reply, not the initial room state.
            mIsLOLActivityRoom -> {
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "mIsLOLActivityRoom is true")
                }
                false
            }
            else -> {
                // Example: a null list returns true, a list of 0 or 1 items returns true, and a
                // list of 2 or more returns false.
                val bannerList = roomData.roomBannerInfo.value?.inputBannerList
                if (bannerList != null) {
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(TAG, "inputBannerList size >= 2")
                    }

                    return bannerList.size < 2
                }

                return true
            }
        }
    }

    /**
     * 判断voice Banner是否存在
     */
    fun isVoiceBannerShown(): Boolean {
        // Returns false until voiceBanner has been set at least once.
        val showVoiceBannerResult = voiceBanner.value
        return showVoiceBannerResult?.first ?: false
    }

    /**
     * 处理直播间Banner数据并分发
     */
    private fun handleRoomBanner(roomBanner: NorraRiaRoomBanner) {
        // When landscape, the super banner is skipped and not cleared, so observers keep whatever
        // value they had before.
        if (roomBanner.superBanner != null) {
            // 横屏时不展示超级Banner
            if (roomData.screenMode.value != PlayerScreenMode.LANDSCAPE) {
                roomSuperBanner.setValueSafely(roomBanner.superBanner)
            }
        }

        // Written before the branches, so a later voice-banner refresh sees the new value.
        mIsLOLActivityRoom = roomBanner.isLolActivityRoom

        // The whole banner goes to lolInputBanner, and the event carries the same object.
        if (roomBanner.isLolActivityRoom) {
            lolInputBanner.setValueSafely(roomBanner)
            postEvent(MessageArgsEvent("LiveRoomPlayerEventLOLInputBannerUpdate", roomBanner))

            // Uses match info already present in roomInfo, so the countdown can start without
            // waiting for fetchLOLMatchInfo.
            roomData.roomInfo?.let {
                val lolMatchInfo = it.lolMatchInfo
                if (lolMatchInfo != null) {
                    activityLOLMatchInfo.setValueSafely(lolMatchInfo)
                    startLOLGuessCountDownTimer(lolMatchInfo)
                }
            }
        } else {
            // A null or empty list leaves normalInputBanner unchanged and posts no refresh event.
            val noticeBannerList  = roomBanner.inputBannerList
            if (noticeBannerList != null && noticeBannerList.isNotEmpty()) {
                normalInputBanner.setValueSafely(roomBanner)
                postEvent(MessageArgsEvent("LiveRoomPlayerEventRefreshInputBanner", noticeBannerList))
            }
        }
    }

    /**
     * 请求赛事信息接口
     */
    fun fetchLOLMatchInfo() {
        // Every request restarts the countdown on success, so repeated broadcasts resync the timer
        // with the server timestamp.
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "fetchLOLMatchInfo() start")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, "fetchLOLMatchInfo() start")
        }
        // The request is keyed only by room id. Results come back through the callback, not as a
        // return value.
        LiveApiClient.getInstance().getActivityLolMatchInfo(getRoomId(roomData), object : ApiCallback<NorraRiaActivityLOLMatchInfo>() {
            // A null payload is only logged. activityLOLMatchInfo and the running timer are left
            // unchanged.
            override fun onDataSuccess(data: NorraRiaActivityLOLMatchInfo?) {
                if (data == null) {
                    if (LiveLog.isLevelEnabled(2)) {
                        BLog.w(TAG, "fetchLOLMatchInfo() -> onDataSuccess, data is null")
                    }
                } else {
                    // The value is published before the timer starts, so observers have the match
                    // info when the first status arrives.
                    activityLOLMatchInfo.setValueSafely(data)
                    startLOLGuessCountDownTimer(data)
                }
            }

            // Observers receive true on every failure, including one with a null throwable.
            override fun onError(t: Throwable?) {
                fetchLOLMatchInfoFailed.setValueSafely(true)
                if (LiveLog.isLevelEnabled(1)) {
                    if (t != null) {
                        BLog.e(TAG, "fetchLOLMatchInfo() occur error, isBizError?=${t is BiliApiException}", t)
                    } else {
                        BLog.e(TAG, "fetchLOLMatchInfo() occur error, isBizError?=${false}")
                    }
                }
            }

        })
    }

    /**
     * 根据赛事信息启动lol竞猜倒计时
     */
    private fun startLOLGuessCountDownTimer(lolMatchInfo: NorraRiaActivityLOLMatchInfo) {
        // A null or empty guess list does nothing. Only the first entry is used, and a null first
        // entry also returns early.
        val guessInfo = lolMatchInfo.guessInfo
        if (guessInfo != null) {
            if (guessInfo.isEmpty()) {
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "startLOLGuessCountDownTimer() start, but guessInfo is empty")
                }
            } else {
                val guess = guessInfo[0]
                if (guess == null) {
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(TAG, "startLOLGuessCountDownTimer(), guessInfo is null")
                    }

                    return
                }

                // The three values are in seconds and the products are in milliseconds. guessTotal
                // is the time from the server timestamp to the end. guessDiff is the length of the
                // guess window.
                val time = lolMatchInfo.timestamp
                val beginTime = guess.beginTime
                val endTime = guess.endTime
                var guessTotal = (endTime - time) * 1000
                val guessDiff = (endTime - beginTime) * 1000
                // Example: time=100, beginTime=160, endTime=400 gives guessTotal=300000 and
                // guessDiff=240000. If endTime is at or before time, the panel gets status 1 at
                // once and no timer is created.
                if (guessTotal <= 0) {
                    if (LiveLog.isForceLog()) {
                        BLog.d(TAG, "startLOLGuessCountDownTimer(), guessTotal <= 0")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        BLog.i(TAG, "startLOLGuessCountDownTimer(), guessTotal <= 0")
                    }
                    lolGuessPanelStatus.setValueSafely(OperationCountdown(1))
                } else {
                    // The old timer is cancelled before it is replaced, so two timers never post
                    // states at the same time.
                    mLolCountDownTimer?.cancel()
                    // Ticks every 1000 ms for guessTotal milliseconds. millis is the time left
                    // until endTime.
                    mLolCountDownTimer = object : CountDownTimer(guessTotal.toLong(), 1000) {
                        override fun onTick(millis: Long) {
                            // Before the window opens: with the numbers above, millis=290000 gives
                            // left=50000, the time left until beginTime. That value is formatted
                            // for the banner and sent to the panel with status 2.
                            if (millis > guessDiff) {
                                val left = millis - guessDiff
                                val text = TimeFormat2.formatTime(left)
                                postEvent(MessageArgsEvent("LiveRoomPlayerEventLOLCountDownInputBanner", text))
                                lplBannerStatus.setValueSafely(OperationMessage(1, text))
                                lolGuessPanelStatus.setValueSafely(OperationCountdown(2, left))
                                if (LiveLog.isForceLog()) {
                                    BLog.d(TAG, "mLolCountDownTimer -> onTick, left time to start is $left")
                                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                    BLog.i(TAG, "mLolCountDownTimer -> onTick, left time to start is $left")
                                }
                            } else {
                                // Inside the window, the "on going" string is shown. It falls back
                                // to empty text if no application is available. The panel gets
                                // status 3 with millis, the time left until endTime.
                                val text = BiliContext.application()?.getString(R.string.live_on_going) ?: ""
                                postEvent(MessageArgsEvent("LiveRoomPlayerEventLOLCountDownInputBanner", text))
                                lplBannerStatus.setValueSafely(OperationMessage(1, text))
                                lolGuessPanelStatus.setValueSafely(OperationCountdown(3, millis))
                                if (LiveLog.isForceLog()) {
                                    BLog.d(TAG, "mLolCountDownTimer -> onTick, millis=$millis, left time to end is ${TimeFormat2.formatTime(millis)}")
                                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                    BLog.i(TAG, "mLolCountDownTimer -> onTick, millis=$millis, left time to end is ${TimeFormat2.formatTime(millis)}")
                                }
                            }
                        }

                        // On finish, the input banner text is cleared, the LPL banner gets status
                        // 2 and the panel gets status 1, the same panel state as an
                        // already-expired guess.
                        override fun onFinish() {
                            postEvent(MessageArgsEvent("LiveRoomPlayerEventLOLCountDownInputBanner", ""))
                            lplBannerStatus.setValueSafely(OperationMessage(2))
                            lolGuessPanelStatus.setValueSafely(OperationCountdown(1))
                            if (LiveLog.isForceLog()) {
                                BLog.d(TAG, "mLolCountDownTimer -> onFinished")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                BLog.i(TAG, "mLolCountDownTimer -> onFinished")
                            }
                        }
                    }
                    // start() is called only on the new instance, after the previous one was
                    // cancelled above.
                    mLolCountDownTimer?.start()
                }
            }
        }
    }

    /**
     * LPL广播处理，随机延迟1~2秒后执行mLPLActivityTask，避免所有客户端同时请求
     */
    private fun handleLPLBroadcastEvent(t: NorraRiaLPLBroadcastInfo) {
        // nextInt(2) returns 0 or 1, so the delay is 1 or 2 seconds.
        val randSeconds = Random().nextInt(2) + 1
        // Removing the pending task before reposting it merges a burst of broadcasts. Only the
        // newest broadcast, stored here, is handled once the delay ends.
        lplBroadcastInfo = t
        HandlerFactory.removeCallbacks(0, mLPLActivityTask)
        HandlerFactory.postDelayed(0, mLPLActivityTask, randSeconds * 1000L)

        if(LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, "handleLPLBroadcastEvent() -> randSeconds: $randSeconds")
        }
    }

    /**
     * The branch is chosen from mIsLOLActivityRoom when the task runs, not when the broadcast
     * arrived.
     */
    private val mLPLActivityTask = Runnable {
        // Null when nothing was received yet or after onCleared.
        if(lplBroadcastInfo == null) {
            if(LiveLog.isLevelEnabled(3)) {
                BLog.i(TAG, "mLPLActivityTask is started, but the lplInfo is null")
            }
            return@Runnable
        }

        // In a non-LOL room every action, whatever its type, just refetches banners. The reply may
        // turn the room into an LOL room.
        if (!mIsLOLActivityRoom) {
            // 非LOL活动直播间，拉取LPL入口信息
            fetchLPLEntrance()
        } else {
            // Actions not listed here are ignored in an LOL room.
            when (lplBroadcastInfo?.action) {
                "vote_begin", "guess_begin", "vote_end" -> fetchLOLMatchInfo()
                "guess_result" -> {
                    // A null result ends the task with no dialog and no wallet reload.
                    val guessResult = lplBroadcastInfo?.guessInfo?.guessResult
                    if(guessResult == null) {
                        if(LiveLog.isLevelEnabled(3)) {
                            BLog.i(TAG, "mLPLActivityTask() -> LPL_ACTION_GUESS_RESULT, guessResult is null")
                        }
                        return@Runnable
                    }

                    // Logs the target uid and message before the ownership check, so results for
                    // other users are logged too.
                    if(LiveLog.isForceLog()) {
                        BLog.d(TAG, "mLPLActivityTask() -> LPL_ACTION_GUESS_RESULT, guess.uid=${guessResult.uid}, msg:${guessResult.msg}")
                    } else if(LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        BLog.i(TAG, "mLPLActivityTask() -> LPL_ACTION_GUESS_RESULT, guess.uid=${guessResult.uid}, msg:${guessResult.msg}")
                    }

                    // 广播数据中的uid为自己时展示结果
                    if (getUid(roomData) > 0 && getUid(roomData) == guessResult.uid) {
                        // The dialog needs both an application context for the title and a
                        // non-null message. The wallet check below runs either way.
                        BiliContext.application()?.let {
                            val title = it.getString(R.string.live_lpl_guess_tip_title)
                            guessResult.msg?.let {
                                showGuessResultDialog.setValueSafely(OperationDialogInfo(title ,it))
                            }
                        }

                        // Only a result with status 0 posts a wallet reload.
                        if (guessResult.status==0) {
                            postEvent(LiveRoomUpdateWalletEvent(reload = true))
                        }
                    }
                }
                "guess_end" -> {
                    // Stops local counting at once and clears both banners, then refetches. A
                    // successful fetch may start a new timer.
                    mLolCountDownTimer?.cancel()
                    lplBannerStatus.setValueSafely(OperationMessage(2))
                    postEvent(MessageArgsEvent("LiveRoomPlayerEventLOLCountDownInputBanner", ""))
                    fetchLOLMatchInfo()
                }
            }
        }
    }

    /**
     * 拉取直播间Banner，若为LOL活动直播间则标记并请求赛事信息
     */
    private fun fetchLPLEntrance() {
        // Fetches the full room banner using room, anchor, area and parent area ids.
        LiveApiClient.getInstance().getRoomBannerInfo(
                getRoomId(roomData),
                getAnchorUid(roomData),
                getAreaId(roomData),
                getParentAreaId(roomData), object : ApiCallback<NorraRiaRoomBanner>() {
            // Logged at either level depending on the force-log switch. The payload is only
            // checked for null here.
            override fun onDataSuccess(data: NorraRiaRoomBanner?) {
                if (LiveLog.isForceLog()) {
                    BLog.d(TAG, "fetchLPLEntrance() -> onDataSuccess, data is null? ${data == null}")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "fetchLPLEntrance() -> onDataSuccess, data is null? ${data == null}")
                }

                // Only an LOL activity reply acts. A non-LOL or null reply changes nothing and
                // does not set the flag back to false.
                if (data != null && data.isLolActivityRoom) {
                    mIsLOLActivityRoom = true
                    // The banner is posted as a parcelable under this key, along with the LiveData
                    // and message event below.
                    postEvent(ParcelableEvent("LiveRoomPlayerParamsbundle_key_player_params_live_up_session_tracker_key", data))

                    // 请求赛事信息
                    fetchLOLMatchInfo()

                    // The match fetch is asynchronous, so the input banner is published before any
                    // match info arrives.
                    lolInputBanner.setValueSafely(data)
                    postEvent(MessageArgsEvent("LiveRoomPlayerEventLOLInputBannerUpdate", data))
                }
            }

            // Failures are only logged. The room stays non-LOL until a later broadcast retries.
            override fun onError(t: Throwable) {
                if (LiveLog.isLevelEnabled(1)) {
                    BLog.e(TAG, "fetchLPLEntrance() occur error", t)
                }
            }

        })
    }

    /**
     * LPL投票
     */
    fun requestLPLVote(matchId: Int, teamId: Int, playerId: Int, voteNum: Int) {
        // Parameters are logged before validation, so rejected calls are logged too.
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "requestLPLVote matchId:${matchId}, teamId:${teamId}, playerId:${playerId}, num:${voteNum}")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, "requestLPLVote matchId:${matchId}, teamId:${teamId}, playerId:${playerId}, num:${voteNum}")
        }
        // Any non-positive argument stops the request. Only a missing player shows a toast, and
        // other invalid values return silently.
        if (matchId <= 0 || playerId <= 0 || teamId <= 0 || voteNum <= 0) {
            var context =  BiliContext.application()
            if (context != null && playerId <= 0) {
                // 未选择选手的提示
                ToastHelper.showToastShort(context, R.string.live_lpl_vote_please_choice_player)
            }
            return
        }
        // The reply has no body, so success is judged by onDataSuccess alone.
        LiveApiClient.getInstance().activityLOLVote(matchId, teamId, playerId, voteNum, object : ApiCallback<Void>() {
            override fun onDataSuccess(data: Void?) {
                // Reloads the wallet before the toast, because voting changes the balance.
                postEvent(LiveRoomUpdateWalletEvent(reload = true))
                var context =  BiliContext.application()
                if (context != null) {
                    // 投票成功toast
                    ToastHelper.showToastShort(context, R.string.live_vote_to_support_success)
                }

                if (LiveLog.isForceLog()) {
                    BLog.d(TAG, "activityLOLVote() -> onDataSuccess()")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "activityLOLVote() -> onDataSuccess()")
                }
            }

            // Error handling runs in three steps: log, optionally open the pay panel, then toast
            // the message.
            override fun onError(t: Throwable?) {
                // 投票error
                if (LiveLog.isLevelEnabled(1)) {
                    if (t != null) {
                        BLog.e(TAG, "requestLPLVote() error, matchId:${matchId}, teamId:${teamId}, playerId:${playerId}, voteNum:${voteNum}", t)
                    } else {
                        BLog.e(TAG, "requestLPLVote() error, matchId:${matchId}, teamId:${teamId}, playerId:${playerId}, voteNum:${voteNum}")
                    }
                }

                // Error code 2 closes the panel with value 1 and opens the pay panel.
                // requestLPLGuess sends 2 in the same case, so observers can tell which panel the
                // call came from.
                if (t is BiliApiException) {
                    val exception = t as BiliApiException
                    if (exception.mCode == 2) {
                        dismissLPLPanel.setValueSafely(1)
                        // 调起充值面板
                        postEvent(MoneyAmountInfo(4))
                    }
                }

                // Any non-null error shows its message, including after the pay panel was opened
                // for code 2.
                if (t != null) {
                    var context =  BiliContext.application()
                    if (context != null) {
                        // 投票error
                        ToastHelper.showToastShort(context, t.message)
                    }
                }
            }

        })
    }

    /**
     * LPL竞猜
     */
    fun requestLPLGuess(matchId: Int, teamId: Int, guessId: Int) {
        // Invalid arguments are only logged and produce no toast, unlike requestLPLVote.
        if (matchId <= 0 || guessId <= 0 || teamId <= 0) {
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(TAG, "requestLPLGuess() params invalid, matchId:${matchId}, teamId:${teamId}, guessId:${guessId}")
            }
            return
        }
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, "requestLPLGuess() -> invoked, matchId:${matchId}, teamId:${teamId}, guessId:${guessId}")
        }
        // The reply content becomes the message of the success dialog.
        LiveApiClient.getInstance().activityLOLJoinGuess(matchId, teamId, guessId, object : ApiCallback<NorraRiaLplContent>() {
            override fun onDataSuccess(data: NorraRiaLplContent?) {
                // A null reply or empty content shows no dialog and does not reload the wallet.
                if (data == null || TextUtils.isEmpty(data.content)) {
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(TAG, "activityLOLJoinGuess() -> onDataSuccess, data is null? ${data == null} ")
                    }
                    return
                }
                postEvent(LiveRoomUpdateWalletEvent(reload = true))
                val title = BiliContext.application()?.getString(R.string.live_lpl_guess_success) ?: ""
                // data is known to be non-null after the check above.
                val message = data!!.content
                showGuessResultDialog.setValueSafely(OperationDialogInfo(title, message))

                if (LiveLog.isForceLog()) {
                    BLog.d(TAG, "activityLOLJoinGuess() -> onDataSucess invoked")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    BLog.i(TAG, "activityLOLJoinGuess() -> onDataSucess invoked")
                }
            }

            override fun onError(t: Throwable) {
                if (LiveLog.isLevelEnabled(1)) {
                    // The error code is logged as 0 for errors that are not BiliApiException.
                    BLog.e(TAG, "activityLOLJoinGuess error, code:${if (t is BiliApiException) t.mCode else 0}, matchId:${matchId}, teamId:${teamId}, guessId:${guessId}", t)
                }

                // Toasts need an application context. Error types other than the three checked
                // below get no toast.
                BiliContext.application()?.let {
                    if (t is BiliApiException) {
                        val exception = t as BiliApiException
                        if (exception.mCode == 2) {
                            // Code 2 closes the guess panel with value 2 and opens the pay panel.
                            // The server message is still toasted afterwards.
                            dismissLPLPanel.setValueSafely(2)
                            // 调起充值面板
                            postEvent(MoneyAmountInfo(4))
                        }
                        ToastHelper.showToastLong(it, exception.message)
                    } else if (t is HttpException) {
                        ToastHelper.showToastLong(it, R.string.network_unavailable)
                    } else if (t is IOException) {
                        ToastHelper.showToastLong(it, R.string.no_network)
                    }
                }
            }

        })
    }

    /**
     * 输入框运营Banner点击处理：充值链接打开充值面板，其他链接交由UI层跳转
     */
    fun handleInputBannerClicked(item: NorraRiaRoomBanner.BannerItem) {
        // The jump URL is logged before dispatch, including empty ones.
        if(LiveLog.isForceLog()) {
            BLog.d(TAG, "handleInputBannerClicked(), jumpUrl : ${item.jumpUrl}")
        } else if(LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, "handleInputBannerClicked(), jumpUrl : ${item.jumpUrl}")
        }

        // The match is on the exact string. Only that URL opens the pay panel instead of
        // navigating.
        if (TextUtils.equals(item.jumpUrl, "bilibili://live/panel/pay")) {
            postEvent(MoneyAmountInfo(4))

            if(LiveLog.isLevelEnabled(3)) {
                BLog.i(TAG, "handleInputBannerClicked() -> openPayPanel()")
            }
        } else {
            // Non-empty URLs are handed to the UI through LiveData. An empty or null URL does
            // nothing.
            if (!TextUtils.isEmpty(item.jumpUrl)) {
                operationViewClickedEvent.setValueSafely(item.jumpUrl)
            }
        }

        // The click is reported on every path, with the item id sent as a string under operate_id.
        LiveEventReporter.reportCommonEvent("room_operation_click", buildReporterMap(getScreenStatusParams(), getRoomIdParams()).addParams("operate_id", item.id.toString()))
    }

    /**
     * 根据语音连麦状态获取Banner图标
     * -2、0：关闭；-1：开启；1、2：等待；3：开启中
     */
    private fun getVoiceBannerText(status: Int?): String {
        // A missing roomInfo, voiceInfo or columns, or a status not listed above such as null or
        // -3, returns an empty string.
        val roomInfo = roomData.roomInfo
        var voiceBanner = ""
        if (roomInfo != null) {
            val voiceInfo = roomInfo.voiceInfo
            if (voiceInfo != null) {
                val columns = voiceInfo.vocieJoinColumns
                if (columns != null) {
                    if (status == -2 || status == 0) {
                        voiceBanner = columns.iconClose
                    } else if (status == -1) {
                        voiceBanner = columns.iconOpen
                    } else if (status == 1 || status == 2) {
                        voiceBanner = columns.iconWait
                    } else if (status == 3) {
                        voiceBanner = columns.iconStarting
                    }
                }
            }
        }
        return voiceBanner
    }

    /**
     * 更新语音Banner的显示
     */
    private fun refreshVoiceBanner(status: Int?, isPanelVisible: Boolean, livestatusValue: Int?) {
        // Status -3 hides the banner before any other check, so teenager mode, panel visibility
        // and live status do not matter for it.
        if (status == -3) {
            val voiceBannerInfo = Triple(false, null, 0)
            postEvent(SerializableEvent(
                    "LiveRoomPlayerParamsbundle_key_room_player_params_voice_banner_info",
                    voiceBannerInfo))
            postEvent(MessageArgsEvent("LiveRoomPlayerEventRefreshVoiceBanner",
                    voiceBannerInfo))
            voiceBanner.setValueSafely(voiceBannerInfo)
            return
        }
        // Example: status=1, panel visible, live status 1, not an LOL room and at most one input
        // banner gives Triple(true, iconWait, 1). A null live status or any other value hides the
        // banner.
        if (canShowVoiceBanner() && isPanelVisible && livestatusValue != null && livestatusValue == 1) {
            val voiceBannerInfo = Triple(true, getVoiceBannerText(status), status)
            // The LiveData is set first and the player parameters and refresh event follow with
            // the same triple.
            voiceBanner.setValueSafely(voiceBannerInfo)
            // 同步至播放器参数
            postEvent(SerializableEvent(
                    "LiveRoomPlayerParamsbundle_key_room_player_params_voice_banner_info",
                    voiceBannerInfo))
            postEvent(MessageArgsEvent("LiveRoomPlayerEventRefreshVoiceBanner",
                    voiceBannerInfo))
        } else {
            // Uses the same hidden triple as the -3 branch, with 0 as the status rather than the
            // real status.
            val voiceBannerInfo = Triple(false, null, 0)
            postEvent(SerializableEvent(
                    "LiveRoomPlayerParamsbundle_key_room_player_params_voice_banner_info",
                    voiceBannerInfo))
            postEvent(MessageArgsEvent("LiveRoomPlayerEventRefreshVoiceBanner",
                    voiceBannerInfo))
            voiceBanner.setValueSafely(voiceBannerInfo)
        }
    }
}
