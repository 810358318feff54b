/*
 * Keeps the room's shared walletInfo value in step with wallet events on the room's Rx event
 * stream. The init block subscribes to mainRxData.subject and keeps only LiveRoomUpdateWalletEvent
 * instances. A reload event asks the server for the wallet, and the result replaces walletInfo
 * only when it differs. Any other event writes gold and silver onto the stored wallet object, then
 * calls refresh(). Every in-place update is skipped once the stored wallet's gold is -1, and
 * stream errors are logged by ErrorLogAction.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.wallet

import app.player.LiveLog
import com.bilibili.norraria.arch.refresh
import com.bilibili.norraria.arch.setValueIfChanged
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveWallet
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LiveRoomUpdateWalletEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.okretro.ApiCallback
import rx.functions.Action1
import tv.danmaku.android.log.BLog

class LiveRoomWalletViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData) {

    private var roomId: Int = 0

    init {
        // The subject carries many event types, so the isInstance filter comes before the cast;
        // without it, cast would fail on the first other event.
        this.roomData.mainRxData.subject
            .filter { LiveRoomUpdateWalletEvent::class.java.isInstance(it) }
            .cast(LiveRoomUpdateWalletEvent::class.java)
            .subscribe({
                if (it.reload) {
                    refreshWallet()
                } else {
                    updateWallet(it.gold, it.silver)
                }
            }, ErrorLogAction)
    }

    /**
     * -1 in either argument means "leave that currency as it is": updateWallet(-1, 500) sets only
     * silver to 500, and updateWallet(100, -1) sets only gold to 100.
     */
    fun updateWallet(gold: Long, silver: Long) {
        if (!isWalletValid()) return
        when {
            gold == -1L -> updateSilver(silver)
            silver == -1L -> updateGold(gold)
            else -> {
                // With no wallet loaded yet, nothing is changed and no refresh is sent.
                val wallet = roomData.walletInfo.value
                wallet?.let {
                    // The stored wallet object itself is changed rather than a new one being set,
                    // and walletInfo.refresh() follows each such change.
                    it.gold = gold
                    it.silver = silver
                    roomData.walletInfo.refresh()
                }
            }
        }
    }

    fun updateGold(gold: Long) {
        if (!isWalletValid()) return
        val wallet = roomData.walletInfo.value
        wallet?.let {
            it.gold = gold
            roomData.walletInfo.refresh()
        }
    }

    fun updateSilver(silver: Long) {
        if (!isWalletValid()) return
        val wallet = roomData.walletInfo.value
        wallet?.let {
            it.silver = silver
            roomData.walletInfo.refresh()
        }
    }

    /*
   * 钱包信息是否有效：Gold=-1 无效，其他情况有效。
   * */
    fun isWalletValid(): Boolean {
        // A missing wallet counts as valid, so the update methods pass this check but then do
        // nothing in their null-safe blocks.
        val wallet = roomData.walletInfo.value
        return wallet == null || wallet.gold != -1L
    }

    fun refreshWallet() {
        requestWallet()
    }

    private fun requestWallet() {
        LiveApiClient.getInstance().getMyWallet(
            roomId,
            object : ApiCallback<BiliLiveWallet>() {
                override fun onSuccess(wallet: BiliLiveWallet?) {
                    // A successful response with a null body leaves walletInfo untouched.
                    wallet?.let { roomData.walletInfo.setValueIfChanged(it) }
                }

                override fun onError(t: Throwable) {
                }
            })
    }

    /**
     * A single shared object serves as the error handler for the subscription made in init.
     */
    private object ErrorLogAction : Action1<Throwable> {
        override fun call(t: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                var logStr = ""
                // If building the message throws, that exception is logged and the empty logStr is
                // still logged below.
                try {
                    logStr = "handle ${LiveRoomUpdateWalletEvent::class.java.simpleName} onerror:${t.message}"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                }
                BLog.e("mainRxData", logStr)
            }
        }
    }
}
