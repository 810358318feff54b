package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.send


import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomIdValue
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.userId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send.GiftPackageRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send.GiftSendLocation
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send.GoldShortage
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send.RechargeState
import android.text.TextUtils
import app.player.NorraRiaGiftCallback
import app.player.LiveLog
import app.player.ResourceIds
import com.alibaba.fastjson.JSONException
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.arch.setValueIfChanged
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAllBeats
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayGold
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRechargeTips
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSendGift
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveGiftNoEnough
import com.bilibili.norraria.videoliveplayer.report.LiveVisitIdHelper
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LiveFansMedalQualificationEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.GiftPackageInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.GiftSendInfo
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LiveRoomUpdateWalletEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.RandomValueEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LiveRoomSendGiftSuccessEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.anchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.uid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.isStudioLive
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveGiftReporter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base.BaseGiftPanel
import com.bilibili.norraria.videoliveplayer.ui.utils.Result
import com.bilibili.norraria.videoliveplayer.utils.RandomUtils
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import retrofit2.Call
import kotlin.math.abs

/**
 * Turns gift and package send requests from the room event stream into API calls, and exposes the
 * dialogs and animations the gift panel should show as LiveData.
 */
class LiveRoomSendGiftViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    private var loadingRechargeSilver = false

    val rechargeDialog: SafeMutableLiveData<Result<RechargeState, Boolean>> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_rechargeDialog")

    val noSilverDialog: SafeMutableLiveData<String> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_showNoSilverDialog")

    val noGoldDialog: SafeMutableLiveData<GoldShortage> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_showNoGoldDialog")

    val sendAnimation: SafeMutableLiveData<Boolean> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_showSendAnimation")

    val giftFlyAnimation: SafeMutableLiveData<GiftSendLocation> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_showGiftFlyAnimation")

    val lowPackageDialog: SafeMutableLiveData<Pair<NorraRiaPackage, IntArray?>> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_showLowPackageDialog")

    val noPackageDialog: SafeMutableLiveData<Boolean> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_showNoPackageDialog")

    val updatePackage: SafeMutableLiveData<GiftPackageRequest> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_updatePackage")

    val roomBeats: SafeMutableLiveData<Pair<NorraRiaAllBeats?, Throwable?>> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_roomBeats")

    val showRoomBeats: SafeMutableLiveData<Triple<NorraRiaGiftConfig, Int, IntArray?>> =
        SafeMutableLiveData("LiveRoomSendGiftViewModel_showRoomBeats")

    override val logTag get() = TAG

    init {
        // Events with a null gift config are ignored. After an error, Rx delivers nothing more to
        // this subscription, so later sends on this stream are not handled.
        roomData.mainRxData.subject.ofType(GiftSendInfo::class.java)
            .subscribe({ sendInfo ->
                sendInfo.giftConfig?.let { gift ->
                    dispatchSendGift(gift, sendInfo.num, sendInfo.location, sendInfo.sendRuid, sendInfo.sendName)
                    LiveLog.logDebug(logTag) {
                        "send gift start giftConfig: ${sendInfo.giftConfig} num: ${sendInfo.num} " +
                                "location: ${sendInfo.location} sendRuid: ${sendInfo.sendRuid} sendName: ${sendInfo.sendName}"
                    }
                }
            }, { e ->
                LiveLog.logError("mainRxData") {
                    "handle ${GiftSendInfo::class.java.simpleName} onerror:${e.message}"
                }
            })

        roomData.mainRxData.subject.ofType(GiftPackageInfo::class.java)
            .subscribe({ packageInfo ->
                packageInfo.giftPackage?.let { blp ->
                    sendGiftPackage(blp, packageInfo.num, packageInfo.location, packageInfo.sendRuid, packageInfo.sendName)
                    LiveLog.logDebug(logTag) {
                        "send giftPackage start giftPackage: ${packageInfo.giftPackage} " +
                                "num: ${packageInfo.num} sendRuid: ${packageInfo.sendRuid} sendName: ${packageInfo.sendName}"
                    }
                }
            }, { e ->
                LiveLog.logError("mainRxData") {
                    "handle ${GiftPackageInfo::class.java.simpleName} onerror:${e.message}"
                }
            })
    }

    private fun dispatchSendGift(giftConfig: NorraRiaGiftConfig, num: Int, location: IntArray?, sendRuid: Long?, sendName: String?) {
        // Special gifts call no API here; they only show the beats picker. sendRuid and sendName
        // are dropped on that path.
        if (giftConfig.isSpecialGift) {
            sendSpecialGift(giftConfig, num, location)
            LiveLog.logInfo(logTag) { "sendingSpecialGift giftConfig: $giftConfig num: $num location: $location" }
        } else {
            sendPropsDirectly(giftConfig, num, location, sendRuid = sendRuid, sendName = sendName)
        }
    }

    /**
     * @param sendRuid sent as 0 when null.
     */
    fun sendPropsDirectly(giftConfig: NorraRiaGiftConfig, num: Int, location: IntArray? = null,
                          source: String? = null, sourceIndex: Int = 0, sourceTab: String? = null, sendRuid: Long? = null, sendName: String? = null) {
        LiveLog.logInfo(logTag) { "sendPropsDirectly gift id: ${giftConfig.mId}, num: $num , location: $location" }
        // The same rnd goes into RandomValueEvent and the request, so listeners can match the echo
        // to this send. abs keeps it non-negative for every value except Int.MIN_VALUE, which abs
        // returns unchanged.
        val rnd = abs(RandomUtils.nextSeededInt())
        postEvent(RandomValueEvent(rnd))
        LiveLog.logDebug(logTag) { "sendPropsDirectly post rnd: $rnd" }
        LiveApiClient.getInstance().sendGift(
            giftConfig.mId,
            num.toLong(),
            roomData.anchorUid,
            sendRuid ?: 0,
            roomData.roomIdValue,
            giftConfig.mCoinType,
            rnd,
            source,
            roomData.roomParam.sessionId,
            roomData.roomParam.clickId,
            roomData.roomParam.jumpFrom,
            roomData.userId,
            giftConfig.mPrice,
            LiveVisitIdHelper.getInstance().visitId,
            roomData.roomParam.spmId,
            roomData.roomParam.trackId,
            object : NorraRiaGiftCallback() {
                // The callback never reports itself cancelled.
                override fun isCanceled(): Boolean {
                    return false
                }

                override fun onGift(gift: NorraRiaSendGift?) {

                    LiveLog.logInfo(logTag) { "sendPropsDirectly onDataSuccess uid: ${gift?.mUserId}, giftId: ${gift?.mGiftId}, num: ${gift?.mGiftNum}" }

                    // A null body ends handling here, so no success event, wallet update,
                    // animation or report happens.
                    gift ?: return

                    // Outside a studio room the sender is not kept as send master.
                    if (!roomData.isStudioLive) {
                        // This is cleared before the success event is posted, so every subscriber
                        // sees it already null outside studio rooms.
                        gift.sendMaster = null
                    }

                    postEvent(LiveRoomSendGiftSuccessEvent(gift))
                    // The wallet takes both balances straight from the response.
                    postEvent(LiveRoomUpdateWalletEvent(gold = gift.goldBalance, silver = gift.silverBalance))
                    LiveLog.logDebug(logTag) { "post LiveRoomSendGiftSuccessEvent LiveRoomUpdateWalletEvent goldBalance: ${gift.goldBalance}, silverBalance: ${gift.silverBalance}" }

                    // The medal event fires only when the medal is flagged new and both the medal
                    // name and the full text are non-empty.
                    if (gift.medal?.mNew == 1 && !TextUtils.isEmpty(gift.medal?.mMedalName) && !TextUtils.isEmpty(gift.mFullText)) {
                        postEvent(LiveFansMedalQualificationEvent())
                        LiveLog.logDebug(logTag) { "medal has new LiveFansMedalQualificationEvent" }
                    }

                    // Silver gifts get a toast and a recharge-tip check instead of animations;
                    // every other coin type takes the animation branch.
                    if (SEED_TYPE_SILVER == giftConfig.mCoinType) {
                        showToast(ResourceIds.LiveStringIds.live_props_msg_send_success)
                        loadNeedRechargeSilver()
                        LiveLog.logDebug(logTag) { "coin type is SILVER start loadNeedRechargeSilver" }
                    } else {
                        if (gift.showGiftFlyAnimation()) {
                            sendAnimation.setValueSafely(true)
                            // A location of (0, 0) counts as no start point, so only the plain
                            // send animation plays. At least two elements are read.
                            if (location != null && (location[0] != 0 || location[1] != 0)) {
                                giftFlyAnimation.setValueSafely(GiftSendLocation(giftConfig.mId, location))
                                LiveLog.logDebug(logTag) { "coin type is GOLD and location != null showGiftFlyAnimation" }
                            }
                            LiveLog.logDebug(logTag) { "coin type is GOLD showSendAnimation" }
                        }
                    }

                    // Sends with no location are not reported.
                    if (location != null) {
                        LiveGiftReporter.reportSendGiftClick(this@LiveRoomSendGiftViewModel,
                            if (isGoldCoinType(giftConfig.mCoinType)) "gift" else "bag",
                            if (gift.mGiftEffect != null && gift.mGiftEffect.mSuperGiftNum > 1) 1 else 2,
                            if (gift.mGiftEffect != null && gift.mGiftEffect.mSuperGiftNum != 1) gift.mGiftEffect.mSuperGiftNum else 0,
                            1, gift.mGiftId, if (isGoldCoinType(giftConfig.mCoinType)) giftConfig.mPrice else 0L,
                            source, sourceIndex, sourceTab)
                    }
                }

                override fun onNotEnough(error: Throwable, enough: BiliLiveGiftNoEnough?) {
                    // The failure is reported before the error is handled, and this happens for
                    // every error type.
                    sendGiftWithLocation(location, giftConfig, source, sourceIndex, sourceTab)
                    if (error is BiliApiException) {
                        // For a BiliApiException, the message toast is shown inside
                        // handleBiliApiException, so no separate toast is needed here.
                        handleBiliApiException(error, giftConfig, enough, num)
                    } else {
                        showToast(ResourceIds.LiveStringIds.live_props_msg_send_failed)
                    }
                    LiveLog.logError(logTag, error) { "send gift error roomId: ${roomData.roomIdValue}" }
                }

                override fun onRequestFailure(call: Call<GeneralResponse<String>>, e: Throwable) {
                    sendGiftWithLocation(location, giftConfig, source, sourceIndex, sourceTab)
                    if (e is BiliApiException) showToast(e.message) else showToast(ResourceIds.LiveStringIds.live_props_msg_send_failed)
                    LiveLog.logError(logTag, e) { "onCodeMessageFailure" }
                }
            }
        )
    }

    /**
     * The exception message is always toasted for every code. For gold, the recharge tip request
     * is async, so any dialog appears after that toast.
     */
    private fun handleBiliApiException(exception: BiliApiException, config: NorraRiaGiftConfig, enough: BiliLiveGiftNoEnough?, num: Int) {
        when (exception.mCode) {
            SEND_GIFT_BALANCE_NO_ENOUGH -> {
                LiveLog.logDebug(logTag) { "onBiliApiException SEND_GIFT_BALANCE_NO_ENOUGH" }
                val type = config.mCoinType
                if (isGoldCoinType(type) && enough != null) {
                    LiveLog.logDebug(logTag) { "onBiliApiException SEND_GIFT_BALANCE_NO_ENOUGH is GOLD" }
                    // The shortfall sent is need minus left. For example, need 100 and left 30
                    // sends 70.
                    LiveApiClient.getInstance().needTipRecharge(TIP_ORE_GOLD, enough.mNeedNum - enough.mLeftNum, object : ApiCallback<NorraRiaRechargeTips>() {
                        override fun onDataSuccess(tips: NorraRiaRechargeTips?) {
                            // A null tip, a tip with show != 1, or a failed request all fall back
                            // to the plain not-enough dialog.
                            if (tips == null) {
                                onNoEnough(enough, config, num.toLong(), exception)
                            } else {
                                if (tips.show == 1) {
                                    showRechargeDialog(tips, true, enough)
                                    LiveLog.logDebug(logTag) { "is gold nedd showRechargeDialog" }
                                } else {
                                    onNoEnough(enough, config, num.toLong(), exception)
                                }
                            }
                        }

                        override fun onError(t: Throwable) {
                            onNoEnough(enough, config, num.toLong(), exception)
                            LiveLog.logError(logTag, t) { "request needTipRecharge error" }
                        }
                    })
                } else {
                    onNoEnough(enough, config, num.toLong(), exception)
                    LiveLog.logDebug(logTag) { "onBiliApiException SEND_GIFT_BALANCE_NO_ENOUGH is silver onNoEnough" }
                }
            }
        }
        showToast(exception.message)
    }

    /**
     * This reports a failed send (the fixed 2, 0, 2 codes) and only when a location was given.
     */
    private fun sendGiftWithLocation(location: IntArray?, config: NorraRiaGiftConfig, currentGiftId: String?, num: Int, sendName: String?) {
        if (location != null) {
            LiveGiftReporter.reportSendGiftClick(this@LiveRoomSendGiftViewModel,
                if (isGoldCoinType(config.mCoinType)) "gift" else "bag", 2, 0, 2, config.mId, config.mPrice, currentGiftId, num, sendName)
        }
    }

    private fun loadNeedRechargeSilver() {
        // This flag stops overlapping silver tip requests. It is cleared on both success and error
        // so a later send can check again.
        if (loadingRechargeSilver) {
            LiveLog.logInfo(logTag) { "isLoadingRechargeSilver return" }
        } else {
            loadingRechargeSilver = true

            LiveApiClient.getInstance().needTipRecharge(TIP_ORE_SILVER, 0, object : ApiCallback<NorraRiaRechargeTips>() {
                override fun onDataSuccess(tips: NorraRiaRechargeTips?) {
                    if (tips != null && tips.show == 1) {
                        showRechargeDialog(tips, false, null)
                        LiveLog.logDebug(logTag) { "loadNeedRechargeSilver success showRechargeDialog" }
                    }
                    // The flag is cleared even when no dialog is shown.
                    loadingRechargeSilver = false
                }

                override fun onError(t: Throwable) {
                    loadingRechargeSilver = false
                    LiveLog.logError(logTag, t) { "loadNeedRechargeSilver on error" }
                }
            })
        }
    }

    private fun showRechargeDialog(tips: NorraRiaRechargeTips, isGold: Boolean, enough: BiliLiveGiftNoEnough?) {
        LiveLog.logDebug(logTag) { "showRechargeDialog isGold : $isGold" }
        if (isGold && enough != null) {
            // The server's tip is overwritten with this send's own shortfall (need minus left).
            tips.setNeedGold(enough.mNeedNum - enough.mLeftNum)
        }
        rechargeDialog.setValueSafely(Result.UiDialogShow(RechargeState(tips, isGold)))
    }

    private fun quickPayBp(coinNum: Long) {
        LiveLog.logDebug(logTag) { "quickPayBp coinNum: $coinNum" }
        // Only on success is the wallet reloaded and the dialog dismissed. On failure the recharge
        // dialog stays open.
        LiveApiClient.getInstance().payBuyGold(coinNum, object : ApiCallback<NorraRiaPayGold>() {
            override fun onDataSuccess(gold: NorraRiaPayGold?) {
                showToast(ResourceIds.LiveStringIds.live_exchange_success)
                postEvent(LiveRoomUpdateWalletEvent(reload = true))
                rechargeDialog.setValueSafely(Result.UiDialogDismiss(true))
                LiveLog.logDebug(logTag) { "quickPayBp success" }
            }

            override fun onError(t: Throwable) {
                showToast(ResourceIds.LiveStringIds.live_exchange_failed)
                LiveLog.logError(logTag, t) { "quickPayBp error" }
            }
        })
    }

    private fun stopTipRecharge() {
        LiveLog.logDebug(logTag) { "stopTipRecharge" }
        // Only silver recharge tips are stopped this way; gold tips have no opt-out here.
        LiveApiClient.getInstance().tipRechargeAction(TIP_ORE_SILVER, 1, object : ApiCallback<Any>() {
            override fun onDataSuccess(any: Any?) {
                LiveLog.logDebug(logTag) { "stopTipRecharge success" }
            }

            override fun onError(t: Throwable) {
                LiveLog.logError(logTag, t) { "stopTipRecharge error" }
            }
        })
    }

    private fun sendSpecialGift(giftConfig: NorraRiaGiftConfig, num: Int, location: IntArray?) {
        val special = Triple(giftConfig, num, location)
        showRoomBeats.setValueSafely(special)
        LiveLog.logDebug(logTag) { "sendingSpecialGift showRoomBeats" }
    }

    fun loadRoomAllBeats() {
        LiveApiClient.getInstance().getAppRoomAllBeats(object : ApiCallback<NorraRiaAllBeats>() {

            override fun onDataSuccess(beats: NorraRiaAllBeats?) {
                roomBeats.setValueSafely(Pair(beats, null))
                LiveLog.logDebug(logTag) { "getAppRoomAllBeats onDataSuccess" }
            }

            override fun onError(t: Throwable) {
                roomBeats.setValueSafely(Pair(null, t))
                LiveLog.logError(logTag, t) { "getAppRoomAllBeats error" }
            }
        })
    }

    /**
     * This does nothing when enough is null. The JSONException catch toasts the original error's
     * message rather than the parse error.
     */
    fun onNoEnough(enough: BiliLiveGiftNoEnough?, config: NorraRiaGiftConfig, num: Long, e: Throwable) {
        try {
            if (enough != null) {
                // TextUtils.equals treats a null coin type as not silver, so it takes the gold
                // branch.
                if (TextUtils.equals(config.mCoinType, SEED_TYPE_SILVER)) {
                    val msg = BiliContext.application()?.getString(ResourceIds.LiveStringIds.live_no_balance_tips)
                            ?: ""
                    // For silver, mLeftNum is taken as the new silver balance.
                    postEvent(LiveRoomUpdateWalletEvent(silver = enough.mLeftNum.toLong()))
                    noSilverDialog.setValueSafely(msg)
                    LiveLog.logDebug(logTag) { "onNoEnough is Silver showNoSilverDialog msg: $msg" }
                } else {
                    // Gold shortfall is price times count minus left. For example, price 100, num
                    // 3 and left 50 gives 250.
                    val msg = BiliContext.application()?.getString(ResourceIds.LiveStringIds.live_gold_no_balance_tips,
                            (config.mPrice * num - enough.mLeftNum).toString()) ?: ""
                    postEvent(LiveRoomUpdateWalletEvent(gold = enough.mLeftNum.toLong()))
                    noGoldDialog.setValueSafely(GoldShortage(msg, config.mPrice * num - enough.mLeftNum))
                    LiveLog.logDebug(logTag) { "onNoEnough is Gold showNoGoldDialog msg: $msg" }
                }
            }
        } catch (e1: JSONException) {
            showToast(e.message)
            LiveLog.logError(logTag, e1) { "onNoEnough error" }
        }
    }

    fun onLiveRechargeDialogCancel(isGold: Boolean, isCheck: Boolean) {
        LiveLog.logDebug(logTag) { "onLiveRechargeDialogCancel isGold: $isGold , isCheck: $isCheck" }
        // Only a cancelled silver dialog with the box checked opts out of further tips.
        if (!isGold && isCheck) {
            stopTipRecharge()
        }
    }

    fun onLiveRechargeDialogConfirm(isGold: Boolean, coinNum: Int, isCheck: Boolean) {
        LiveLog.logDebug(logTag) { "onLiveRechargeDialogConfirm isGold: $isGold, coinNum: $coinNum, isCheck: $isCheck" }
        // Silver confirm opens the store page and closes the dialog at once. Gold confirm buys
        // coinNum through quickPayBp, which closes the dialog only on success.
        if (!isGold) {
            postEvent(UrlRequest("https://live.example/p/html/live-app-store/index.html?is_live_webview=1&from=btogold_popup#/bpToGold", BaseGiftPanel.getRechargeRequestCode()))
            if (isCheck) {
                stopTipRecharge()
                LiveLog.logDebug(logTag) { "is check stopTipRecharge" }
            }
            rechargeDialog.setValueSafely(Result.UiDialogDismiss(true))
        } else {
            quickPayBp(coinNum.toLong())
            LiveLog.logDebug(logTag) { "is gold quickPayBp" }
        }
    }

    /**
     * This is an exact, case-sensitive match; every other coin type counts as not gold.
     */
    fun isGoldCoinType(seedType: String): Boolean {
        return SEED_TYPE_GOLD == seedType
    }

    /**
     * @param sendRuid sent as 0 when null.
     */
    fun sendGiftPackage(blp: NorraRiaPackage, num: Int, location: IntArray?, sendRuid: Long? = null, sendName: String? = null) {
        LiveLog.logInfo(logTag) { "sendGiftPackage  id: ${blp.mGiftId} ,num: $num" }
        // Neither an empty stack nor one smaller than num sends a request; each only shows its
        // dialog.
        if (blp.mGiftNum <= 0) {
            noPackageDialog.setValueSafely(true)
            LiveLog.logInfo(logTag) { " mGiftNum <= 0 showNoPackageDialog" }
        } else {
            if (blp.mGiftNum < num) {
                lowPackageDialog.setValueSafely(Pair(blp, location))
                LiveLog.logInfo(logTag) { "giftPackage.mGiftNum <= num showLowPackageDialog" }
            } else {
                // Unlike sendPropsDirectly, the value is sent as a string.
                val rnd = abs(RandomUtils.nextSeededInt())
                postEvent(RandomValueEvent(rnd))
                LiveLog.logDebug(logTag) { "sendGiftPackage post rnd : $rnd" }
                LiveApiClient.getInstance().sendBags(
                    blp.mGiftId,
                    num,
                    roomData.anchorUid,
                    sendRuid ?: 0,
                    roomData.roomIdValue,
                    System.currentTimeMillis(),
                    blp.mId,
                    rnd.toString(),
                    roomData.roomParam.sessionId,
                    roomData.roomParam.clickId,
                    roomData.roomParam.jumpFrom,
                    roomData.userId,
                    roomData.roomParam.spmId,
                    roomData.roomParam.trackId,
                    object : NorraRiaGiftCallback() {
                        override fun isCanceled(): Boolean {
                            return false
                        }

                        override fun onGift(gift: NorraRiaSendGift?) {
                            LiveLog.logInfo(logTag) { "sendGiftPackage onDataSuccess userId: ${gift?.mUserId}, giftId: ${gift?.mGiftId} , num: ${gift?.mGiftNum}" }
                            gift ?: return

                            // Outside a studio room the sender is not kept as send master.
                            if (!roomData.isStudioLive) {
                                gift.sendMaster = null
                            }

                            postEvent(LiveRoomSendGiftSuccessEvent(gift))

                            if (gift.medal?.mNew == 1 && !TextUtils.isEmpty(gift.medal?.mMedalName) && !TextUtils.isEmpty(gift.mFullText)) {
                                postEvent(LiveFansMedalQualificationEvent())
                                LiveLog.logInfo(logTag) { "sendGiftPackage onDataSuccess has medal new " }
                            }
                            showToast(gift.sendTips)

                            // The toast above shows even when the config is not cached; only the
                            // fly animation needs the cached config.
                            val config = GiftPropsCache.getGiftConfig(blp.mGiftId)
                            if (config == null) {
                                LiveLog.logInfo(logTag) { "sendGiftPackage onDataSuccess getGiftConfig $blp.mGiftId is null" }
                            } else {
                                if (gift.showGiftFlyAnimation()) {
                                    // A location of (0, 0) counts as no start point. Unlike gift
                                    // sends, no plain send animation is posted here.
                                    if (location != null && (location[0] != 0 || location[1] != 0)) {
                                        giftFlyAnimation.setValueSafely(GiftSendLocation(config.mId, location))
                                        LiveLog.logDebug(logTag) { "coin type is GOLD and location != null showGiftFlyAnimation" }
                                    }
                                }
                            }

                            // The package count is lowered in place on the caller's instance. For
                            // example, 10 in stock with 3 sent leaves 7.
                            updatePackage.setValueIfChanged(GiftPackageRequest(blp.also { it.mGiftNum -= num }))
                            LiveGiftReporter.reportSendGiftClick(this@LiveRoomSendGiftViewModel, "bag",
                                if (gift.mGiftEffect != null && gift.mGiftEffect.mSuperGiftNum > 1) 1 else 2,
                                if ((gift.mGiftEffect != null && gift.mGiftEffect.mSuperGiftNum != 1)) gift.mGiftEffect.mSuperGiftNum else 0,
                                1, gift.mGiftId, 0, null, 0, null)
                        }

                        override fun onRequestFailure(call: Call<GeneralResponse<String>>, e: Throwable) {
                            if (e is BiliApiException) showToast(e.message) else showToast(ResourceIds.LiveStringIds.live_props_msg_send_failed)
                            // A failed bag send is reported whatever the error.
                            sendBagGift(blp)
                            LiveLog.logError(logTag, e) { "onCodeMessageFailure" }
                        }

                        override fun onNotEnough(error: Throwable, enough: BiliLiveGiftNoEnough?) {
                            if (error is BiliApiException) {
                                // The server's remaining count replaces the local one: 0 or less
                                // reloads the whole list, otherwise the count is set to mLeftNum
                                // and the low-stock dialog is shown.
                                if (error.mCode == SEND_BAG_NUM_NO_ENOUGH && enough != null) {
                                    try {
                                        if (enough.mLeftNum <= 0) {
                                            noPackageDialog.setValueSafely(true)
                                            updatePackage.setValueIfChanged(GiftPackageRequest(reload = true))
                                            LiveLog.logDebug(logTag) { "SEND_BAG_NUM_NO_ENOUGH mLeftNum<= 0 showNoPackageDialog" }
                                        } else {
                                            updatePackage.setValueIfChanged(GiftPackageRequest(blp.also { it.mGiftNum = enough.mLeftNum }))
                                            lowPackageDialog.setValueSafely(Pair(blp, location))
                                            LiveLog.logDebug(logTag) { "showLowPackageDialog" }
                                        }
                                    } catch (e: JSONException) {
                                        showToast(error.message)
                                        LiveLog.logError(logTag, e) { "onError JSONException" }
                                        // Returning here skips the second message toast and the
                                        // log below.
                                        return
                                    }

                                }
                                // This toast also runs after the low-stock or empty dialogs above,
                                // so both can appear for one failure.
                                showToast(error.message)
                            } else {
                                showToast(ResourceIds.LiveStringIds.live_props_msg_send_failed)
                            }
                            LiveLog.logError(logTag, error) { "roomId: ${roomData.roomIdValue}" }
                        }
                    }

                )
            }
        }
    }

    private fun sendBagGift(blp: NorraRiaPackage) {
        LiveGiftReporter.reportSendGiftClick(this, "bag", 2, 0, 2, blp.mGiftId, 0, null, 0, null)
    }

    companion object {
        private const val TAG = "LiveRoomSendGiftViewModel"

        private const val SEED_TYPE_GOLD = "gold"
        private const val SEED_TYPE_SILVER = "silver"

        private const val SEND_GIFT_BALANCE_NO_ENOUGH = 200013
        private const val SEND_BAG_NUM_NO_ENOUGH = 200027

        private const val TIP_ORE_SILVER = 2
        private const val TIP_ORE_GOLD = 1
    }
}
