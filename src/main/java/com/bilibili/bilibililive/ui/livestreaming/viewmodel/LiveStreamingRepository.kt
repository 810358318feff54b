/*
 * Wraps the live-streaming network calls (start and stop broadcast, upstream address, CDN
 * speed-up, danmaku and gift config, titles, room area, anchor tasks, entrances and guard count)
 * and turns their callbacks into LiveData updates. Some methods write into LiveData the caller
 * passes in, while others create a fresh MutableLiveData, return it at once and fill it later when
 * the callback fires. Each callback's onSuccess forwards to a local helper that sets the value;
 * failures are wrapped in Result.failure, filtered, or dropped, depending on the method. Loading
 * state is shared through the caller's isLoading LiveData, and speedUpCdn alone uses RxJava
 * instead of ApiCallback.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.net.Uri
import com.bilibili.okretro.ApiCallback
import app.player.Result
import app.player.SchedulerProvider
import com.bilibili.api.BiliApiException
import com.bilibili.bilibililive.api.entity.AnchorTaskInfo
import com.bilibili.bilibililive.api.entity.BaseLiveArea
import com.bilibili.bilibililive.api.entity.NorraRiaGuardTopList
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomDanmuConfig
import com.bilibili.bilibililive.api.entity.ChangeLiveStreamInfo
import com.bilibili.bilibililive.api.entity.LiveBossEntrance
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomStartLiveInfo
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomStopLiveInfo
import com.bilibili.bilibililive.api.entity.LiveStreamingSpeedUpInfo
import com.bilibili.bilibililive.api.entity.LuckGiftEntrance
import com.bilibili.bilibililive.api.entity.UpStreamAddrInfo
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException
import com.bilibili.bilibililive.api.livestream.LiveStreamApi
import com.bilibili.bilibililive.api.livestream.LiveStreamSpeedUpApi
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle
import rx.Observable
import rx.Subscriber
import tv.danmaku.android.log.BLog

/**
 * Holds no fields besides the log tag, so every call is independent and results live only in the
 * LiveData objects passed in or returned.
 */
@Suppress("unused")
open class LiveStreamingRepository {

    /**
     * Both outcomes clear loading before publishing, so observers see the loading value 2 before
     * the start info or error; this method writes no loading value when the request begins. A null
     * success body is still posted as the start info.
     */
    fun startLiveStreaming(roomId: Long, areaLiveId: Long, orientation: Int, verify: String?, streamLinesType: Int, startLiveSuccessInfo: MutableLiveData<LiveStreamingRoomStartLiveInfo>, startLiveFailureInfo: MutableLiveData<Throwable>, isLoading: MutableLiveData<Int>) {
        BLog.d(TAG,"roomId = $roomId, orientation = $orientation")
        LiveStreamApi.getInstance().startLiveStream(roomId, areaLiveId, orientation, verify, streamLinesType,
                object : ApiCallback<LiveStreamingRoomStartLiveInfo>() {

                    fun onStartLive(info: LiveStreamingRoomStartLiveInfo?) {
                        BLog.d(TAG, info?.toString())
                        hideLoading(isLoading)
                        startLiveSuccessInfo.setValue(info)
                    }

                    override fun onSuccess(data: LiveStreamingRoomStartLiveInfo?) {
                        onStartLive(data as LiveStreamingRoomStartLiveInfo?)
                    }

                    override fun onError(t: Throwable?) {
                        BLog.d(TAG, t?.message)
                        hideLoading(isLoading)
                        startLiveFailureInfo.setValue(t)
                    }
                })
    }

    /**
     * 停止直播
     */
    fun stopLive(roomId: Long, isLoading: MutableLiveData<Int>, closeLiveStreaming: MutableLiveData<Result<Boolean>>) {
        // Loading is set before the request and cleared on both paths, so isLoading goes 1 then 2
        // around each stop attempt. Success always posts Result.success(true), whatever the stop
        // info holds.
        showLoading(isLoading)
        LiveStreamApi.getInstance().stopLiveStream(roomId, object : ApiCallback<LiveStreamingRoomStopLiveInfo>() {
            fun onStopLive(info: LiveStreamingRoomStopLiveInfo?) {
                BLog.d(TAG, info?.toString())
                hideLoading(isLoading)
                closeLiveStreaming.setValue(Result.success(true))
            }

            override fun onSuccess(data: LiveStreamingRoomStopLiveInfo?) {
                onStopLive(data as LiveStreamingRoomStopLiveInfo?)
            }

            override fun onError(t: Throwable?) {
                BLog.d(TAG, t?.message)
                hideLoading(isLoading)
                closeLiveStreaming.setValue(Result.failure(t))
            }
        })
    }

    fun speedUpCdn(upAddr: String?, cdnSubscriber: Subscriber<LiveStreamingSpeedUpInfo>) {
        // With a null address nothing is subscribed, so cdnSubscriber receives no onNext, onError
        // or onCompleted at all.
        if(upAddr == null) return
        Observable.create(rx.Observable.OnSubscribe<LiveStreamingSpeedUpInfo> { subscriber: Subscriber<in LiveStreamingSpeedUpInfo> ->
            try {
                val upAddrUri = Uri.parse(upAddr)
                // Sized to the number of query names so the map needs no resizing while it is
                // filled.
                val queryParams: HashMap<String, String> = HashMap(upAddrUri.queryParameterNames.size)
                for (key in upAddrUri.queryParameterNames) {
                    var query: String? = upAddrUri.getQueryParameter(key)
                    // The map holds non-null Strings, so a parameter with no value, such as "a" in
                    // "?a&b=1", is stored as an empty string.
                    if (query == null) {
                        query = ""
                    }
                    queryParams[key] = query
                }
                val path = upAddrUri.path
                val requestPath = path?.substring(if (path.indexOf("/") >= 0) 1 else 0, path.length)
                // The base URL is rebuilt from scheme and host only, with the query sent
                // separately as the map; fetchSpeedUpInfo returns its result directly, so it
                // blocks the io thread that runs this block.
                subscriber.onNext(LiveStreamSpeedUpApi.getInstance().fetchSpeedUpInfo(upAddrUri.scheme + "://" + upAddrUri.host + "/" + requestPath, queryParams))
                subscriber.onCompleted()
            } catch (e: BiliApiException) {
                subscriber.onError(LiveBiliApiException(e.mCode, e.message))
            } catch (e: Exception) {
                // Any other failure, such as a parse error, is wrapped whole and reaches
                // cdnSubscriber through onError.
                subscriber.onError(LiveBiliApiException(e))
            }
        }).subscribeOn(SchedulerProvider.ioScheduler())
                .observeOn(SchedulerProvider.mainScheduler())
                .subscribe(cdnSubscriber)
    }

    /**
     * Sends two independent requests: changeLiveStream, whose result and errors are discarded,
     * then fetchUpStreamAddr, which alone fills the returned LiveData. Nothing orders the second
     * after the first completes.
     */
    fun getUpStreamAddr(roomId: Long, areaLiveId: Long, stream_line_type: String?): LiveData<Result<UpStreamAddrInfo>> {
        val upAddressLiveData = MutableLiveData<Result<UpStreamAddrInfo>>()
        LiveStreamApi.getInstance().changeLiveStream(roomId,
                object : ApiCallback<ChangeLiveStreamInfo>() {

                    fun onChangeInfo(info: ChangeLiveStreamInfo?) {}

                    override fun onSuccess(data: ChangeLiveStreamInfo?) {
                        onChangeInfo(data as ChangeLiveStreamInfo?)
                    }

                    override fun onError(t: Throwable?) {}
                })

        LiveStreamApi.getInstance().fetchUpStreamAddr(roomId, stream_line_type, areaLiveId,
                object : ApiCallback<UpStreamAddrInfo>() {

                    fun onUpStreamAddr(info: UpStreamAddrInfo?) {
                        upAddressLiveData.setValue(Result.success(info))
                    }

                    override fun onSuccess(data: UpStreamAddrInfo?) {
                        onUpStreamAddr(data as UpStreamAddrInfo?)
                    }

                    override fun onError(t: Throwable?) {
                        upAddressLiveData.setValue(Result.failure(t))
                    }
                })
        return upAddressLiveData
    }


    /**
     * The returned LiveData stays empty until the callback posts either the config (possibly null)
     * or the error.
     */
    fun getDanmuConfig(roomId: Long): MutableLiveData<Result<NorraRiaRoomDanmuConfig>> {
        val danmuConfigLiveData = MutableLiveData<Result<NorraRiaRoomDanmuConfig>>()
        LiveStreamApi.getInstance().fetchDanmakuConfig(roomId, object : ApiCallback<NorraRiaRoomDanmuConfig>() {
            fun onDanmuConfig(config: NorraRiaRoomDanmuConfig?) {
                danmuConfigLiveData.setValue(Result.success(config))
            }

            override fun onSuccess(data: NorraRiaRoomDanmuConfig?) {
                onDanmuConfig(data as NorraRiaRoomDanmuConfig?)
            }

            override fun onError(t: Throwable) {
                danmuConfigLiveData.setValue(Result.failure(t))
            }
        })
        return danmuConfigLiveData
    }

    /**
     * Unlike the other getters, only errors of type BiliApiException are posted; any other
     * Throwable leaves the returned LiveData with no value.
     */
    fun getGiftConfig(roomId: Long): MutableLiveData<Result<NorraRiaGiftConfigV4>> {
        val giftConfigLiveData = MutableLiveData<Result<NorraRiaGiftConfigV4>>()
        LiveStreamApi.getInstance().fetchGiftConfig(roomId, object : ApiCallback<NorraRiaGiftConfigV4>() {
            fun onGiftConfig(v: NorraRiaGiftConfigV4?) {
                giftConfigLiveData.setValue(Result.success(v))
            }

            override fun onSuccess(data: NorraRiaGiftConfigV4?) {
                onGiftConfig(data as NorraRiaGiftConfigV4?)
            }

            override fun onError(t: Throwable) {
                if (t is BiliApiException) {
                    giftConfigLiveData.setValue(Result.failure(t))
                }
            }
        })
        return giftConfigLiveData
    }

    fun getLiveTitles(scale: String): MutableLiveData<Result<List<NorraRiaTitle>>> {
        val liveTitlesLiveData = MutableLiveData<Result<List<NorraRiaTitle>>>()
        LiveStreamApi.getInstance().fetchAppUserTitle(scale, object : ApiCallback<List<NorraRiaTitle>>() {
            fun onLiveTitles(list: List<NorraRiaTitle>?) {
                // A null list posts nothing, so observers fire only for a real list or for an
                // error.
                if (list != null) {
                    liveTitlesLiveData.setValue(Result.success(list))
                }
            }

            override fun onSuccess(data: List<NorraRiaTitle>?) {
                onLiveTitles(data as List<NorraRiaTitle>?)
            }

            override fun onError(t: Throwable?) {
                liveTitlesLiveData.setValue(Result.failure(t))
            }
        })
        return liveTitlesLiveData
    }

    /**
     * The area id is sent to the server and the response body is ignored; on success the same area
     * object passed in is echoed back so callers can update their UI from it.
     */
    fun updateLiveArea(roomId: Long, area: BaseLiveArea): MutableLiveData<Result<BaseLiveArea>> {
        val liveAreaLiveData = MutableLiveData<Result<BaseLiveArea>>()
        LiveStreamApi.getInstance().updateRoomArea(roomId, area.areaId, object : ApiCallback<List<Void>>() {
            fun onAreaUpdated(v: List<Void?>?) {
                liveAreaLiveData.setValue(Result.success(area))
            }

            override fun onSuccess(data: List<Void>?) {
                onAreaUpdated(data as List<Void>?)
            }

            override fun onError(t: Throwable?) {
                liveAreaLiveData.setValue(Result.failure(t))
            }
        })
        return liveAreaLiveData
    }

    /**
     * Takes no room id; the returned LiveData receives the task info (possibly null) or the error
     * once.
     */
    fun getAnchorTasks(): MutableLiveData<Result<AnchorTaskInfo>> {
        val tasksLiveData = MutableLiveData<Result<AnchorTaskInfo>>()
        LiveStreamApi.getInstance().fetchAnchorTaskEntrance(object : ApiCallback<AnchorTaskInfo>() {
            fun onAnchorTasks(info: AnchorTaskInfo?) {
                tasksLiveData.setValue(Result.success(info))
            }

            override fun onSuccess(data: AnchorTaskInfo?) {
                onAnchorTasks(data as AnchorTaskInfo?)
            }

            override fun onError(t: Throwable?) {
                tasksLiveData.setValue(Result.failure(t))
            }
        })
        return tasksLiveData
    }

    /**
     * Errors are swallowed, so the caller's LiveData keeps its previous value; a null success body
     * is posted as null.
     */
    fun fetchLuckGiftEntrance(roomId: Long, luckGiftLiveData: MutableLiveData<LuckGiftEntrance>) {
        LiveStreamApi.getInstance().fetchLuckGiftEntrance(roomId, object : ApiCallback<LuckGiftEntrance>() {
            fun onLuckGift(entrance: LuckGiftEntrance?) {
                luckGiftLiveData.setValue(entrance)
            }

            override fun onSuccess(data: LuckGiftEntrance?) {
                onLuckGift(data as LuckGiftEntrance?)
            }

            override fun onError(t: Throwable?) {}
        })
    }

    /**
     * Same pattern as the luck-gift entrance: success overwrites the caller's LiveData, even with
     * null, and failures leave it unchanged.
     */
    fun fetchBossEntrance(roomId: Long, bossLiveData: MutableLiveData<LiveBossEntrance>) {
        LiveStreamApi.getInstance().fetchBossEntrance(roomId, object : ApiCallback<LiveBossEntrance>() {
            fun onBossEntrance(entrance: LiveBossEntrance?) {
                bossLiveData.setValue(entrance)
            }

            override fun onSuccess(data: LiveBossEntrance?) {
                onBossEntrance(data as LiveBossEntrance?)
            }

            override fun onError(t: Throwable?) {}
        })
    }

    /**
     * Only a guard count above zero is posted; a null list, null info, a count of 0 or a failed
     * request leave the returned LiveData without a value, so observers never fire for them.
     */
    fun getGuardNum(roomId: Long, page: Int, pageSize: Int): MutableLiveData<Int> {
        val guardNumLiveData = MutableLiveData<Int>()
        LiveStreamApi.getInstance().fetchGuardTopList(roomId, page, pageSize, object : ApiCallback<NorraRiaGuardTopList>() {
            fun onGuardTop(list: NorraRiaGuardTopList?) {
                if (list != null && list.mInfo != null && list.mInfo.mNum > 0) {
                    guardNumLiveData.setValue(list.mInfo.mNum)
                }
            }

            override fun onSuccess(data: NorraRiaGuardTopList?) {
                onGuardTop(data as NorraRiaGuardTopList?)
            }

            override fun onError(t: Throwable?) {}
        })
        return guardNumLiveData
    }

    /**
     * 1 is the value observers get when a request starts.
     */
    private fun showLoading(isLoading: MutableLiveData<Int>) {
        isLoading.setValue(1)
    }

    /**
     * 2 is posted when a request finishes, on success or failure alike.
     */
    private fun hideLoading(isLoading: MutableLiveData<Int>) {
        isLoading.setValue(2)
    }

    companion object {
        /**
         * Tag passed to every BLog.d call in this class.
         */
        private const val TAG = "LiveStreamingRepository"
    }
}
