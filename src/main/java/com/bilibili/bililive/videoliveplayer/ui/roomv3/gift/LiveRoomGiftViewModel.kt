package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import app.player.LogTagProvider
import app.player.getGiftConfig
import app.player.getJsonData
import app.player.getPackageData
import app.player.getRoomGifts
import app.player.getUname
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.CardRecordIdEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.EmptyPayload
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.EmptyState
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.FreeGiftBubbleEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SourceMasterInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLuckGiftAwardInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaReceiveGift
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRechargeStatusData
import com.bilibili.norraria.videoliveplayer.ui.live.base.loge
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.EmptyMarkerTwo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.LuckGiftAwardInfoHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func2

/**
 * The room's gift panel: opens and closes it on the room's events, loads the room's gifts (their
 * configs through GiftPropsCache, in the room's order) and the user's bag, and checks the user a
 * title renewal card is given to.
 */
class LiveRoomGiftViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    val showGiftPanel = SafeMutableLiveData<Boolean>("LiveRoomGiftViewModel_showGiftPanel")
    val hideGiftPanel = SafeMutableLiveData<Boolean>("LiveRoomGiftViewModel_hideGiftPanel")
    val receiveGift = SafeMutableLiveData<List<NorraRiaReceiveGift>>("LiveRoomGiftViewModel_receiveGift")
    val luckGiftRewardInfo = SafeMutableLiveData<NorraRiaLuckGiftAwardInfo>("LiveRoomGiftViewModel_luckGiftRewardInfo")
    val giftIconAnimation = SafeMutableLiveData<Boolean>("LiveRoomGiftViewModel_giftIconAnimation")
    val giftError = SafeMutableLiveData<Boolean>("LiveRoomGiftViewModel_giftError")
    val giftProgress = SafeMutableLiveData<Boolean>("LiveRoomGiftViewModel_giftProgress")
    /** The room's gifts in panel order, and whether one of them is selected by default. */
    val roomGiftConfigs = SafeMutableLiveData<Pair<ArrayList<NorraRiaGiftConfig>?, Boolean>>("LiveRoomGiftViewModel_roomGiftConfigs")
    val defaultSelectItem = SafeMutableLiveData<Long>("LiveRoomGiftViewModel_defaultSelectItem")
    val rechargeStatus = SafeMutableLiveData<BiliLiveRechargeStatusData>("LiveRoomGiftViewModel_rechargeStatus")
    val showUidName = SafeMutableLiveData<String>("LiveRoomGiftViewModel_showUidName")
    val verifyUidEnable = SafeMutableLiveData<Boolean>("LiveRoomGiftViewModel_verifyUidEnable")
    val sendTitleRenewCardResult = SafeMutableLiveData<Boolean>("LiveRoomGiftViewModel_sendTitleRenewCardResult")

    private val bagError = SafeMutableLiveData<Boolean>("LiveRoomGiftViewModel_bagError")
    private val bagProgress = SafeMutableLiveData<Boolean>("LiveRoomGiftViewModel_bagProgress")
    private val packageLiveData = SafeMutableLiveData<ArrayList<Any?>>("LiveRoomGiftViewModel_packageLiveData")
    private val updatePackage = SafeMutableLiveData<NorraRiaPackage>("LiveRoomGiftViewModel_updatePackage")
    private val showTitleRenewGuide = SafeMutableLiveData<Int>("LiveRoomGiftViewModel_showTitleRenewGuide")

    private var currentPage = 0

    init {
        subscribe(SourceMasterInfo::class.java, RoomDanmuErrorLogger) { onGiftClick() }
        subscribe(EmptyMarkerTwo::class.java, RoomStateErrorLogger) { hideGiftPanel.setValue(true) }
        subscribe(EmptyState::class.java, RoomPanelErrorLogger) { loadRoomGift() }
        subscribe(EmptyPayload::class.java, GiftPanelErrorLogger) { loadGiftPanelData() }
        subscribe(LuckGiftAwardInfoHolder::class.java, RoomEventErrorLogger) { luckGiftRewardInfo.setValue(it.luckGiftAwardInfo) }
        subscribe(FreeGiftBubbleEvent::class.java, RoomPlayerErrorLogger) { giftIconAnimation.setValue(true) }
        subscribe(CardRecordIdEvent::class.java, RoomChatErrorLogger) { showTitleRenewGuide.setValue(it.cardRecordId) }
    }

    private fun <T> subscribe(type: Class<T>, onError: Action1<Throwable>, action: (T) -> Unit) {
        roomData.mainRxData.subject.filter { type.isInstance(it) }.cast(type).subscribe({ action(it) }, onError)
    }

    override fun getLogTag() = "LiveRoomGiftViewModel"

    fun getBagError() = bagError

    fun getBagProgress() = bagProgress

    fun getPackageLiveData() = packageLiveData

    fun getUpdatePackage() = updatePackage

    fun getShowTitleRenewGuide() = showTitleRenewGuide

    /** The gift button: opens the panel and loads what it shows. */
    fun onGiftClick() {
        showGiftPanel.setValue(true)
        loadGiftPanelData()
        loadRoomGift()
    }

    fun onHideGiftPanel() {
        showGiftPanel.setValue(false)
    }

    fun onPageChanged(position: Int) {
        currentPage = position
    }

    /** The room's gifts: the gift configs, then the room's list of gift ids ordered by position. */
    fun loadGiftPanelData() {
        val roomInfo = roomData.roomInitInfo.value ?: return
        giftProgress.setValue(true)
        Observable.zip(getGiftConfig(roomInfo), getRoomGifts(roomInfo), Func2 { config, gifts ->
            GiftPropsCache.loadConfig(config)
            val configs = ArrayList<NorraRiaGiftConfig>()
            gifts?.mList?.sortedWith(RoomGiftPositionComparator)?.forEach { gift ->
                GiftPropsCache.getGiftConfig(gift.mId)?.let { configs.add(it) }
            }
            configs
        }).observeOn(AndroidSchedulers.mainThread()).subscribe({
            giftProgress.setValue(false)
            giftError.setValue(false)
            roomGiftConfigs.setValue(Pair(it, false))
        }, {
            loge(it) { "loadGiftPanelData error" }
            giftProgress.setValue(false)
            giftError.setValue(true)
        })
    }

    /** The user's bag. */
    fun loadRoomGift() {
        val roomInfo = roomData.roomInitInfo.value ?: return
        bagProgress.setValue(true)
        getPackageData(roomInfo).observeOn(AndroidSchedulers.mainThread()).subscribe({
            bagProgress.setValue(false)
            bagError.setValue(false)
            packageLiveData.setValue(ArrayList<Any?>(it?.mList ?: emptyList()))
        }, {
            loge(it) { "loadRoomGift error" }
            bagProgress.setValue(false)
            bagError.setValue(true)
        })
    }

    /** Looks up the user a title renewal card is given to and shows the name. */
    fun verifyUid(uid: String) {
        val id = uid.toLongOrNull()
        if (id == null) {
            verifyUidEnable.setValue(false)
            return
        }
        getUname(id).observeOn(AndroidSchedulers.mainThread()).subscribe({
            showUidName.setValue(it?.uName)
            verifyUidEnable.setValue(it != null)
        }, {
            loge(it) { "verifyUid error" }
            verifyUidEnable.setValue(false)
        })
    }

    fun sendCardToUid(livePackage: NorraRiaPackage?, uid: String) {
        val id = uid.toLongOrNull() ?: return
        if (livePackage == null) return
        getJsonData(livePackage.mId.toInt(), id).observeOn(AndroidSchedulers.mainThread()).subscribe({
            sendTitleRenewCardResult.setValue(true)
            loadRoomGift()
        }, {
            loge(it) { "sendCardToUid error" }
            sendTitleRenewCardResult.setValue(false)
        })
    }
}
