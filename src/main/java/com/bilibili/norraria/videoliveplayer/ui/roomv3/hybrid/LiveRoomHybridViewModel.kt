/*
 * Turns events from the room's shared mainRxData subject into LiveData streams for the hybrid UI.
 * Four subscriptions each filter the subject by class, cast, and post to their own stream.
 * Boss-award events are turned into URI requests when the award allows the current room. The
 * gift-panel interceptor is registered with the global dispatcher on construction and unregistered
 * in onCleared, so it is active only while this view model is.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid

import app.player.LiveLog
import app.player.LiveHybridUriDispatcher
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.BossAwardEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.GuardBannerParams
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.MoneyAmountInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.UrlTargetInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.MainRxData
import rx.functions.Action1
import tv.danmaku.android.log.BLog

class LiveRoomHybridViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData) {

    /**
     * Kept in a field so the instance passed to register is the same one passed to unregister in
     * onCleared.
     */
    private val giftUriInterceptor = GiftPanelUriInterceptor(this)

    /**
     * Built on first access without synchronization, and the string names the stream; the three
     * streams below follow the same pattern.
     */
    val openPayPanelEvent: SafeMutableLiveData<MoneyAmountInfo> by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<MoneyAmountInfo>(
            "LiveRoomHybridViewModel_openPayPanelEvent"
        )
    }

    val openGuardPanelEvent: SafeMutableLiveData<GuardBannerParams> by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<GuardBannerParams>(
            "LiveRoomHybridViewModel_openGuardPanelEvent"
        )
    }

    val dispatchUriEvent: SafeMutableLiveData<UrlRequest> by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<UrlRequest>(
            "LiveRoomHybridViewModel_dispatchUriEvent"
        )
    }

    /**
     * Filled by GiftPanelUriInterceptor rather than by the subject subscriptions in init.
     */
    val showWebViewUnderGiftPanel: SafeMutableLiveData<UrlTargetInfo> by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<UrlTargetInfo>(
            "LiveRoomHybridViewModel_showWebViewUnderGiftPanel"
        )
    }

    /**
     * Shared error handlers for the subscriptions below. They write only when
     * LiveLog.isLevelEnabled(1) holds, and a null throwable logs a null message.
     */
    object PayPanelErrorLogger : Action1<Throwable> {
        override fun call(p0: Throwable?) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", """handle ${MoneyAmountInfo::class.java.simpleName} onerror:${p0?.message}""")
            }
        }
    }

    object GuardPanelErrorLogger : Action1<Throwable> {
        override fun call(p0: Throwable?) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", """handle ${GuardBannerParams::class.java.simpleName} onerror:${p0?.message}""")
            }
        }
    }

    object DispatchUriErrorLogger : Action1<Throwable> {
        override fun call(p0: Throwable?) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", """handle ${UrlRequest::class.java.simpleName} onerror:${p0?.message}""")
            }
        }
    }

    object BossAwardErrorLogger : Action1<Throwable> {
        override fun call(p0: Throwable?) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", """handle ${BossAwardEvent::class.java.simpleName} onerror:${p0?.message}""")
            }
        }
    }

    companion object {
        private val TAG = "LiveRoomHybridViewModel"
    }

    /**
     * Each subscription keeps only one event class from the shared subject, so a single emission
     * reaches only the stream that matches its type; errors go to the matching logger object.
     */
    init {
        roomData.mainRxData.subject
            .filter(MainRxData.ClassFilter(MoneyAmountInfo::class.java))
            .cast(MoneyAmountInfo::class.java)
            .subscribe( {
                openPayPanelEvent.postValue(it)
            }, PayPanelErrorLogger)

        roomData.mainRxData.subject
            .filter(MainRxData.ClassFilter(GuardBannerParams::class.java))
            .cast(GuardBannerParams::class.java)
            .subscribe( {
                openGuardPanelEvent.postValue(it)
            }, GuardPanelErrorLogger)

        roomData.mainRxData.subject
            .filter(MainRxData.ClassFilter(UrlRequest::class.java))
            .cast(UrlRequest::class.java)
            .subscribe( {
                dispatchUriEvent.postValue(it)
            }, DispatchUriErrorLogger)

        roomData.mainRxData.subject
            .filter(MainRxData.ClassFilter(BossAwardEvent::class.java))
            .cast(BossAwardEvent::class.java)
            .subscribe( {
                // room is the event's award, and its canOpenPanel check against this room's id
                // decides whether a jump request is posted.
                val room = it.award
                if (room.canOpenPanel(roomData.getRoomId())) {
                    // An award that passes the room check but has an empty jumpUrl posts nothing
                    // and is only logged.
                    if (room.jumpUrl.isNotEmpty()) {
                        dispatchUriEvent.postValue(UrlRequest(room.jumpUrl))
                    }
                }

                // Logged for every boss award, whether or not a request was posted; a null
                // room.room prints null for the id.
                LiveLog.logInfo(TAG) {
                    "LiveRoomBossAwardEvent, roomId:${room.room?.id}, jumpUrl:${room.jumpUrl}"
                }
            }, BossAwardErrorLogger)

        // Registering in init makes the interceptor active as soon as the view model exists.
        LiveHybridUriDispatcher.register(giftUriInterceptor)
    }

    override fun onCleared() {
        // Removes the interceptor registered in init, so the global dispatcher no longer reaches
        // this view model after it is cleared.
        LiveHybridUriDispatcher.unregister(giftUriInterceptor)
        super.onCleared()
    }
}
