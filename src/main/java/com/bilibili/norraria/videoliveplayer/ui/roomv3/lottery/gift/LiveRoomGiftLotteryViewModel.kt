/*
 * Keeps a room's pending lotteries (PK, gift and danmaku) in one ordered list whose first entry is
 * the current one, and publishes that entry's state to observers through SafeMutableLiveData
 * fields. The list is rebuilt whenever roomData.lotteryInfo emits, and grows as lottery events
 * arrive on the shared Rx subject. After every change, showLotteryIconIfNeed publishes the icon
 * and restarts timing only when the head's raffle id differs from countingRaffleId. Timing has a
 * waiting phase ticked once a second on the handler by countDownTask, followed by an award phase.
 * The award phase ends through onFinishAwardCountTime, which drops the head and repeats for the
 * next entry. Claiming an award goes through getAwardInfo and requestLotteryAward, and on the
 * reply the entry is removed.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gift

import android.os.Handler
import android.support.annotation.MainThread

import app.player.HandlerFactory
import app.player.LiveLog
import player.R
import app.player.LiveApiObservables.getLotteryResult
import app.player.LiveApiObservables.getPkLotteryResult

import com.bilibili.api.BiliApiException
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryInfo
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryResult
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLottery
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLotteryResult
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLottery
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.LiveDanmakuLotteryAward
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.DanmakuLotteryAwardHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.DanmakuLotteryEndHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.DanmakuLotteryHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.LotteryInfoHolder
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.PkLotteryEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getPkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData

import java.util.Collections

import rx.functions.Action1

class LiveRoomGiftLotteryViewModel(
    roomData: LiveRoomData
) : LiveRoomBaseViewModel(roomData), LogTagProvider {
    companion object {
        /**
         * Splits the total into minutes and seconds and zero-pads each to two digits: 125 gives
         * minute 2 and sec 5, so "02:05"; 600 gives "10:00". Minutes are not capped, so 6000 gives
         * "100:00".
         */
        fun formatSeconds(seconds: Int): String {
            val sec = seconds % 60
            val minute = seconds / 60
            var formatted = if (minute == 0) "0${minute}" else if (minute < 10) "0${minute}" else "${minute}"
            formatted += ":"
            formatted += if (sec < 10) "0${sec}" else "${sec}"
            return formatted
        }
    }

    private val startCountDown = SafeMutableLiveData<Boolean>("LiveRoomGiftLotteryViewModel_startCountDownTime")
    private val finishCountTime = SafeMutableLiveData<Boolean>("LiveRoomGiftLotteryViewModel_finishCountTime")
    private val countingTime = SafeMutableLiveData<String>("LiveRoomGiftLotteryViewModel_countingTime")
    /**
     * Carries (awardCountTime, totalAwardTime) of the current lottery when its award phase begins;
     * this class runs no timer for that phase.
     */
    private val awardCount = SafeMutableLiveData<Pair<Int, Int>>("LiveRoomGiftLotteryViewModel_startAwardCount")
    private val giftIconAnimation = SafeMutableLiveData<Boolean>("LiveRoomGiftLotteryViewModel_showGiftLotteryIconAnimation")
    private val giftAwardsDialog = SafeMutableLiveData<NorraRiaLotteryResult>("LiveRoomGiftLotteryViewModel_showGiftLotteryAwardsDialog")
    private val pkAwardsDialog = SafeMutableLiveData<NorraRiaPKLotteryResult>("LiveRoomGiftLotteryViewModel_showPKLotteryAwardsDialog")
    private val giftAwardsView = SafeMutableLiveData<NorraRiaLotteryResult>("LiveRoomGiftLotteryViewModel_showGiftLotteryAwardsView")
    private val danmakuAwardDialog =
        SafeMutableLiveData<LiveDanmakuLotteryAward>("LiveRoomGiftLotteryViewModel_showDanmakuLotteryAwardDialog")
    /**
     * Holds the visible flag, the current lottery and getLotteryCount(); it is (false, null, 0)
     * whenever the list is empty.
     */
    private val giftIcon =
        SafeMutableLiveData<Triple<Boolean, NorraRiaLotteryInfo.Lottery?, Int>>("LiveRoomGiftLotteryViewModel_showGiftLotteryIcon")

    /**
     * These getters return the mutable LiveData objects themselves, so any caller can also set
     * their values.
     */
    fun getStartCountDown() = startCountDown
    fun getFinishCountTime() = finishCountTime
    fun getCountingTime() = countingTime
    fun getAwardCount() = awardCount
    fun getGiftIconAnimation() = giftIconAnimation
    fun getGiftAwardsDialog() = giftAwardsDialog
    fun getPkAwardsDialog() = pkAwardsDialog
    fun getGiftAwardsView() = giftAwardsView
    fun getDanmakuAwardDialog() = danmakuAwardDialog
    fun getGiftIcon() = giftIcon

    /**
     * Index 0 is the current lottery. Sorting and insertion keep it ordered by lotteryComparator,
     * and removals by index keep the remaining order.
     */
    private val lotteryList = ArrayList<NorraRiaLotteryInfo.Lottery>()
    /**
     * Every countdown tick is posted on this handler; it is assigned once, in init.
     */
    private var handler: Handler

    init {
        // 0 selects the UI thread handler
        handler = HandlerFactory.obtainHandler(0)
        // Every non-null emission replaces the whole list through loadLotteryInfo; a null value is
        // ignored.
        roomData.lotteryInfo.observe(this, "LiveRoomGiftLotteryViewModel") {
            if (it != null) {
                loadLotteryInfo(it.pkLottery, it.giftList, it.danmuLottery)
            }
        }
        // Each subscription filters the shared subject by event type. In RxJava an onError ends
        // the subscription, so after an error that event type is only logged and no longer
        // handled.
        roomData.mainRxData.subject
            .filter { LotteryInfoHolder::class.java.isInstance(it) }
            .cast(LotteryInfoHolder::class.java)
            .subscribe(Action1 {
                insertLotteryData(it.lottery)
                showLotteryIconIfNeed()
                LiveLog.logInfo(getLogTag()) { "receive LiveRaffleStartEvent id: ${it.lottery.mRaffleId}" }
            }, Action1<Throwable> { error ->
                LiveLog.logError("mainRxData") { "handle ${LotteryInfoHolder::class.java.simpleName} onerror:${error.message}" }
            })
        roomData.mainRxData.subject
            .filter { PkLotteryEvent::class.java.isInstance(it) }
            .cast(PkLotteryEvent::class.java)
            .subscribe(Action1 {
                // PK events are converted to the gift lottery type so they share one list, one
                // ordering and one countdown.
                insertLotteryData(NorraRiaPKLottery.copyToLottery(it.pkLottery))
                showLotteryIconIfNeed()
                LiveLog.logInfo(getLogTag()) { "receive LiveRoomPkLotteryEvent id: ${it.pkLottery.id}" }
            }, Action1<Throwable> { error ->
                LiveLog.logError("mainRxData") { "handle ${PkLotteryEvent::class.java.simpleName} onerror:${error.message}" }
            })
        roomData.mainRxData.subject
            .filter { DanmakuLotteryHolder::class.java.isInstance(it) }
            .cast(DanmakuLotteryHolder::class.java)
            .subscribe(Action1 {
                LiveLog.logInfo(getLogTag()) { "receive danmaku lottery start id:${it.danmakuLottery.id}, roomId:${it.danmakuLottery.roomId}" }
                // Ignored while the list already holds a danmaku entry, so at most one exists at a
                // time.
                insertDanmakuLottery(it.danmakuLottery)
            }, Action1<Throwable> { error ->
                LiveLog.logError("mainRxData") { "handle ${DanmakuLotteryHolder::class.java.simpleName} onerror:${error.message}" }
            })
        roomData.mainRxData.subject
            .filter { DanmakuLotteryAwardHolder::class.java.isInstance(it) }
            .cast(DanmakuLotteryAwardHolder::class.java)
            .subscribe(Action1 {
                LiveLog.logInfo(getLogTag()) { "receive danmaku lottery award, id:${it.danmakuLotteryAward.id}, awardName:${it.danmakuLotteryAward.awardName}" }
                showDanmakuAward(it.danmakuLotteryAward)
            }, Action1<Throwable> { error ->
                LiveLog.logError("mainRxData") { "handle ${DanmakuLotteryAwardHolder::class.java.simpleName} onerror:${error.message}" }
            })
        roomData.mainRxData.subject
            .filter { DanmakuLotteryEndHolder::class.java.isInstance(it) }
            .cast(DanmakuLotteryEndHolder::class.java)
            .subscribe(Action1 {
                LiveLog.logInfo(getLogTag()) { "receive danmaku lottery end, id:${it.danmakuLotteryEnd.awardId}, roomId:${it.danmakuLotteryEnd.roomId}" }
                // Only flags the entry. When the entry is at the head, countDownTask sees the flag
                // on its next tick and finishes it.
                markDanmakuLotteryFinished()
            }, Action1<Throwable> { error ->
                LiveLog.logError("mainRxData") { "handle ${DanmakuLotteryEndHolder::class.java.simpleName} onerror:${error.message}" }
            })
    }

    /**
     * Rebuilds the list from scratch: PK and gift lotteries the user has not joined, plus the
     * danmaku lottery if time is left. It then stamps absolute times, sorts and refreshes the
     * icon. A null argument contributes nothing.
     */
    private fun loadLotteryInfo(
        pkLottery: ArrayList<NorraRiaPKLottery>?,
        giftLottery: ArrayList<NorraRiaLotteryInfo.Lottery>?,
        danmakuLottery: LiveDanmakuLottery?
    ) {
        LiveLog.logInfo(getLogTag()) { "loadLotteryInfo success size: ${giftLottery?.size}" }
        // Clearing first also drops entries inserted from live events before this emission.
        lotteryList.clear()
        pkLottery?.forEach {
            if (it.hasNotJoined()) {
                lotteryList.add(NorraRiaPKLottery.copyToLottery(it))
            }
        }
        giftLottery?.let {
            if (it.isNotEmpty()) {
                it.forEach { lottery ->
                    if (lottery.hasNotJoined()) {
                        lotteryList.add(lottery)
                    }
                }
            }
            LiveLog.logInfo(getLogTag()) { "loadLotteryInfo success filter size: ${lotteryList.size}" }
        }
        danmakuLottery?.let {
            // A danmaku lottery with no remaining time is skipped, though it is still logged.
            if (it.leftTime > 0L) {
                lotteryList.add(it.copyToLottery())
            }
            LiveLog.logInfo(getLogTag()) { "loadDanmakuLottery, leftTime:${it.leftTime}, id:${it.id}" }
        }
        sortLotteryList()
        showLotteryIconIfNeed()
    }

    /**
     * When the list is empty, ticking stops, the icon is hidden and countingRaffleId goes back to
     * 0, so the next lottery to arrive starts a fresh count. Otherwise the icon is republished,
     * and counting restarts only when the head changed. For example, inserting a lower-priority
     * entry behind head 7 leaves the countdown of 7 running.
     */
    private fun showLotteryIconIfNeed() {
        if (isLotteryEmpty()) {
            handler.removeCallbacks(countDownTask)
            giftIcon.value = Triple(false, null, 0)
            countingRaffleId = 0
            LiveLog.logDebug(getLogTag()) { "showLotteryIconIfNeed isLotteryEmpty hideGiftLotteryIcon" }
        } else {
            val lottery = getCurrentLottery()
            lottery?.let {
                giftIcon.value = Triple(true, it, getLotteryCount())
                if (countingRaffleId == it.mRaffleId) {
                    LiveLog.logDebug(getLogTag()) { "showLotteryIconIfNeed isCounting" }
                } else {
                    countingRaffleId = it.mRaffleId
                    startCount()
                    LiveLog.logDebug(getLogTag()) { "showLotteryIconIfNeed startCount" }
                }
            }
        }
    }

    /**
     * Raffle id of the lottery whose phase is being timed, or 0 when nothing is timed;
     * onAwardClicked claims this id.
     */
    private var countingRaffleId = 0

    /**
     * Chooses the phase from the absolute times. Before mWaitSystemTime it counts down; before
     * mEndSystemTime it goes to the award phase; past both, it finishes. With mTimeWait 30 and
     * mTime 90 at insertion, 10 s later gives a countdown and 40 s later gives the award phase.
     */
    private fun startCount() {
        val lottery = getCurrentLottery()
        lottery?.let {
            LiveLog.logInfo(getLogTag()) { "startCount lottery id:${it.mRaffleId}" }
            if (it.mWaitSystemTime > System.currentTimeMillis()) {
                startCountDown(it.countDownTime)
            } else if (it.mEndSystemTime > System.currentTimeMillis()) {
                startAwardCount(it.awardCountTime, it.totalAwardTime)
            } else {
                onFinishAwardCountTime()
            }
        }
    }

    /**
     * Removes the entry with countingRaffleId, not necessarily the head, then lets
     * showLotteryIconIfNeed pick and start the next lottery. It is public, so callers outside this
     * class can end the award phase too.
     */
    fun onFinishAwardCountTime() {
        LiveLog.logInfo(getLogTag()) { "onFinishAwardCountTime" }
        removeLotteryById(countingRaffleId)
        showLotteryIconIfNeed()
    }

    private fun startAwardCount(awardCountingTime: Int, totalAwardsTime: Int) {
        LiveLog.logInfo(getLogTag()) { "startAwardCount countDownTime: $awardCountingTime  totalAwardsTime: $totalAwardsTime" }
        // Stops any pending tick so that no waiting-phase update arrives after the award phase
        // starts.
        handler.removeCallbacks(countDownTask)
        awarding = true
        awardCount.value = Pair(awardCountingTime, totalAwardsTime)
    }

    /**
     * Posts the task at once, and its first run decrements, so a countDownTime of 60 shows "00:59"
     * immediately. Removing callbacks first keeps a single chain of ticks; two chains would tick
     * twice a second.
     */
    private fun startCountDown(countDownTime: Int) {
        startCountDown.value = true
        awarding = false
        countDownSeconds = countDownTime
        handler.removeCallbacks(countDownTask)
        handler.post(countDownTask)
        LiveLog.logDebug(getLogTag()) { "startCountDown countDownTime: $countDownTime" }
    }

    /**
     * Each run decrements countDownSeconds and rereads the head. It keeps ticking every 1000 ms
     * only while seconds remain and the head is not flagged finished. Otherwise it signals the
     * finish, sends non-danmaku lotteries to their award phase and finishes danmaku lotteries
     * directly, with no award phase.
     */
    private val countDownTask = object : Runnable {
        override fun run() {
            countDownSeconds--

            val lottery = getCurrentLottery()

            when {
                // The comparison with true treats an empty list (null lottery) as not finished, so
                // the count continues.
                countDownSeconds > 0 && lottery?.finishCountDown != true -> {
                    countingTime.value = formatSeconds(countDownSeconds)
                    awarding = false
                    handler.postDelayed(this, 1000)
                    LiveLog.logDebug(getLogTag()) { "countingTime ${formatSeconds(countDownSeconds)}" }
                }
                else -> {
                    finishCountTime.value = true
                    awarding = true
                    LiveLog.logDebug(getLogTag()) { "countDown:$countDownSeconds, id:${lottery?.mRaffleId}, level:${lottery?.level}, title:${lottery?.mTitle}" }
                    if (lottery != null && !lottery.isDanmakuLottery()) {
                        startAwardCount(lottery.awardCountTime, lottery.totalAwardTime)
                        LiveLog.logDebug(getLogTag()) { "startAwardCount awardCountTime: ${lottery.awardCountTime} totalAwardTime: ${lottery.totalAwardTime} " }
                    } else {
                        onFinishAwardCountTime()
                        LiveLog.logDebug(getLogTag()) { "onFinishAwardCountTime" }
                    }
                }
            }
        }
    }

    // higher level first, then earlier end time
    private val lotteryComparator: Comparator<NorraRiaLotteryInfo.Lottery> = Comparator { first, second ->
        if (first.level != second.level) second.level - first.level
        else first.mEndSystemTime.compareTo(second.mEndSystemTime)
    }

    /**
     * Converts the relative seconds in mTime and mTimeWait to absolute milliseconds from now for
     * every entry, e.g. mTime 90 at time T becomes T + 90000. Each call restamps all entries, and
     * only loadLotteryInfo calls it, on freshly loaded data.
     */
    private fun sortLotteryList() {
        lotteryList.forEach {
            it.mEndSystemTime = it.mTime * 1000 + System.currentTimeMillis()
            it.mWaitSystemTime = it.mTimeWait * 1000 + System.currentTimeMillis()
        }
        Collections.sort(lotteryList, lotteryComparator)
        LiveLog.logDebug(getLogTag()) { "sortLotteryList size: ${lotteryList.size}" }
    }

    /**
     * Stamps absolute times and appends, sorting only when the new entry might belong before the
     * tail. If it has the same level as the last entry and an end time that is not earlier,
     * appending already keeps the list ordered.
     */
    private fun insertLotteryData(data: NorraRiaLotteryInfo.Lottery) {
        LiveLog.logDebug(getLogTag()) { "insertLotteryData data id: ${data.mRaffleId}" }
        data.mEndSystemTime = data.mTime * 1000 + System.currentTimeMillis()
        data.mWaitSystemTime = data.mTimeWait * 1000 + System.currentTimeMillis()
        val listSize = lotteryList.size
        if (listSize > 0 && (data.mEndSystemTime < lotteryList[listSize - 1].mEndSystemTime || data.level != lotteryList[listSize - 1].level)) {
            lotteryList.add(data)
            Collections.sort(lotteryList, lotteryComparator)
            LiveLog.logDebug(getLogTag()) { "insertLotteryData data id need sort: ${data.mRaffleId}" }
        } else {
            lotteryList.add(data)
            LiveLog.logDebug(getLogTag()) { "insertLotteryData data id need sort: ${data.mRaffleId}" }
        }
    }

    /**
     * Converts and inserts only when no danmaku entry is present, then refreshes the icon so the
     * entry can become the head.
     */
    private fun insertDanmakuLottery(lottery: LiveDanmakuLottery) {
        if (!hasDanmakuLottery()) {
            insertLotteryData(lottery.copyToLottery())
            showLotteryIconIfNeed()
            LiveLog.logInfo(getLogTag()) { "insert danmaku lottery indeed, id:${lottery.id}" }
        }
    }

    // level -10 marks a danmaku lottery
    private fun hasDanmakuLottery(): Boolean {
        return lotteryList.firstOrNull { it.level == -10 } != null
    }

    private fun showDanmakuAward(award: LiveDanmakuLotteryAward) {
        danmakuAwardDialog.value = award
    }

    /**
     * Does not remove the entry. If the entry is not at the head, the flag stays until it reaches
     * the head, and its countdown then ends on the first tick.
     */
    private fun markDanmakuLotteryFinished() {
        val lottery = lotteryList.firstOrNull { it.level == -10 }
        lottery?.finishCountDown = true
        LiveLog.logInfo(getLogTag()) { "remove danmaku lottery entrance, id:${lottery?.mRaffleId}" }
    }

    /**
     * Removes the first entry whose raffle id matches. The return inside the inline forEach leaves
     * the whole function, so iteration stops right after removeAt and never reads a shifted index.
     * When nothing matches, the list is unchanged.
     */
    fun removeLotteryData(data: NorraRiaLotteryInfo.Lottery) {
        if (lotteryList.isNotEmpty()) {
            lotteryList.indices.forEach {
                if (data.mRaffleId == lotteryList[it].mRaffleId) {
                    lotteryList.removeAt(it)
                    LiveLog.logDebug(getLogTag()) { "removeLotteryData id: ${data.mRaffleId}" }
                    return
                }
            }
        } else {
            LiveLog.logInfo(getLogTag()) { "removeLotteryData data but list is Empty" }
        }
    }

    /**
     * Seconds left in the waiting phase; startCountDown sets it and countDownTask decrements it.
     */
    var countDownSeconds = 0

    /**
     * False while the waiting countdown ticks and true once the award phase starts or the count
     * ends; it is set in this class but not read here.
     */
    var awarding = false

    /**
     * A PK head counts as 1 whatever the list size; otherwise the whole list counts. [PK, gift,
     * gift] gives 1, while [gift, PK] gives 2.
     */
    fun getLotteryCount(): Int {
        val lottery = getCurrentLottery()
        return if (lottery != null && lottery.isPkLottery()) 1 else lotteryList.size
    }

    private fun isLotteryEmpty(): Boolean {
        return lotteryList.isEmpty()
    }

    /**
     * The head of the list, or null when it is empty.
     */
    fun getCurrentLottery(): NorraRiaLotteryInfo.Lottery? {
        return lotteryList.getOrNull(0)
    }

    /**
     * Same removal by matching raffle id, taking the id from an award result.
     */
    @MainThread
    fun removeLotteryResult(data: NorraRiaLotteryResult) {
        if (lotteryList.isNotEmpty()) {
            lotteryList.indices.forEach {
                if (data.mRaffleId == lotteryList[it].mRaffleId) {
                    lotteryList.removeAt(it)
                    LiveLog.logDebug(getLogTag()) { "removeLotteryData id: ${data.mRaffleId}" }
                    return
                }
            }
        } else {
            LiveLog.logInfo(getLogTag()) { "removeLotteryData data but list is Empty" }
        }
    }

    /**
     * Same removal by raffle id, given the id directly; an unmatched id changes nothing.
     */
    @MainThread
    fun removeLotteryById(raffleId: Int) {
        if (lotteryList.isNotEmpty()) {
            lotteryList.indices.forEach {
                if (raffleId == lotteryList[it].mRaffleId) {
                    lotteryList.removeAt(it)
                    LiveLog.logDebug(getLogTag()) { "removeLotteryData id: $raffleId" }
                    return
                }
            }
        } else {
            LiveLog.logInfo(getLogTag()) { "removeLotteryData data but list is Empty" }
        }
    }

    /**
     * Drops pending ticks so the runnable does not keep posting after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        handler.removeCallbacks(countDownTask)
    }

    /**
     * Claims the lottery currently being timed, not the head as it is at click time.
     */
    fun onAwardClicked() {
        getAwardInfo(countingRaffleId)
    }

    /**
     * When checkLogin() fails, it reports the click for the head and stops. Otherwise it proceeds
     * only if raffleId is still the head's id and no request is in flight. The awardRequesting
     * flag blocks duplicate requests from repeated clicks until a callback clears it.
     */
    private fun getAwardInfo(raffleId: Int) {
        if (!checkLogin()) {
            getCurrentLottery()?.let {
                LiveEventReporter.reportCommonEvent(
                    "reward_log_click",
                    buildReporterMap(this, getPkIdParams(), getScreenStatusParams())
                        .addParams("box_type", it.mType)
                )
            }
            LiveLog.logInfo(getLogTag()) { "getAwardInfo loginStatus is false" }
            return
        }
        val lottery = getCurrentLottery()
        lottery?.let {
            if (raffleId == it.mRaffleId && !awardRequesting) {
                awardRequesting = true
                giftIconAnimation.value = true
                // Reporting failures are caught and logged, so they cannot stop the award request
                // below.
                try {
                    LiveEventReporter.reportCommonEvent(
                        "reward_get_click",
                        buildReporterMap(this, getPkIdParams(), getScreenStatusParams())
                            .addParams("box_type", it.mType).addParams("elp_count", getLotteryCount() - 1)
                            .addParams("payflow_id", it.mPayFlowId)
                    )
                    LiveEventReporter.reportCommonEvent(
                        "itembox_click",
                        buildReporterMap(this, getPkIdParams(), getScreenStatusParams())
                            .addParams("box_type", it.mType),
                        false
                    )
                } catch (e: Exception) {
                    LiveLog.logError(getLogTag(), e) { "getAwardInfo report error" }
                }
                // A reply with gift type 1 or rank 1 goes to the dialog and any other to the
                // inline view. The entry is then removed and the next lottery shown. A null reply
                // only clears the in-flight flag and leaves the lottery in place.
                requestLotteryAward(it, { data ->
                    LiveLog.logInfo(getLogTag()) { "getLotteryAward onDataSuccess id: ${data?.mGiftId}" }
                    awardRequesting = false
                    if (null != data) {
                        if (data.mGiftType == 1 || data.mGiftRank == 1) {
                            giftAwardsDialog.value = data
                            LiveLog.logDebug(getLogTag()) { "getLotteryAward onDataSuccess showDialog" }
                        } else {
                            giftAwardsView.value = data
                            LiveLog.logDebug(getLogTag()) { "getLotteryAward onDataSuccess show View" }
                        }
                        removeLotteryResult(data)
                        showLotteryIconIfNeed()
                    }
                }, { data ->
                    awardRequesting = false
                    // PK results go to their own dialog. The entry is removed by the id captured
                    // at request time, and the icon is refreshed.
                    if (null != data) {
                        pkAwardsDialog.value = data
                        removeLotteryById(it.mRaffleId)
                        showLotteryIconIfNeed()
                    }
                }, { throwable ->
                    awardRequesting = false
                    // A BiliApiException with a nonzero code shows the server message. Any other
                    // error is reported and shows the no-network toast. In every case, the head at
                    // reply time is then removed and the icon refreshed.
                    when (throwable) {
                        is BiliApiException -> {
                            if (throwable.mCode != 0) {
                                showToast(this, throwable.message)
                            }
                        }
                        else -> {
                            if (getCurrentLottery() != null) {
                                LiveEventReporter.reportCommonEvent(
                                    "reward_getfail_click",
                                    buildReporterMap(this, getPkIdParams(), getScreenStatusParams())
                                        .addParams("box_type", it.mType)
                                )
                            }
                            showToast(this, R.string.no_network)
                        }
                    }
                    getCurrentLottery()?.let { current ->
                        removeLotteryData(current)
                    }
                    showLotteryIconIfNeed()
                    LiveLog.logError(getLogTag(), throwable) { "getLotteryAward error" }
                })
            }
        }
    }

    /**
     * True from the start of an award request until one of its callbacks runs.
     */
    private var awardRequesting = false

    /**
     * Routes by lottery kind. PK lotteries call the PK endpoint with room and raffle id, and all
     * others also pass mType. Each path delivers to exactly one of its two subscribers.
     */
    private fun requestLotteryAward(
        lottery: NorraRiaLotteryInfo.Lottery,
        callback: (NorraRiaLotteryResult?) -> Unit,
        pkLotteryCallback: (NorraRiaPKLotteryResult?) -> Unit,
        errorCallback: (Throwable) -> Unit) {
        if (lottery.isPkLottery()) {
            getPkLotteryResult(roomData.getRoomId(), lottery.mRaffleId)
                .subscribe(Action1<NorraRiaPKLotteryResult?> { pkLotteryCallback(it) },
                    Action1<Throwable> { errorCallback(it) })
        } else {
            getLotteryResult(roomData.getRoomId(), lottery.mRaffleId, lottery.mType)
                .subscribe(Action1<NorraRiaLotteryResult?> { callback(it) },
                    Action1<Throwable> { errorCallback(it) })
        }
    }

    /**
     * Fixed tag used by every log call in this class.
     */
    override fun getLogTag(): String = "LiveRoomGiftLotteryViewModel"
}
