/*
 * Wraps each live-room gift API call as an Observable in which every subscription starts its own
 * request. The callback emits a single value and completes, and unsubscribing flips a
 * per-subscription flag that the callback's isCancel reports. BUFFER mode holds that one value
 * until the subscriber requests it. getRechargeStatus, getGiftRank, getStudioInfo, getHasGuard and
 * getCapsuleUserInfo turn a failure into a null value followed by completion, while the rest
 * forward the Throwable through onError. A successful call can also emit null, since each
 * onSuccess forwards its nullable argument unchanged.
 */
package app.player

import com.alibaba.fastjson.JSONObject
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaCheckFansMedalGain
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDiscountGift
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGiftRank
import com.bilibili.norraria.videoliveplayer.net.beans.capsule.BiliLiveCapsuleUserInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomStudioInfo
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveHasGuard
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveLuckGiftText
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLivePackageData
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRechargeStatusData
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift
import com.bilibili.norraria.videoliveplayer.net.beans.title.NorraRiaUname
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomGiftViewModel
import com.bilibili.okretro.ApiCallback
import rx.Emitter
import rx.Observable

/**
 * Requests the gift config using the room id, parent area id and area id. A failure reaches
 * subscribers as onError, so they need an error handler.
 */
fun LiveRoomGiftViewModel.getGiftConfig(roomBasicInfo: NorraRiaRoomEssentialInfo): Observable<NorraRiaGiftConfigV4> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getGiftConfig(roomBasicInfo.roomId, roomBasicInfo.parentAreaId, roomBasicInfo.areaId,
                object : ApiCallback<NorraRiaGiftConfigV4>() {
                    // Each callback path emits at most one item and then ends the stream.
                    override fun onSuccess(v: NorraRiaGiftConfigV4?) {
                        emitter.onNext(v)
                        emitter.onCompleted()
                    }

                    override fun onError(t: Throwable) {
                        // onError ends the stream, so no onCompleted follows it.
                        emitter.onError(t)
                    }

                    override fun isCancel(): Boolean {
                        // Returns false until this subscription is unsubscribed.
                        return cancelled
                    }
                })
        // Registered on the emitter so unsubscribing flips the flag read by isCancel; each
        // subscription gets its own flag.
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Fetches the room's gift list with the same room, parent area and area triple as getGiftConfig,
 * and forwards failures through onError.
 */
fun LiveRoomGiftViewModel.getRoomGifts(roomBasicInfo: NorraRiaRoomEssentialInfo): Observable<BiliLiveRoomGift> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getRoomGiftList(roomBasicInfo.roomId, roomBasicInfo.parentAreaId,
                roomBasicInfo.areaId, object : ApiCallback<BiliLiveRoomGift>() {
            override fun onSuccess(gift: BiliLiveRoomGift?) {
                emitter.onNext(gift)
                emitter.onCompleted()
            }

            override fun onError(e: Throwable?) {
                emitter.onError(e)
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Delegates to the shared HasGuardLoader, which creates a new flag and request per subscription.
 * Errors arrive as a null value, not through onError.
 */
fun LiveRoomGiftViewModel.getHasGuard(): Observable<BiliLiveHasGuard> {
    return Observable.create(HasGuardLoader.instance, Emitter.BackpressureMode.BUFFER)
}

/**
 * Works like getHasGuard but goes through CapsuleUserLoader. No room info is sent, and failures
 * become a null value.
 */
fun LiveRoomGiftViewModel.getCapsuleUserInfo(): Observable<BiliLiveCapsuleUserInfo> {
    return Observable.create(CapsuleUserLoader.instance, Emitter.BackpressureMode.BUFFER)
}

/**
 * Queries recharge status for the given uid. A failure is turned into a null value, so a
 * subscriber cannot tell a failed request from a successful one that returned null.
 */
fun LiveRoomGiftViewModel.getRechargeStatus(uid: Long): Observable<BiliLiveRechargeStatusData> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getRechargeStatus(uid, object : ApiCallback<BiliLiveRechargeStatusData>() {
            override fun onError(t: Throwable) {
                // A failed request still completes the stream, with a null value.
                emitter.onNext(null)
                emitter.onCompleted()
            }

            override fun onSuccess(data: BiliLiveRechargeStatusData?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Sends room id, the room's uid, parent area id and area id, in that order. Failures become null
 * plus completion, so a failed rank request does not error a chain that combines it with other
 * streams.
 */
fun LiveRoomGiftViewModel.getGiftRank(roomBasicInfo: NorraRiaRoomEssentialInfo): Observable<NorraRiaGiftRank> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getGiftPanelRank(roomBasicInfo.roomId, roomBasicInfo.uid, roomBasicInfo.parentAreaId,
                roomBasicInfo.areaId, object : ApiCallback<NorraRiaGiftRank>() {
            override fun onError(t: Throwable) {
                // A failed request still completes the stream, with a null value.
                emitter.onNext(null)
                emitter.onCompleted()
            }

            override fun onSuccess(rank: NorraRiaGiftRank?) {
                emitter.onNext(rank)
                emitter.onCompleted()
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Loads the player's bag for the room, keyed only by room id. Errors propagate through onError.
 */
fun LiveRoomGiftViewModel.getPackageData(roomBasicInfo: NorraRiaRoomEssentialInfo): Observable<BiliLivePackageData> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getPlayerBag(roomBasicInfo.roomId, object : ApiCallback<BiliLivePackageData>() {
            override fun onSuccess(data: BiliLivePackageData?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable) {
                emitter.onError(t)
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Here uid comes before roomId, unlike getGiftRank, followed by parent area id and area id. Keep
 * that order when editing either call.
 */
fun LiveRoomGiftViewModel.getDiscountGift(roomBasicInfo: NorraRiaRoomEssentialInfo): Observable<NorraRiaDiscountGift> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getDiscountGiftList(roomBasicInfo.uid, roomBasicInfo.roomId,
                roomBasicInfo.parentAreaId, roomBasicInfo.areaId, object : ApiCallback<NorraRiaDiscountGift>() {
            override fun onSuccess(gift: NorraRiaDiscountGift?) {
                emitter.onNext(gift)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable) {
                emitter.onError(t)
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Passes roomId, uid and type straight through, with no room info object. Failures propagate
 * through onError.
 */
fun LiveRoomGiftViewModel.getLuckGiftText(roomId: Long, uid: Long, type: String): Observable<BiliLiveLuckGiftText> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getLuckGiftText(roomId, uid, type, object : ApiCallback<BiliLiveLuckGiftText>() {
            override fun onSuccess(text: BiliLiveLuckGiftText?) {
                emitter.onNext(text)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Looks up a name by uid. A failed lookup errors the stream rather than emitting null.
 */
fun LiveRoomGiftViewModel.getUname(uid: Long): Observable<NorraRiaUname> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getUnameByUid(uid, object : ApiCallback<NorraRiaUname>() {
            override fun onSuccess(data: NorraRiaUname?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Issues sendTitleRenewCard with type and uid and emits the raw fastjson JSONObject reply. Each
 * subscription sends the request again, so resubscribing or retrying repeats the send.
 */
fun LiveRoomGiftViewModel.getJsonData(type: Int, uid: Long): Observable<JSONObject> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().sendTitleRenewCard(type, uid, object : ApiCallback<JSONObject>() {
            override fun onSuccess(o: JSONObject?) {
                emitter.onNext(o)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Calls canRenewTitleRenewCard for the given title. The payload is untyped Any?, so callers must
 * cast it or only check that the call succeeded.
 */
fun LiveRoomGiftViewModel.getTitleInfo(title: String): Observable<Any?> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().canRenewTitleRenewCard(title, object : ApiCallback<Any?>() {
            override fun onSuccess(data: Any?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * upUidList is sent as one string in whatever format the caller built. The reply arrives as a
 * single list emission, not one emission per item, and it may be null.
 */
fun LiveRoomGiftViewModel.getFansMedalGain(uid: Long, upUidList: String): Observable<List<NorraRiaCheckFansMedalGain>> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getFansMedalGain(uid, upUidList, object : ApiCallback<List<NorraRiaCheckFansMedalGain>>() {
            override fun onSuccess(data: List<NorraRiaCheckFansMedalGain>?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                emitter.onError(t)
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}

/**
 * Fetches studio info by room id. Like getRechargeStatus, it turns failures into null plus
 * completion, so a null here may mean the request failed.
 */
fun LiveRoomGiftViewModel.getStudioInfo(roomId: Long): Observable<NorraRiaRoomStudioInfo> {
    return Observable.create({ emitter ->
        var cancelled = false
        LiveApiClient.getInstance().getStudioInfo(roomId, object :ApiCallback<NorraRiaRoomStudioInfo>(){
            override fun onSuccess(data: NorraRiaRoomStudioInfo?) {
                emitter.onNext(data)
                emitter.onCompleted()
            }

            override fun onError(t: Throwable?) {
                // A failed request still completes the stream, with a null value.
                emitter.onNext(null)
                emitter.onCompleted()
            }

            override fun isCancel(): Boolean {
                return cancelled
            }
        })
        emitter.setCancellation { cancelled = true }
    }, Emitter.BackpressureMode.BUFFER)
}
