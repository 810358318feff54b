/*
 * Turns live-room lottery data into observable UI state: the gold box status, a gold lottery
 * award, the storm-beats prompt and the result of joining a storm. State arrives from two sources:
 * the room's lotteryInfo live data, observed from construction, and typed events taken from the
 * room's shared Rx subject. Each source is routed to a push method that writes one
 * SafeMutableLiveData. joinStormBeats sends the shown storm's id to the API and clears the prompt
 * on success or on an API error. updateGoldBoxRoundStatus changes the stored box status in place
 * and republishes it only when updateRoundStatus reports a change.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.lottery.box

import android.text.TextUtils
import app.player.LiveLog
import app.player.ResourceIds6
import com.bilibili.api.BiliApiException
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaJoinStormBeats
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo.LiveRoomLotteryInfo
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.BiliLiveboxStatus
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.LiveGoldLotteryAward
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.GoldBoxEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.GoldLotteryAwardHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.LiveBoxStatusEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SpecialGiftEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.MainRxData.ClassFilter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.okretro.ApiCallback
import rx.functions.Action1
import java.io.IOException
import kotlin.LazyThreadSafetyMode

class LiveLotteryBoxViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    companion object

    /**
     * Latest gold box status, written by pushGoldBoxStatus and republished by
     * updateGoldBoxRoundStatus. With LazyThreadSafetyMode.NONE the first access is not
     * synchronized.
     */
    val goldBoxStatus: SafeMutableLiveData<BiliLiveboxStatus> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<BiliLiveboxStatus>("LiveLotteryBoxViewModel_goldBoxStatus") }


    val winGoldLottery: SafeMutableLiveData<LiveGoldLotteryAward> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<LiveGoldLotteryAward>("LiveLotteryBoxViewModel_winGoldLottery") }
    /**
     * Storm whose prompt should be shown, or null to hide it. It is set by pushStorm and
     * pushSpecialGiftStorm and cleared after a join attempt.
     */
    val showStormBeatsView: SafeMutableLiveData<LiveRoomLotteryInfo.Storm> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<LiveRoomLotteryInfo.Storm>("LiveLotteryBoxViewModel_showStormBeatsView") }
    val showJoinStormBeatsResult: SafeMutableLiveData<NorraRiaJoinStormBeats> by lazy(LazyThreadSafetyMode.NONE) { SafeMutableLiveData<NorraRiaJoinStormBeats>("LiveLotteryBoxViewModel_showStormBeatsView") }

    init {
        //初始数据
        roomData.lotteryInfo.observe(this, logTag) {
            it?.apply {
                storm?.let { pushStorm(it) }
                goldBox?.let { pushGoldBoxStatus(it) }
            }
        }
        // Each subscription filters the shared subject by event class and then casts to it. Under
        // RxJava 1 semantics, once an error logger runs, that subscription has ended and receives
        // no further events of its type.
        roomData.mainRxData.subject.asObservable().filter(ClassFilter(LiveBoxStatusEvent::class.java))
            .cast(LiveBoxStatusEvent::class.java).subscribe({
                pushGoldBoxStatus(it.goldBox)
            }, BoxStatusErrorLogger)

        roomData.mainRxData.subject.asObservable().filter(ClassFilter(GoldBoxEvent::class.java))
            .cast(GoldBoxEvent::class.java).subscribe({
                // The box is changed by moveToNextRoundIfHave before it is published, so observers
                // get the status as it stands after that call.
                it.goldBox.moveToNextRoundIfHave()
                pushGoldBoxStatus(it.goldBox)

            }, GoldBoxErrorLogger)

        roomData.mainRxData.subject.asObservable().filter(ClassFilter(GoldLotteryAwardHolder::class.java))
            .cast(GoldLotteryAwardHolder::class.java).subscribe({
                pushGoldLotteryAward(it.goldLotteryAward)
            }, GoldLotteryAwardErrorLogger)
        roomData.mainRxData.subject.asObservable().filter(ClassFilter(SpecialGiftEvent::class.java))
            .cast(SpecialGiftEvent::class.java).subscribe({
                pushSpecialGiftStorm(it)

            }, SpecialGiftErrorLogger)

    }


    override val logTag get() = "LiveLotteryBoxViewModel"

    private fun pushStorm(storm: LiveRoomLotteryInfo.Storm) {
        // A storm the user has already joined is not shown, and any earlier value in
        // showStormBeatsView is left unchanged.
        if (!storm.hasJoined()) {
            showStormBeatsView.value = storm
        }
    }

    private fun pushSpecialGiftStorm(event: SpecialGiftEvent) {
        // Only an mAction of "start" shows the storm built by transform(). Any other action,
        // including a null mNewGift39, hides the prompt.
        if (event.data.mNewGift39?.mAction == "start") {
            showStormBeatsView.value = event.data.transform()
        } else {
            showStormBeatsView.value = null
        }
    }

    /**
     * 加入节奏风暴
     */
    fun joinStormBeats() {
        // Nothing is sent when checkLogin returns false.
        if (checkLogin()) {
            LiveApiClient.getInstance().joinStormBeatsGift(
                showStormBeatsView.value?.id?.toString() ?: "0",
                object : ApiCallback<NorraRiaJoinStormBeats>() {
                    override fun onSuccess(data: NorraRiaJoinStormBeats?) {
                        // A null response leaves the prompt in place. A non-null response always
                        // clears the prompt, but its result is published only when mContent is
                        // non-empty.
                        data?.apply {
                            if (!TextUtils.isEmpty(mContent)) {
                                showJoinStormBeatsResult.value = this
                            }
                            showStormBeatsView.value = null
                        }
                    }

                    override fun onError(e: Throwable) {
                        when (e) {
                            is BiliApiException -> {
                                // Only API errors clear the prompt. IO and other errors keep it
                                // shown.
                                showStormBeatsView.value = null
                                // A 429 code shows the captcha request message and returns early,
                                // so that case skips the error log at the end of onError.
                                if (e.mCode == 429) {
                                    showToast(this@LiveLotteryBoxViewModel, ResourceIds6.LiveStringIds.live_captcha_request_msg)
                                    return
                                } else {
                                    showToast(this@LiveLotteryBoxViewModel, e.message)
                                }
                            }
                            is IOException -> {
                                showToast(
                                    this@LiveLotteryBoxViewModel,
                                    ResourceIds6.LiveStringIds.no_network
                                )
                            }
                            else -> {
                                showToast(
                                    this@LiveLotteryBoxViewModel,
                                    ResourceIds6.LiveStringIds.error_ret_code_server_exception
                                )
                            }
                        }
                        // Every error path except the 429 case reaches this log.
                        LiveLog.logError(logTag, e) { "joinStormBeats() occur error" }
                    }
                })
        }
    }

    /**
     * 推送金色宝箱状态
     */
    private fun pushGoldBoxStatus(status: BiliLiveboxStatus) {
        goldBoxStatus.value = status
    }

    /**
     * 显示金宝箱宝箱获奖消息
     */
    private fun pushGoldLotteryAward(award: LiveGoldLotteryAward) {
        // Awards with roomId 0 or for another room are dropped. For example, an award for room 100
        // received while in room 200 never reaches winGoldLottery.
        if (award.roomId != 0L && award.roomId == roomData.getRoomId()) {
            winGoldLottery.value = award
        }

    }

    /**
     * 更新宝箱轮次状态
     */
    fun updateGoldBoxRoundStatus(round: Int, status: Int) {
        LiveLog.logInfo(logTag) {
            "updateGoldBoxRoundStatus(), round:$round, status:$status"
        }
        // When no status is stored, nothing happens. Assigning the same mutated object again
        // notifies observers of the in-place change.
        goldBoxStatus.value?.apply {
            if (updateRoundStatus(round, status)) {
                goldBoxStatus.value = this
            }
        }
    }

    /**
     * Each error logger writes under the "mainRxData" tag, using its event's simple class name and
     * the throwable's message.
     */
    private object BoxStatusErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            LiveLog.logError("mainRxData") { "handle ${LiveBoxStatusEvent::class.java.simpleName} onerror:${t.message}" }
        }

    }

    private object GoldBoxErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            LiveLog.logError("mainRxData") { "handle ${GoldBoxEvent::class.java.simpleName} onerror:${t.message}" }

        }

    }

    private object GoldLotteryAwardErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            LiveLog.logError("mainRxData") { "handle ${GoldLotteryAwardHolder::class.java.simpleName} onerror:${t.message}" }
        }

    }

    private object SpecialGiftErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            LiveLog.logError("mainRxData") { "handle ${SpecialGiftEvent::class.java.simpleName} onerror:${t.message}" }
        }

    }
}
