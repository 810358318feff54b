/*
 * Backs the live-streaming screen: each operation starts a repository call and exposes the outcome
 * through LiveData holders, some written by the repository and others derived through
 * Transformations.map. startLive, fetchLiveRoomState, loadLuckGift and loadBossEntrance pass the
 * mutable holders to the repository. updateStream, loadDanmuConfig, loadTitles and loadGiftConfig
 * instead observe the LiveData the repository returns, with this view model as lifecycle owner.
 * Up-stream address results flow into requestSpeedUp, and SpeedUpSubscriber writes speedUpInfoData
 * from both onNext and onError. Errors that are not mapped to a code go to the base class's
 * handleError.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel.base

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.MutableLiveData
import app.player.DanmakuRoomManager
import app.player.HandlerFactory
import app.player.ResourceIds3.ColorRes
import app.player.ResourceIds3.StringRes
import app.player.Result
import com.bilibili.bilibililive.api.entity.AnchorTaskInfo
import com.bilibili.bilibililive.api.entity.BaseLiveArea
import com.bilibili.bilibililive.api.entity.LiveBossEntrance
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomStartLiveInfo
import com.bilibili.bilibililive.api.entity.LiveStreamingSpeedUpInfo
import com.bilibili.bilibililive.api.entity.LuckGiftEntrance
import com.bilibili.bilibililive.api.entity.UpStreamAddrInfo
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorLuckGiftMessage
import com.bilibili.bilibililive.ui.livestreaming.model.ColoredText
import com.bilibili.bilibililive.ui.livestreaming.model.StreamLiveNotice
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.util.ResourceProvider
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LiveStreamingRepository
import rx.Observable
import rx.Subscriber
import tv.danmaku.android.log.BLog

open class LiveStreamingViewModel(private val mRepositoryLive: LiveStreamingRepository) :
    LiveStreamingBaseViewModel() {

    /**
     * Supplies the strings and colors that mapLiveState uses; while it is null, every ColoredText
     * it builds has null text and null color.
     */
    public var resourceProvider: ResourceProvider? = null

    private var closeLiveData = MutableLiveData<Result<Boolean>>()
    private var startLiveErrorData = MutableLiveData<Throwable>()

    private var liveStateData = MutableLiveData<Int>()
    private var startLiveInfoData = MutableLiveData<LiveStreamingRoomStartLiveInfo>()

    private var speedUpInfoData = MutableLiveData<LiveStreamingSpeedUpInfo>()
    private var liveResultData = MutableLiveData<Boolean>()
    private var roomInfoData = MutableLiveData<LiveStreamingRoomInfoV2>()

    /**
     * Starts as true, while pendingFlagData and switchFlagData start as false.
     */
    private var streamingEnabledData = ObservableValue(true)
    private var areaData = MutableLiveData<BaseLiveArea>()
    private var liveCodeData = MutableLiveData<Int>()
    private var luckGiftData = MutableLiveData<LuckGiftEntrance>()

    private var luckGiftMessageData = MutableLiveData<AnchorLuckGiftMessage.AnchorLuckGiftData>()
    private val liveNoticeData = MutableLiveData<StreamLiveNotice>()
    private var bossEntranceData = MutableLiveData<LiveBossEntrance>()

    private val liveStateChangeData = MutableLiveData<Int>()
    private val maxSeeUsersData = MutableLiveData<Int>()
    private val reconnectFlagData = MutableLiveData<Boolean>()

    private var pendingFlagData = ObservableValue(false)
    private var switchFlagData: MutableLiveData<Boolean> = ObservableValue(false)

    private val maxSeeUsers: LiveData<Int> by lazy { Transformations.map(maxSeeUsersData) {
        val getOrDefault = maxSeeUsersData.value ?: 0
        val getOrDefault2 = maxSeeUsers.value ?: 0
        if (getOrDefault > getOrDefault2) maxSeeUsersData.value ?: 0 else maxSeeUsersData.value
            ?: 0
    } }

    /**
     * These properties hand out the mutable holders themselves, so callers can observe them and
     * also write to them.
     */
    public val liveState get() = liveStateData
    public val startLiveError get() = startLiveErrorData

    public val startLiveInfo get() = startLiveInfoData
    public val speedUpInfo get() = speedUpInfoData

    public val liveResult get() = liveResultData
    public val roomInfo get() = roomInfoData

    public val streamingEnabled get() = streamingEnabledData
    public val area get() = areaData

    public val liveCode get() = liveCodeData
    public val luckGift get() = luckGiftData

    public val luckGiftMessage get() = luckGiftMessageData
    public val liveNotice get() = liveNoticeData
    public val bossEntrance get() = bossEntranceData

    public val liveStateChange get() = liveStateChangeData
    public val seeUsers get() = maxSeeUsersData

    public val pendingFlag get() = pendingFlagData
    public val switchFlag get() = switchFlagData

    /**
     * Each mapping runs only while its mapped LiveData is observed. mapStartLiveError,
     * handleLiveClose and their handleError calls therefore do nothing until startLiveFailureCode
     * or closeResult has an observer.
     */
    public val liveStateMapped: LiveData<ColoredText> =
        Transformations.map(liveStateChangeData, ::mapLiveState)
    public val startLiveFailureCode: LiveData<Int> =
        Transformations.map(startLiveErrorData, ::mapStartLiveError)

    public val closeResult: LiveData<Boolean> = Transformations.map(closeLiveData, ::handleLiveClose)

    /**
     * Falls back to 0 until room info has arrived. loadGiftConfig reads this value, so calling it
     * before roomInfoData is set requests room 0.
     */
    public val roomId: Long
        get() {
            var roomId = 0L
            roomInfoData.value?.let { roomId = it.room_id }
            return roomId
        }

    public fun startLive(
        roomId: Long, areaV2Id: Long, liveHandleState: Int,
        webLink: String?, startLiveScene: Int
    ) {
        // The state is set to 1 synchronously before the request, and the repository receives the
        // holders meant for its info, error and state.
        liveStateData.setValue(1)
        mRepositoryLive.startLiveStreaming(roomId, areaV2Id, liveHandleState, webLink, startLiveScene,
            startLiveInfoData, startLiveErrorData, liveStateData)
    }

    public fun fetchLiveRoomState(roomId: Long) {
        // Delegates to the repository's stopLive with liveStateData and closeLiveData; the close
        // outcome reaches callers only through closeResult.
        mRepositoryLive.stopLive(roomId, liveStateData, closeLiveData)
    }

    public fun updateStream(roomId: Long, number: Long, width: String?) {
        val stream = mRepositoryLive.getUpStreamAddr(roomId, number, width)
        // Each call observes a new LiveData with this view model as lifecycle owner, and null
        // emissions are skipped.
        stream.observe(this, Observer {
            it?.run(::handleUpStreamAddr)
        })
    }

    /**
     * An error result is only reported. A success result is turned into a speed-up request with
     * forceSpeedUp false and isChangeStream true, so info delivered through onNext is marked as a
     * stream change.
     */
    private fun handleUpStreamAddr(result: Result<UpStreamAddrInfo>) {
        val error = result.error
        if (error != null) {
            handleError(error)
        } else {
            result.value?.run {
                // A value without upStreamInfo throws at the non-null assertion. new_link becomes
                // the speed-up address, fullUrl the fallback push url, and isNeedSeepUp decides
                // whether the repository is asked at all.
                val upStreamInfo = result.value!!.upStreamInfo
                val addr = upStreamInfo!!.new_link
                val originUrl = upStreamInfo.fullUrl
                val isForceSpeedUpPush = upStreamInfo.isNeedSeepUp
                requestSpeedUp(addr, originUrl, false, isForceSpeedUpPush, true)
            }
        }
    }

    public fun loadDanmuConfig(roomId: Long, socketHelper: DanmakuRoomManager) {
        // On error the room config is reset to null before the error is reported. A success
        // without a value leaves the earlier config in place.
        mRepositoryLive.getDanmuConfig(roomId).observe(this) {
            it?.run {
                val error = it.error
                if (error != null) {
                    socketHelper.setRoomConfig(null)
                    handleError(error)
                } else {
                    it.value?.run { socketHelper.setRoomConfig(this) }
                }
            }
        }
    }

    public fun loadTitles(scale: String) {
        // TitleListObserver and GiftConfigObserver are shared singletons, so every call registers
        // the same object against a new LiveData.
        mRepositoryLive.getLiveTitles(scale).observe(this, TitleListObserver)
    }

    public fun loadGiftConfig() {
        mRepositoryLive.getGiftConfig(roomId).observe(this, GiftConfigObserver)
    }

    /**
     * Each call builds a new mapped LiveData. Errors are passed to handleError, and the value is
     * still emitted, even when it is null.
     */
    public fun getAnchorTaskEntrance(): LiveData<AnchorTaskInfo?> {
        val tasks = mRepositoryLive.getAnchorTasks()
        return Transformations.map(tasks) {
            it.error?.let { error ->
                handleError(error)
            }
            it.value
        }
    }

    public fun loadLuckGift(roomId: Long) {
        mRepositoryLive.fetchLuckGiftEntrance(roomId, luckGiftData)
    }

    public fun loadBossEntrance(roomId: Long) {
        mRepositoryLive.fetchBossEntrance(roomId, bossEntranceData)
    }

    public fun updateRoomArea(roomid: Long, area: BaseLiveArea): LiveData<BaseLiveArea?> {
        val area2 = mRepositoryLive.updateLiveArea(roomid, area)
        // An error shows the unknown-error tip before handleError. A null value clears areaData,
        // while a non-null value only shows the success tip and does not write areaData. For
        // example, an error result with no value shows the tip, reports the error, clears areaData
        // and emits null.
        return Transformations.map(area2){
            it.error?.let { error ->
                showMessageRes(StringRes.tip_room_area_unknownError)
                handleError(error)
            }
            if (it.value == null) {
                areaData.setValue(null)
            } else {
                showMessageRes(StringRes.live_streaming_update_area_success)
            }
            it.value
        }
    }

    /**
     * Returns the repository's LiveData as it is; nothing in this class stores or observes it.
     */
    public fun loadUserCount(roomId: Long): MutableLiveData<Int>  {
        val guardNum = mRepositoryLive.getGuardNum(roomId, 1, 1)
        return guardNum
    }

    public fun setSocketCallback(danmakuRoomManager: DanmakuRoomManager?) {
        danmakuRoomManager?.setNoticeListener(object : DanmakuRoomManager.NoticeListener {
            override fun onStreamNotice(streamLiveNotice: StreamLiveNotice?) {
                // The write is posted through HandlerFactory instead of being made inside the
                // listener. A null notice is still written and replaces the previous one.
                HandlerFactory.post(0) {
                    liveNotice.setValue(streamLiveNotice)
                }
            }
        })
    }

    /**
     * Inner class, so both outcomes write into the enclosing view model's speedUpInfoData;
     * originPushUrl is kept so that a failure can still report the url to push to.
     */
    inner class SpeedUpSubscriber(private val originPushUrl: String, private val isChangeStream: Boolean) :
        Subscriber<LiveStreamingSpeedUpInfo>() {
        override fun onCompleted() {}

        /**
         * Builds a fallback info that carries the original push url and isFromError = true.
         * Observers get a value on failure too, but isChangeStream is not set on it.
         */
        override fun onError(e: Throwable?) {
            val errorSpeedUpInfo = LiveStreamingSpeedUpInfo()
            errorSpeedUpInfo.originUrl = originPushUrl
            errorSpeedUpInfo.isFromError = true
            speedUpInfoData.setValue(errorSpeedUpInfo)
            tv.danmaku.android.log.BLog.d("LiveStreamingBaseViewModel", "speedUpInfo = ${errorSpeedUpInfo}")
        }

        override fun onNext(liveStreamingSpeedUpInfo: LiveStreamingSpeedUpInfo?) {
            onSpeedUp(liveStreamingSpeedUpInfo)
        }

        fun onSpeedUp(info: LiveStreamingSpeedUpInfo?) {
            // isChangeStream is copied only onto a non-null info; a null info is still written and
            // replaces the previous value.
            info?.let { it.isChangeStream = isChangeStream }
            speedUpInfoData.setValue(info)
            BLog.d("LiveStreamingBaseViewModel", "info = $info")
        }
    }

    public fun requestSpeedUp(
        addr: String?,
        originPushUrl: String,
        forceSpeedUp: Boolean,
        isForceSpeedUpPush: Boolean,
        isChangeStream: Boolean
    ) {
        if (isForceSpeedUpPush) {
            mRepositoryLive.speedUpCdn(addr, SpeedUpSubscriber(originPushUrl, isChangeStream))
        } else {
            // Without a speed-up request the original push url is delivered directly.
            val localInfo = LiveStreamingSpeedUpInfo()
            localInfo.url = originPushUrl
            // Observable.just emits on subscribe, so onNext sets speedUpInfoData on the caller's
            // thread before requestSpeedUp returns.
            Observable.just(localInfo).subscribe(
                SpeedUpSubscriber(
                    originPushUrl, isChangeStream
                )
            )
        }
    }

    /**
     * Looks for a LiveBiliApiException in the throwable itself or in its direct cause only. For
     * example, a RuntimeException wrapping one with mCode -801 returns -801 without calling
     * handleError.
     */
    private fun mapStartLiveError(throwable: Throwable): Int {
        var liveApiException: LiveBiliApiException? = null
        var errorCode = 0

        if (throwable is LiveBiliApiException) {
            liveApiException = throwable
        } else if (throwable.cause is LiveBiliApiException) {
            liveApiException = throwable.cause as LiveBiliApiException
        }

        if (liveApiException != null) {
            // Only these three codes are returned as they are. Any other code, or a throwable with
            // no LiveBiliApiException at the first two levels, is passed to handleError and yields
            // 0.
            when (liveApiException.mCode) {

                -802 -> {
                    errorCode = -802
                }
                -801 -> {
                    errorCode = -801
                }

                -701 -> {
                    errorCode = -701
                }
                else -> handleError(throwable)
            }
        } else {
            handleError(throwable)
        }
        return errorCode
    }

    /**
     * 0 gives the connecting tip in red, 1 and 3 the living-on tip in green, and 2, 5 and 6 the
     * failed tip in dark gray. Any other state, null included, gives the start-living tip in
     * orange.
     */
    private fun mapLiveState(state: Int?): ColoredText {
        return when (state) {
            0 -> ColoredText(
                resourceProvider?.getString(StringRes.tip_connecting),
                resourceProvider?.getColor(ColorRes.red_light)
            )
            1, 3 -> ColoredText(
                resourceProvider?.getString(StringRes.tip_living_on),
                resourceProvider?.getColor(ColorRes.green_light)
            )
            2, 5, 6 -> ColoredText(
                resourceProvider?.getString(
                    StringRes.tip_connecting_failed
                ), resourceProvider?.getColor(ColorRes.gray_dark)
            )
            else -> ColoredText(
                resourceProvider?.getString(StringRes.tip_start_living),
                resourceProvider?.getColor(ColorRes.orange)
            )
        }
    }

    /**
     * Without an error the result is true. With an error, whatever handleError returns becomes the
     * result.
     */
    private fun handleLiveClose(booleanResult: Result<Boolean>): Boolean {
        var finished = true
        val error = booleanResult.error
        error?.run {
            finished = handleError(this)
        }
        return finished
    }
}
