/*
 * Runs the pay-live permission check for one live room. A pay-info fetch starts in two ways: room
 * info whose specialType passes RoomV3Constants.isOne, with no delay, or a StartLiveEvent from
 * serializedRxData, after a random delay. When the fetched info has positive liveId and goodsId,
 * it is stored and a permission check is posted to the main-thread Handler. The check's answer
 * saves the guarantee picture URL and may post a PlaceholderEvent. API errors become report events
 * and values on authShowLiveData. The buy, login and panel methods reuse the same reporting and
 * scheduling.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player.sp

import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Looper
import android.support.annotation.VisibleForTesting
import android.text.TextUtils
import app.player.BiliApiCallback
import app.player.LiveLog
import app.player.LiveRoomRoutes
import app.player.R
import app.player.ToastUtils
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayLiveInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayLiveValidate
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.MapReportTask
import app.player.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.RoomV3Constants
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PlaceholderEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.RequestCodeEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.StartLiveEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postKeyValue
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.MainRxData.ClassFilter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.okretro.ApiCallback
import java.util.Random
import tv.danmaku.android.log.BLog

class LiveRoomSPPlayerViewModel constructor(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {
    /**
     * Both are lazy, so the API client and the main-looper Handler are only created on first use.
     */
    private val mNorraRiaApis: LiveApiClient by lazy { LiveApiClient.getInstance() }
    private val mUiHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Observers get the BiliApiException from failed permission checks and from buy errors with
     * code 5002.
     */
    val authShowLiveData = SafeMutableLiveData<BiliApiException>("LiveRoomSPPlayerViewModel_spLiveAuthShow")
    /**
     * Set only when fetchPayLiveInfo gets data with positive liveId and goodsId; a rejected answer
     * keeps the earlier value.
     */
    var payLiveInfo: NorraRiaPayLiveInfo? = null

    /**
     * Set to true after the buy check succeeds; nothing in this class sets it back to false.
     */
    var purchased: Boolean = false

    // one shared Runnable instance so that removeCallbacks can cancel a pending check
    private val authRunnable: Runnable = Function0Runnable {
        // Each run checks the current room id, so a rescheduled run still targets roomData's room.
        mNorraRiaApis.checkPayLiveValidate(roomData.getRoomId(), object : BiliApiCallback<NorraRiaPayLiveValidate>() {
            override fun onData(data: NorraRiaPayLiveValidate?) {
                handleValidate(data)
            }

            // Data that comes with an error is still handled, so a guarantee picture or permission
            // is applied before the error is classified.
            override fun onError(t: Throwable, data: NorraRiaPayLiveValidate?) {
                handleValidate(data)
                handleValidateError(t)
            }
        })
    }

    override fun getLogTag(): String {
        return "LiveRoomSPPlayerViewModel"
    }

    /**
     * Room info that arrives as null is skipped; each non-null value may start a fetch with no
     * delay.
     */
    init {
        roomData.roomInitInfo.observe(this, "LiveRoomSPPlayerViewModel", Observer<NorraRiaRoomEssentialInfo> { t1 ->
            if (t1 != null) {
                onRoomInfo(t1)
            }
        })
        val clazz = StartLiveEvent::class.java
        val ofType = roomData.serializedRxData.subject.filter(ClassFilter(clazz)).cast(clazz)
        // If the subscriber falls behind, onBackpressureDrop drops StartLiveEvents instead of
        // queueing them and only logs the drop; stream errors go to ErrorLogger.
        ofType.onBackpressureDrop(OnBackpressureDropLogger)
                .subscribe({
                    onStartLive(it)
                }, ErrorLogger)
    }

    @VisibleForTesting
    fun onStartLive(it: StartLiveEvent) {
        val obj = it.delayObject
        // An event without a delayObject starts no fetch.
        if (obj != null) {
            val min = obj.optInt("min")
            val max = obj.optInt("max")
            val del = if (max > 0) {
                max
            } else {
                1
            }
            // Delay in ms is a random whole number of seconds in [min, del). With min=3 and
            // max=10, nextInt(7) gives 0..6, so the delay is 3000..9000 ms. With max ≤ 0, del is
            // 1, so min=0 gives 0 ms. When min ≥ del, the bound is coerced to 1 and the delay is
            // exactly min seconds.
            val delay = (Random().nextInt((del - min).coerceAtLeast(1)) + min) * 1000L
            if (LiveLog.isForceLog()) {
                BLog.d(getLogTag(), "收到SP LIVE广播，即将在${delay}ms后刷新鉴权接口")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                BLog.i(getLogTag(), "收到SP LIVE广播，即将在${delay}ms后刷新鉴权接口")
            }
            // The delay is passed on to the permission check; the pay-info request itself is sent
            // at once.
            fetchPayLiveInfo(delay)
        }
    }

    private fun onRoomInfo(it: NorraRiaRoomEssentialInfo) {
        if (RoomV3Constants.isOne(it.specialType)) {
            fetchPayLiveInfo(0)
        }
    }

    fun fetchPayLiveInfo(delay: Long) {
        // Failures only log and show a toast; nothing is scheduled, and payLiveInfo keeps its last
        // value.
        mNorraRiaApis.getPayLiveInfo(roomData.getRoomId(), object : ApiCallback<NorraRiaPayLiveInfo>() {
            override fun onDataSuccess(data: NorraRiaPayLiveInfo?) {
                if (LiveLog.isLevelEnabled(3)) {
                    val msg = try {
                        "getUpCardInfo onDataSuccess = ${data ?: "null"}"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), msg ?: "")
                }
                // The permission check is scheduled only for info with positive ids.
                if (data != null && data.liveId > 0 && data.goodsId > 0) {
                    payLiveInfo = data
                    scheduleAuthentication(delay)
                }
            }

            override fun onError(t: Throwable) {
                if (LiveLog.isLevelEnabled(1)) {
                    BLog.e(getLogTag(), "getPayLiveInfo onError(), delay=$delay", t)
                }
                if (t is BiliApiException) {
                    // A BiliApiException shows the server's message; any other error shows the
                    // fixed failure string.
                    ToastUtils.showLong(BiliContext.getApplication(), t.message)
                } else {
                    ToastUtils.showLong(BiliContext.getApplication(), R.string.live_sp_refresh_pay_info_failed_toast)
                }
            }
        })
    }

    private fun saveGuaranteeUrl(pic: String) {
        postKeyValue(this, "bundle_key_player_params_sp_guarantee_url", pic)
    }

    fun scheduleAuthentication(delay: Long) {
        if (LiveLog.isForceLog()) {
            BLog.d(getLogTag(), "requestAuthentication 等待${delay / 1000}s即将刷新鉴权接口")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(getLogTag(), "requestAuthentication 等待${delay / 1000}s即将刷新鉴权接口")
        }
        // Removing the shared authRunnable first leaves at most one pending check, so a new
        // schedule replaces an earlier delay instead of adding a second run.
        mUiHandler.removeCallbacks(authRunnable)
        mUiHandler.postDelayed(authRunnable, delay)
    }

    private fun handleValidate(data: NorraRiaPayLiveValidate?) {
        if (data != null) {
            val pic = data.pic
            // The picture URL is posted as a key/value even when permission is false.
            saveGuaranteeUrl(pic)
            if (data.permission) {
                postEvent(this, PlaceholderEvent())
            }
        } else {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e(getLogTag(), "isPayLiveValidate.refreshPlay: validate =null")
            }
        }
    }

    private fun handleValidateError(e: Throwable) {
        if (e is BiliApiException) {
            // Codes 5001, 5002 and 5004 map to report keys; other codes report nothing, but every
            // BiliApiException is still posted to authShowLiveData below.
            val key: String? = when (e.mCode) {
                5001 -> {
                    "paylive_canbuy_show"
                }
                5002 -> {
                    "paylive_ipbanned_show"
                }
                5004 -> {
                    "paylive_canotbuy_show"
                }
                else -> {
                    null
                }
            }
            // isEmpty is also true for null, so key!! is only reached for the three mapped codes.
            if (!TextUtils.isEmpty(key)) {
                reportEvent(key!!)
            }
            authShowLiveData.postValue(e)
        } else {
            if (LiveLog.isLevelEnabled(1)) {
                val msg = try {
                    "isPayLiveValidate onError = ${e.message}"
                } catch (e1: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e1)
                    null
                }
                BLog.e(getLogTag(), msg ?: "")
            }
        }
    }

    fun onBuyClick(payLiveInfo: NorraRiaPayLiveInfo) {
        reportEvent("paylive_buy_click")
        // A missing goodsId or goodsUrl only shows a toast, so no buy request is sent.
        if (payLiveInfo.goodsId <= 0 || TextUtils.isEmpty(payLiveInfo.goodsUrl)) {
            ToastUtils.showLong(BiliContext.getApplication(), R.string.live_sp_toast_error_link)
        } else {
            buyPayLive(payLiveInfo)
        }
    }

    private fun buyPayLive(info: NorraRiaPayLiveInfo) {
        // On success the goods URL is opened in the app. Only BiliApiException errors reach
        // handleBuyError.
        LiveApiClient.getInstance().isBuyPayLiveValidate(info.goodsId, object : ApiCallback<Void>() {
            override fun onDataSuccess(data: Void?) {
                purchased = true
                LiveRoomRoutes.openUriInApp(BiliContext.getApplication()!!, info.goodsUrl)
            }

            override fun onError(t: Throwable) {
                if (t is BiliApiException) {
                    handleBuyError(t)
                }
            }
        })
    }

    private fun handleBuyError(e: BiliApiException) {
        // 1005 starts the login flow, 5003 posts a PlaceholderEvent, 5004 reports that it cannot
        // be bought, and 5002 reports an IP ban and posts a new exception with the same code and
        // message. Every code except 1005 and 5002 shows the server message.
        when (e.mCode) {
            1005 -> {
                onLoginClick()
            }
            5003 -> {
                ToastUtils.showLong(BiliContext.getApplication(), e.message)
                postEvent(this, PlaceholderEvent())
            }
            5004 -> {
                ToastUtils.showLong(BiliContext.getApplication(), e.message)
                reportEvent("paylive_canotbuy_show")
            }
            5002 -> {
                reportEvent("paylive_ipbanned_show")
                authShowLiveData.postValue(BiliApiException(e.mCode, e.message))
            }
            else -> {
                ToastUtils.showLong(BiliContext.getApplication(), e.message)
            }
        }
    }

    /** The room whose pay panel was last asked for; 0 lets it be asked for again (after sign-in). */
    private var lastCid = 0L

    fun setLastCid(cid: Long) {
        lastCid = cid
    }

    /** Checks the room's pay permission again (its panel shows from the answer), once a room. */
    fun showPanel(eventId: String) {
        val roomId = roomData.getRoomId()
        // The same room id only triggers once until setLastCid changes lastCid to another value.
        if (lastCid == roomId) return
        lastCid = roomId
        reportEvent(eventId)
        // A zero delay still goes through the Handler, so the check runs on the main looper after
        // any pending one is cancelled.
        scheduleAuthentication(0)
    }

    fun onLoginClick() {
        reportEvent("paylive_login_click")
        // handleBuyError code 1005 also calls this method, so it reports a login click there too.
        postEvent(this, RequestCodeEvent(1025))
    }

    /**
     * Every report is a "live_room" event with the room id as payload and eventId as its module.
     */
    fun reportEvent(eventId: String) {
        EventReporter.report(MapReportTask.Builder()
                .setEvent("live_room")
                .setPayload(ReporterMap().addParams("roomid", roomData.getRoomId()), true)
                .setModule(eventId)
                .build())
    }

    companion object
}
