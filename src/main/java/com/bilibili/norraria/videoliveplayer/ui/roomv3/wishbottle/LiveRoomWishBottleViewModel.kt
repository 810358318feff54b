/*
 * Keeps a room's wish bottle list in step with server loads and live broadcasts, and publishes
 * each change through LiveData fields. The init block wires up three sources. Room info shows the
 * entry when the anchor has wishes open, a login triggers loadWishBottleInfo(false), and
 * WishBottleEvent items from the room's Rx subject go to handleBroadcast. wishBottles is the
 * private working list, and wishList is pointed at that same list only when a load asks for
 * discounts; discount prices are then written into the gift config cache and wishList is
 * refreshed. LiveLogDelegate gates all logging on LiveLog levels and catches errors thrown while
 * building messages.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.wishbottle

import android.arch.lifecycle.Observer

import app.player.LiveLog

import com.bilibili.api.BiliApiException
import com.bilibili.norraria.arch.DefaultValueLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.arch.refresh
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDiscountGift
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDiscountGift.DiscountGift
import com.bilibili.norraria.videoliveplayer.net.beans.WishBottleUserSide
import com.bilibili.norraria.videoliveplayer.net.beans.WishBottleUserSide.WishBottle
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.roomv3.wishbottle.beans.NorraRiaWishBottleBroadcast
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.WishBottleEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getParentAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.norraria.videoliveplayer.ui.utils.TriStateResult
import com.bilibili.okretro.ApiCallback

import rx.functions.Action1

import tv.danmaku.android.log.BLog

class LiveRoomWishBottleViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    /**
     * addWish keeps the ids in this list unique, while loadWishBottleInfo replaces its contents
     * wholesale.
     */
    private val wishBottles = ArrayList<WishBottle>()
    /**
     * Holds 1 when room info reports wishes open, and afterwards the current number of stored
     * wishes after each add, remove or load.
     */
    val showWishBottle = SafeMutableLiveData<Int>("LiveRoomWishBottleViewModel_showWishBottle")
    /**
     * Set to First when a load starts, Second on success and Third on failure; each carries that
     * load's isNeedLoadDiscount flag so observers can tell the two kinds of load apart.
     */
    val loadWishBottleResult = SafeMutableLiveData<TriStateResult<Boolean, Boolean, Boolean>>("LiveRoomWishBottleViewModel_loadWishBottleResult")
    val createWish = SafeMutableLiveData<WishBottle>("LiveRoomWishBottleViewModel_createWish")
    val deleteWish = SafeMutableLiveData<WishBottle>("LiveRoomWishBottleViewModel_deleteWish")
    val updateWish = SafeMutableLiveData<WishBottle>("LiveRoomWishBottleViewModel_updateWish")
    /**
     * Starts as its own empty list, but after loadWishBottleInfo(true) it holds the very same
     * object as wishBottles.
     */
    val wishList = DefaultValueLiveData<ArrayList<WishBottle>>(ArrayList(),"LiveRoomWishBottleViewModel_wishList")

    override val logTag: String
        get() = "LiveRoomWishBottleViewModel"


    init {

        roomData.roomInitInfo.observe(this, "LiveRoomWishBottleViewModel", object : Observer<NorraRiaRoomEssentialInfo> {
            override fun onChanged(info: NorraRiaRoomEssentialInfo?) {
                if (info != null) {
                    // The info argument only serves as a null check; the open flag is read from
                    // roomData.roomInfo.
                    if (roomData.roomInfo?.anchorReward?.wishOpen == true) {
                        showWishBottle.setValueSafely(1)
                    }
                }
            }
        })

        // 接收心愿瓶事件
        this.roomData.mainRxData.subject
                .filter { WishBottleEvent::class.java.isInstance(it) }
                .cast(WishBottleEvent::class.java)
                .subscribe({ bottleEvent ->
                    handleBroadcast(bottleEvent.wishBottle)
                    LiveLogDelegate.d(logTag) { "receive LiveRoomWishBottleEvent wishId:" + bottleEvent.wishBottle.mId }
                }, WishBottleErrorLogger)

        // 订阅登录状态
        roomData.isLogin.observe(this, "LiveRoomWishBottleViewModel", object : Observer<Boolean> {
            override fun onChanged(isLogin: Boolean?) {
                // Only a true value triggers a load, and that load skips discounts, so wishList is
                // not replaced here.
                if (isLogin != null && isLogin) {
                    loadWishBottleInfo(false)
                }
            }
        })

    }


    private fun handleBroadcast(broadcast: NorraRiaWishBottleBroadcast) {
        LiveLogDelegate.d(logTag) { "receive NorraRiaWishBottleBroadcast action: " + broadcast.mAction }
        // Actions other than these five are ignored; "update" and "full" only forward the bottle
        // and leave the stored list and count untouched.
        when (broadcast.mAction) {
            "finish" -> removeWish(broadcast.mWish)
            "create" -> addWish(broadcast.mWish)
            "update" -> updateWish.setValueSafely(broadcast.mWish)
            "full" -> updateWish.setValueSafely(broadcast.mWish)
            "delete" -> removeWish(broadcast.mWish)
        }
    }

    private fun removeWish(bottle: WishBottle) {
        // deleteWish is emitted even when no stored wish has this id; the list and count change
        // only on a match.
        deleteWish.setValueSafely(bottle)
        for (item in wishBottles) {
            if (item.mId == bottle.mId) {
                wishBottles.remove(bottle)
                wishList.value.remove(bottle)
                showWishBottle.setValueSafely(wishBottles.size)
                LiveLogDelegate.d(logTag) { "remove wish id:" + item.mId }
                // Stopping right after the removal keeps the for-each iterator from advancing over
                // the changed list.
                break
            }
        }
    }

    private fun addWish(bottle: WishBottle) {
        // A create broadcast whose id is already stored is dropped without emitting anything.
        for (item in wishBottles) {
            if (item.mId == bottle.mId) {
                LiveLogDelegate.d(logTag) { "wish create but has same id" }
                return
            }
        }

        createWish.setValueSafely(bottle)
        wishBottles.add(bottle)

        // After a discount load wishList.value is wishBottles itself, so adding here as well would
        // store the bottle twice; otherwise wishList's separate list needs the bottle too.
        if (wishList.value !== wishBottles) {
            wishList.value.add(bottle)
        }

        showWishBottle.setValueSafely(wishBottles.size)
        LiveLogDelegate.d(logTag) { "wish create added id: " + bottle.mId }
    }


    /**
     * Loads the anchor's wishes and replaces wishBottles with them. For example, a success with
     * three bottles and isNeedLoadDiscount true emits Second(true), sets showWishBottle to 3,
     * makes wishList share wishBottles and then requests discounts.
     */
    fun loadWishBottleInfo(isNeedLoadDiscount: Boolean) {
        LiveLogDelegate.d(logTag) { "loadWishBottleInfo start isNeedLoadDiscount:" + isNeedLoadDiscount }
        loadWishBottleResult.setValueSafely(TriStateResult.First(isNeedLoadDiscount))
        requestWishBottleInfo(
                { side ->
                    LiveLogDelegate.d(logTag) { "loadWishBottleInfo success size: " + (side?.mList?.size ?: 0) }
                    loadWishBottleResult.setValueSafely(TriStateResult.Second(isNeedLoadDiscount))
                    // A null body or list still reports Second but keeps the previously stored
                    // wishes and count.
                    if (side != null && side.mList != null) {
                        wishBottles.clear()
                        wishBottles.addAll(side.mList)
                        LiveLogDelegate.d(logTag) { "loadWishBottleInfo filter size: " + wishBottles.size }
                        showWishBottle.setValueSafely(wishBottles.size)
                        if (isNeedLoadDiscount) {
                            wishList.setValueSafely(wishBottles)
                            loadDiscountGifts()
                        }
                    }
                }) {
            // BiliApiException messages are also shown as a toast; other failures are only logged.
            loadWishBottleResult.setValueSafely(TriStateResult.Third(isNeedLoadDiscount))
            if (it is BiliApiException) {
                showToast(it.message)
            }
            LiveLogDelegate.e(logTag, it) { "loadWishBottleInfo error" }
        }
    }

    private fun requestWishBottleInfo(onSuccess: (WishBottleUserSide?) -> Unit, onFailure: (Throwable) -> Unit) {
        LiveApiClient.getInstance().getWishBottleList(getAnchorUid(roomData), WishBottleCallback(onSuccess, onFailure))
    }

    /**
     * Queries discounts by anchor uid, room id, parent area and area; an empty or missing list
     * leaves the gift configs unchanged, and errors are only logged.
     */
    private fun loadDiscountGifts() {
        LiveApiClient.getInstance().getDiscountGiftList(getAnchorUid(roomData), getRoomId(roomData), getParentAreaId(roomData),
                getAreaId(roomData), object : ApiCallback<NorraRiaDiscountGift>() {
            override fun onSuccess(gift: NorraRiaDiscountGift?) {
                LiveLogDelegate.d(logTag) { "loadDiscountGift success size: " + (gift?.mDiscountList?.size ?: 0) }
                if (gift?.mDiscountList != null && !gift.mDiscountList.isEmpty()) {
                    applyDiscountGifts(gift.mDiscountList)
                }
            }

            override fun onError(t: Throwable) {
                LiveLogDelegate.e(logTag, t) { "loadDiscountGift error" }
            }
        })
    }

    private fun applyDiscountGifts(list: List<DiscountGift>) {

        // Reads wishList rather than wishBottles, so this sees bottles only after a discount load
        // has shared the list.
        val currentList = wishList.value

        for (item in list) {
            // Only the first bottle whose cached gift config has the discount's gift id is
            // updated. For example, a discount for gift 7 over bottles whose configs have ids 3
            // and 7 changes only the second config.
            for (bottle in currentList) {
                val config = GiftPropsCache.getGiftConfig(bottle.mTypeId)
                if (config != null && config.mId == item.mGiftId) {
                    // The config object returned by GiftPropsCache is changed in place rather than
                    // replaced; the server's mPrice becomes the pre-discount price and
                    // mDiscountPrice the shown price.
                    config.mDiscountBeforePrice = item.mPrice // 折扣前的原始价格
                    config.mPrice = item.mDiscountPrice
                    config.mCornerPosition = item.mCornerPosition
                    config.mDiscountCornerMark = item.mCornerMark
                    config.mCornerColor = item.mCornerColor //角标的颜色
                    LiveLogDelegate.d(logTag) { "gift has discount id:" + config.mId }
                    break
                }
            }
        }

        // Runs once after all discounts are applied, so wishList's observers can pick up the
        // changed configs.
        wishList.refresh()
    }

    /**
     * Adapts two plain lambdas to ApiCallback, so requestWishBottleInfo callers need no subclass
     * of their own.
     */
    class WishBottleCallback(private val successAction: (WishBottleUserSide?) -> Unit,
                             private val failureAction: (Throwable) -> Unit) : ApiCallback<WishBottleUserSide>() {

        override fun onSuccess(t: WishBottleUserSide?) {
            successAction(t)
        }

        override fun onError(t: Throwable) {
            failureAction(t)
        }
    }

    /**
     * Error handler for the broadcast subscription; it only logs under the "mainRxData" tag.
     */
    object WishBottleErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable?) {
            LiveLogDelegate.e("mainRxData") { "handle ${WishBottleEvent::class.java.simpleName} onerror:${e!!.message}" }
        }
    }

    companion object

}

private object LiveLogDelegate {

    /**
     * In force-log mode the text goes out at debug level; otherwise it is written at info level
     * only when LiveLog reports both level 4 and level 3 enabled. Being inline with a lambda, the
     * text is built only when a branch is taken.
     */
    inline fun d(tag: String, message: () -> String?) {
        if (LiveLog.isForceLog()) {
            BLog.d(tag, buildMessage(message) ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(tag, buildMessage(message) ?: "")
        }
    }

    inline fun e(tag: String, message: () -> String?) {
        // Both e overloads log only when LiveLog reports level 1 enabled; this one has no
        // throwable attached.
        if (LiveLog.isLevelEnabled(1)) {
            BLog.e(tag, buildMessage(message) ?: "")
        }
    }

    inline fun e(tag: String, throwable: Throwable, message: () -> String?) {
        if (LiveLog.isLevelEnabled(1)) {
            BLog.e(tag, buildMessage(message) ?: "", throwable)
        }
    }

    // 生成日志文本时的异常只记录，不向外抛出
    inline fun buildMessage(message: () -> String?): String? {
        // Callers turn a null from a message that returned null or threw into "", so a failed
        // message still yields an empty log line.
        return try {
            message()
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
    }
}
