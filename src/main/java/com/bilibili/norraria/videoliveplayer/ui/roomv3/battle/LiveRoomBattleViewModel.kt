/*
 * Turns a live room's battle (PK) messages into LiveData for the UI and keeps the battle state in
 * line with the server. In init, one RxJava subscription per message type filters the shared
 * mainRxData subject and passes each message to a lazily built BattleContext. The context calls
 * back through the BattleListener methods, which log and publish values on the SafeMutableLiveData
 * fields that views observe. Several callbacks also schedule timed re-requests of battle info on a
 * main-looper Handler, some with random delays. Hiding the battle schedules a result fetch, and
 * onCleared drops all pending Handler tasks and resets the context.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.player.LiveLog
import com.alibaba.fastjson.JSONObject
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.pkwidget.view.LivePkBattleLayout
import com.bilibili.norraria.pkwidget.view.PKBattleInfoView
import com.bilibili.norraria.pkwidget.view.terminatetask.bean.BattleTerminateWin
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleCrit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleEnd
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattlePre
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleProgress
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleResult
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleSpecialGift
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStart
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleState
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleStateSwitch
import com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans.BattleVoteAdd
import com.bilibili.okretro.ApiCallback
import rx.functions.Action1
import tv.danmaku.android.log.BLog

/**
 * PK 独立类
 * 负责处理 PK 相关的逻辑
 * 监听 roomData 的消息，根据消息的类型传递给 BattleContext
 */
class LiveRoomBattleViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData),
    LogTagProvider, BattleContext.BattleListener {
    /**
     * Tag for the BLog calls in this class; the Rx error handlers log under their own fixed tag
     * instead.
     */
    override val logTag: String
        get() = "LiveRoomBattleViewModel"
    /**
     * Filled by onBattleInfoChanged with both sides' avatars and names, the vote label and
     * pkInfoListener.
     */
    val initDataSubject = SafeMutableLiveData<LivePkBattleLayout.BattleInitInfo>("LiveRoomBattleViewModel_initData")
    /**
     * Pre-battle countdown seconds, from onRoundChanged.
     */
    val prepareAnimSubject = SafeMutableLiveData<Int>("LiveRoomBattleViewModel_prepareAnimData")
    /**
     * Battle countdown seconds, from onPunishChanged.
     */
    val startSubject = SafeMutableLiveData<Int>("LiveRoomBattleViewModel_startData")
    /**
     * My vote count, the matcher's vote count and my best user name, from onPreStarted.
     */
    val updateVotesSubject = SafeMutableLiveData<Triple<Long, Long, String>>("LiveRoomBattleViewModel_updateVotesData")
    /**
     * Type, votes name and rate value, from onGiftReceived.
     */
    val valueBonusSubject = SafeMutableLiveData<Triple<Int, String, Float>>("LiveRoomBattleViewModel_valueBonusData")
    /**
     * Self flag and hint text for the special-gift bubble, from onResultMessage.
     */
    val giftBubbleSubject = SafeMutableLiveData<Pair<Boolean, String>>("LiveRoomBattleViewModel_showGiftBubbleData")
    /**
     * Self flag and crit number, from onStateChanged.
     */
    val critMsgSubject = SafeMutableLiveData<Pair<Boolean, Int>>("LiveRoomBattleViewModel_showCritMsgData")
    /**
     * Self flag and crit number as text for the anti-crit gift, from onToastShown.
     */
    val antiCritGiftSubject = SafeMutableLiveData<Pair<Boolean, String>>("LiveRoomBattleViewModel_showAntiCritGiftData")
    /**
     * My winner type and the matcher's winner type, from onScoreUpdated.
     */
    val statusSubject = SafeMutableLiveData<Pair<Int, Int>>("LiveRoomBattleViewModel_statusData")
    /**
     * Winner type, freeze seconds and the pair of my and matcher vote counts, from onTimerUpdated.
     */
    val freezeSubject = SafeMutableLiveData<Triple<Int, Int, Pair<Long, Long>>>("LiveRoomBattleViewModel_freezeData")
    /**
     * Self flag, status type and countdown seconds, from onVoteStatusChanged.
     */
    val switchModeSubject = SafeMutableLiveData<Triple<Boolean, Int, Int>>("LiveRoomBattleViewModel_switchModeData")
    /**
     * In this class it is only ever set to true, by onBattleCancelled.
     */
    val destroyViewSubject = SafeMutableLiveData<Boolean>("LiveRoomBattleViewModel_destroyView")
    /**
     * Encoded content paired with the battleId current at the time of onErrorMessage.
     */
    val encodedResultSubject = SafeMutableLiveData<Pair<String, Long>>("LiveRoomBattleViewModel_encodedBattleResult")
    /**
     * Set as is by onTerminateWin.
     */
    val terminateWinSubject = SafeMutableLiveData<BattleTerminateWin>("LiveRoomBattleViewModel_terminateWinTask")

    /**
     * Built on first access, usually when the first battle message arrives, with the anchor uid
     * and room id, then moved to its initial state. NONE adds no locking, so first access from two
     * threads at once could build two contexts.
     */
    private val battleContext: BattleContext by lazy(LazyThreadSafetyMode.NONE) {
        BattleContext(this, getAnchorUid(roomData), getRoomId(roomData)).apply {
            switchStateByKey("state_key_none") // 切换到最初状态
        }
    }
    /**
     * Runs every delayed task in this class on the main thread; onCleared clears it in one call.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set just before getBattleInfo is called and cleared in both onSuccess and onError, so
     * overlapping fetches collapse into one.
     */
    private var isBattleInfoRequesting = false

    /**
     * Handed to the view through BattleInitInfo. When the info view reports a side, it opens that
     * side's anchor page by posting a UrlRequest with battleAnchorId appended, and reports
     * EVENT_ID_BATTLE_INFO_CARD with the same id as ruid.
     */
    private val pkInfoListener = object : PKBattleInfoView.StateListener {
        override fun onChanged(isLeft: Boolean) {
            val rUid: Long
            // The anchor ids are read from battleContext at the moment of the callback, so they
            // follow the latest dispatched battle data.
            if (isLeft) {
                rUid = battleContext.battleData.leftAnchorId
            } else {
                rUid = battleContext.battleData.rightAnchorId
            }
            val uri = Uri.parse("https://webapp.example/p/html/live-app-battle/u-anchor.html?is_live_half_webview=1&hybrid_biz=live-app-battle-u-anchor&hybrid_half_ui=1,5,272,490,0,0,30,0,0;2,5,272,320,0,0,30,0,0;3,5,272,490,0,0,30,0,0;")
                .buildUpon().run {
                    // buildUpon keeps the existing query and appends battleAnchorId after it; run
                    // returns the builder, so build() follows.
                    appendQueryParameter("battleAnchorId", rUid.toString())
                }.build().toString()
            postEvent(this@LiveRoomBattleViewModel, UrlRequest(uri))
            LiveEventReporter.reportCommonEvent(EVENT_ID_BATTLE_INFO_CARD,
                this@LiveRoomBattleViewModel.buildReporterMap().addParams(REPORT_KEY_RUID, rUid)
                    .addParams(REPORT_KEY_FROM, "pink_user"))
        }
    }

    /**
     * Only subscribes. battleContext is not created here but when a subscriber first receives a
     * message.
     */
    init {
        subscribeBattleEvents()
    }

    /**
     * Filtering with isInstance and then casting lets one mixed stream feed ten typed handlers. A
     * message whose class matches none of these types is ignored.
     */
    private fun subscribeBattleEvents() {
        val battleInfoEvents = roomData.mainRxData.subject
            .filter { NorraRiaBattleInfo::class.java.isInstance(it) }
            .cast(NorraRiaBattleInfo::class.java)
        // Every event type is filtered out of the same mainRxData subject and gets its own
        // subscription. In RxJava an error ends that subscription, so after one failure that event
        // type is no longer dispatched; the handler only logs it.
        battleInfoEvents.subscribe(
            {
                // Pushed battle info goes through the same dispatchBattleInfo as the HTTP result
                // in requestBattleInfo.
                battleContext.dispatchBattleInfo(it)
            },
            BattleInfoErrorHandler
        )
        val preEvents = roomData.mainRxData.subject
            .filter { BattlePre::class.java.isInstance(it) }
            .cast(BattlePre::class.java)
        preEvents.subscribe(
            {
                // The own anchor's uid, face and name come from roomData. A missing anchorInfo or
                // baseInfo gives empty strings, never null.
                battleContext.dispatchPre(it, getAnchorUid(roomData),roomData.anchorInfo.value?.baseInfo?.face
                        ?: "",roomData.anchorInfo.value?.baseInfo?.uName
                        ?: "")
            },
            PreErrorHandler
        )
        val startEvents = roomData.mainRxData.subject
            .filter { BattleStart::class.java.isInstance(it) }
            .cast(BattleStart::class.java)
        startEvents.subscribe(
            {
                battleContext.dispatchStart(it)
            },
            StartErrorHandler
        )
        val progressEvents = roomData.mainRxData.subject
            .filter { BattleProgress::class.java.isInstance(it) }
            .cast(BattleProgress::class.java)
        progressEvents.subscribe(
            {
                battleContext.dispatchProgress(it)
            },
            ProgressErrorHandler
        )
        val stateSwitchEvents = roomData.mainRxData.subject
            .filter { BattleStateSwitch::class.java.isInstance(it) }
            .cast(BattleStateSwitch::class.java)
        stateSwitchEvents.subscribe(
            {
                battleContext.dispatchStateSwitch(it)
            },
            StateSwitchErrorHandler
        )
        val specialGiftEvents = roomData.mainRxData.subject
            .filter { BattleSpecialGift::class.java.isInstance(it) }
            .cast(BattleSpecialGift::class.java)
        specialGiftEvents.subscribe(
            {
                battleContext.dispatchSpecialGift(it)
            },
            SpecialGiftErrorHandler
        )
        val resultEvents = roomData.mainRxData.subject
            .filter { BattleResult::class.java.isInstance(it) }
            .cast(BattleResult::class.java)
        resultEvents.subscribe(
            {
                battleContext.dispatchResult(it)
            },
            ResultErrorHandler
        )
        val endEvents = roomData.mainRxData.subject
            .filter { BattleEnd::class.java.isInstance(it) }
            .cast(BattleEnd::class.java)
        endEvents.subscribe(
            {
                battleContext.dispatchEnd(it)
            },
            EndErrorHandler
        )
        val voteAddEvents = roomData.mainRxData.subject
            .filter { BattleVoteAdd::class.java.isInstance(it) }
            .cast(BattleVoteAdd::class.java)
        voteAddEvents.subscribe(
            {
                battleContext.dispatchVoteAdd(it)
            },
            VoteAddErrorHandler
        )
        val critEvents = roomData.mainRxData.subject
            .filter { BattleCrit::class.java.isInstance(it) }
            .cast(BattleCrit::class.java)
        critEvents.subscribe(
            {
                battleContext.dispatchCrit(it)
            }, CritErrorHandler
        )
    }

    /**
     * 拉取 PK 信息，信息主要是用来校准的
     */
    private val battleInfoTask: Runnable = Runnable { requestBattleInfo() }

    /**
     * Does the same work as battleInfoTask but is a separate Runnable, because
     * Handler.removeCallbacks matches by identity. This lets a retry and a correction be replaced
     * independently of each other.
     */
    private val battleInfoRetryTask: Runnable = Runnable { requestBattleInfo() }

    /**
     * Fetches battle info for the battleId held in battleContext and feeds it back through
     * dispatchBattleInfo. It returns at once while a fetch is in flight, so a correction and a
     * retry firing close together send one request. A battleId of 0 or less means no battle is
     * known yet, so nothing is sent.
     */
    private fun requestBattleInfo() {
        if (isBattleInfoRequesting) {
            return
        }
        val battleId = battleContext.battleData.battleId
        if (battleId <= 0L) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e(logTag, LiveLog.getLogMessage { "battleId is 0, can't request battle info, return" })
            }
            return
        }
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, LiveLog.getLogMessage { "start get battle info by id:$battleId" })
        }
        // Set only after both guards pass, so a rejected call never leaves the flag set.
        isBattleInfoRequesting = true
        LiveApiClient.getInstance().getBattleInfo(battleId, object : ApiCallback<NorraRiaBattleInfo>() {
            override fun onSuccess(data: NorraRiaBattleInfo?) {
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i(logTag, LiveLog.getLogMessage { "end get battle info by id success" })
                }
                // Cleared before dispatching, so a request started from within the dispatch is not
                // rejected as in flight.
                isBattleInfoRequesting = false
                // A null body is dropped without a log once the flag is cleared.
                data?.let { battleContext.dispatchBattleInfo(it) }
            }

            override fun onError(t: Throwable?) {
                if (LiveLog.isLevelEnabled(1)) {
                    if (t == null) {
                        BLog.e(logTag, LiveLog.getLogMessage { "fail to get battle info by id" })
                    } else {
                        BLog.e(logTag, LiveLog.getLogMessage { "fail to get battle info by id" }, t)
                    }
                }
                // Only clears the flag; any further attempt comes from whichever correction or
                // retry task is scheduled next.
                isBattleInfoRequesting = false
            }

        })
    }

    /**
     * 拉取 PK 结果的任务
     */
    private val resultRequestTask: Runnable = Runnable { requestBattleResult() }

    /**
     * 拉取 PK 结束直播间结果
     */
    private fun requestBattleResult() {
        // Reads the id from roomData.battleInfo, which onBattleInfoChanged sets, not from
        // battleContext.battleData as requestBattleInfo does. With no stored info the id is 0 and
        // nothing is requested.
        val battleId = roomData.battleInfo.value?.battleId ?: 0L
        if (battleId > 0) {
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(logTag, LiveLog.getLogMessage { "start get battle result by id:$battleId" })
            }
            // Unlike requestBattleInfo, there is no in-flight guard here; each run of
            // resultRequestTask sends its own request.
            LiveApiClient.getInstance().getBattleResultForUser(battleId, getRoomId(roomData), object : ApiCallback<JSONObject>() {
                override fun onSuccess(data: JSONObject?) {
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i(logTag, LiveLog.getLogMessage { "get battle result success" })
                    }
                    if (data == null) {
                        if (LiveLog.isLevelEnabled(1)) {
                            BLog.e(logTag, LiveLog.getLogMessage { "battle result data is null!" })
                        }
                    } else {
                        // The raw JSON object is passed to dispatchJson without parsing here.
                        battleContext.dispatchJson(data)
                    }
                }

                // Failures are only logged, and nothing reschedules the result fetch.
                override fun onError(t: Throwable?) {
                    if (LiveLog.isLevelEnabled(1)) {
                        if (t == null) {
                            BLog.e(logTag, LiveLog.getLogMessage { "get battle result error" })
                        } else {
                            BLog.e(logTag, LiveLog.getLogMessage { "get battle result error" }, t)
                        }
                    }
                }
            })
        }
    }

    /**
     * A null state is ignored. Otherwise the state is first stored in roomData.battleInfo, where
     * requestBattleResult later finds the battle id. Its names, avatars and vote label are then
     * bundled with pkInfoListener for initDataSubject.
     */
    override fun onBattleInfoChanged(battleInfo: BattleState?) {
        battleInfo?.run {
            roomData.battleInfo.setValueSafely(this)
            val myAvatar = myAvatarUrl
            val myName = myName
            val otherAvatar = matcherAvatarUrl
            val otherName = matcherName
            val battleVoteName = votesName
            // Arguments are positional: both avatars first, then the vote label, then both names.
            // Keep this order when editing.
            val initInfo = LivePkBattleLayout.BattleInitInfo(
                myAvatar,
                otherAvatar,
                battleVoteName,
                myName,
                otherName,
                pkInfoListener
            )
            initDataSubject.setValueSafely(initInfo)
            if (LiveLog.isLevelEnabled(3)) {
                BLog.i(
                    logTag, LiveLog.getLogMessage { "set up initial info, myAvatarUrl -> $myAvatar, matcherAvatarUrl -> $otherAvatar, votesName -> $battleVoteName, myName -> $myName, matcherName -> $otherName" +
                            "roomData's battleInfo is ${roomData.battleInfo.value}"
                    }
                )
            }
        }
    }

    /**
     * Publishes the pre-battle countdown and schedules one correction five seconds after it ends;
     * for example, 3 seconds gives a delay of 8000 ms.
     */
    override fun onRoundChanged(countTimerSecond: Int) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, LiveLog.getLogMessage { "pre battle, countTimerSecond -> $countTimerSecond" })
        }
        prepareAnimSubject.setValueSafely(countTimerSecond)
        // 随着倒计时进行，也进行一次PK信息的校准
        scheduleBattleInfoRefresh(countTimerSecond)
    }

    /**
     * Only logs and republishes the task object; no timers are touched.
     */
    override fun onTerminateWin(battleTerminateWin: BattleTerminateWin) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(
                logTag, LiveLog.getLogMessage { "show terminate win task, battleTerminateWin -> $battleTerminateWin" }
            )
        }
        terminateWinSubject.setValueSafely(battleTerminateWin)
    }

    /**
     * Publishes the battle countdown, then schedules a random correction and a retry five seconds
     * after the countdown ends. For 60 seconds, the correction falls between 50000 and 53000 ms
     * and the retry at 65000 ms. Below VOTE_STATE_COUNT seconds only the retry is scheduled.
     */
    override fun onPunishChanged(countDownTimerSecond: Int) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, LiveLog.getLogMessage { "start battle, countDownTimerSecond -> $countDownTimerSecond" })
        }
        startSubject.setValueSafely(countDownTimerSecond)
        // 随着倒计时进行，也进行一次PK信息的校准
        scheduleRandomCorrection(countDownTimerSecond)
        scheduleBattleInfoRetry((5 + countDownTimerSecond) * 1000L)
    }

    /**
     * Forwards both vote counts and the best user name unchanged.
     */
    override fun onPreStarted(myVoteCount: Long, matcherVoteCount: Long, myBestUserName: String) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(
                logTag, LiveLog.getLogMessage { "update progress, myVoteCount -> $myVoteCount, matcherVoteCount -> $matcherVoteCount, myBestUserName -> $myBestUserName" }
            )
        }
        updateVotesSubject.setValueSafely(Triple(myVoteCount, matcherVoteCount, myBestUserName))
    }

    /**
     * Forwards the bonus type, votes name and rate unchanged.
     */
    override fun onGiftReceived(type: Int, votesName: String, rateValue: Float) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(
                logTag, LiveLog.getLogMessage { "set vote add rate, type -> $type, votesName -> $votesName, rateValue -> $rateValue" }
            )
        }
        valueBonusSubject.setValueSafely(Triple(type, votesName, rateValue))
    }

    /**
     * Publishes the special-gift bubble, as its log line says, not a result.
     */
    override fun onResultMessage(isSelf: Boolean, hintMsg: String) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, LiveLog.getLogMessage { "receive special gift, isSelf ->$isSelf, hintMsg -> $hintMsg" })
        }
        giftBubbleSubject.setValueSafely(Pair(isSelf, hintMsg))
    }

    /**
     * Publishes the anti-crit gift data, with the crit number kept as a string.
     */
    override fun onToastShown(isSelf: Boolean, critNum: String) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, LiveLog.getLogMessage { "receive anti crit gift, isSelf -> $isSelf, critNum -> $critNum" })
        }
        antiCritGiftSubject.setValueSafely(Pair(isSelf, critNum))
    }

    /**
     * Publishes the crit message, with the crit number as an Int.
     */
    override fun onStateChanged(isSelf: Boolean, critNum: Int) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, LiveLog.getLogMessage { "receive crit msg, isSelf -> $isSelf, critNum -> $critNum" })
        }
        critMsgSubject.setValueSafely(Pair(isSelf, critNum))
    }

    /**
     * Publishes the freeze, drops any pending correction and retry, marks battleData frozen and
     * posts a reset for timerSecond later; for example, 10 gives 10000 ms. The reset Runnable is
     * not kept, so only onCleared can cancel it, and two freezes in a row leave two resets
     * pending.
     */
    override fun onTimerUpdated(myWinnerType: Int, timerSecond: Int, myVoteCount: Long, matcherVoteCount: Long) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(
                logTag, LiveLog.getLogMessage { "freeze battle, myWinnerType -> $myWinnerType, timerSecond -> $timerSecond, myVoteCount -> $myVoteCount, matcherVoteCount -> $matcherVoteCount" }
            )
        }
        freezeSubject.setValueSafely(Triple(myWinnerType, timerSecond, Pair(myVoteCount, matcherVoteCount)))

        handler.removeCallbacks(battleInfoTask)
        handler.removeCallbacks(battleInfoRetryTask)
        battleContext.battleData.isFreezing = true
        val delayTime = timerSecond * 1000L
        handler.postDelayed({ battleContext.battleData.isFreezing = false }, delayTime)
    }

    /**
     * Only signals the view to tear down; pending handler tasks are left in place.
     */
    override fun onBattleCancelled() {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, LiveLog.getLogMessage { "destroy battle view" })
        }
        destroyViewSubject.setValueSafely(true)
    }

    /**
     * Publishes the mode switch and then schedules the same correction and retry as
     * onPunishChanged, from the same countdown.
     */
    override fun onVoteStatusChanged(isSelf: Boolean, type: Int, countDownTimerSecond: Int) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(
                logTag, LiveLog.getLogMessage { "switch battle mode, battleStatus -> $type, countDownTimer -> $countDownTimerSecond" })
        }
        switchModeSubject.setValueSafely(Triple(isSelf,type, countDownTimerSecond))
        scheduleRandomCorrection(countDownTimerSecond)
        scheduleBattleInfoRetry((5 + countDownTimerSecond) * 1000L)
    }

    /**
     * Forwards both winner types unchanged.
     */
    override fun onScoreUpdated(myWinnerType: Int, matcherWinnerType: Int) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, LiveLog.getLogMessage { "set battle user status, selfStatus -> $myWinnerType, matcherStatus -> $matcherWinnerType" })
        }
        statusSubject.setValueSafely(Pair(myWinnerType, matcherWinnerType))
    }

    /**
     * Fetches immediately, subject to the in-flight and battleId guards of requestBattleInfo.
     */
    override fun onBattleShow() {
        requestBattleInfo()
    }

    /**
     * Fetches the result after a random 3 to 5 seconds. Nothing is removed first, so two hides
     * before it fires queue two fetches.
     */
    override fun onBattleHide() {
        handler.postDelayed(resultRequestTask, randomDelay(3000, 5000))
    }

    /**
     * Cancels only a fetch still waiting on the handler, not one already sent.
     */
    override fun onBattleDismiss() {
        handler.removeCallbacks(resultRequestTask)
    }

    /**
     * The battleId is read at call time, so it belongs to the battle current when the message
     * arrived.
     */
    override fun onErrorMessage(encodedContent: String) {
        encodedResultSubject.setValueSafely(Pair(encodedContent, battleContext.battleData.battleId))
    }

    /**
     * Replaces any pending retry, so only the latest schedule fires; the correction task is not
     * touched.
     */
    private fun scheduleBattleInfoRetry(delayTime: Long) {
        handler.removeCallbacks(battleInfoRetryTask)
        handler.postDelayed(battleInfoRetryTask, delayTime)
    }

    /**
     * Adds five seconds to the countdown; for example, 0 seconds gives 5000 ms.
     */
    private fun scheduleBattleInfoRefresh(countTimerSecond: Int) {
        scheduleBattleInfoCorrection((5 + countTimerSecond) * 1000L)
    }

    /**
     * Picks a delay in [countSecond - 10, countSecond - 7) seconds, in ms; for example,
     * countSecond 10 gives 0 to 3000 ms. Below 10 nothing is scheduled, and an earlier pending
     * correction stays in place.
     */
    private fun scheduleRandomCorrection(countSecond: Int) {
        if (countSecond >= VOTE_STATE_COUNT) {
            // 给个随机延时，避免各直播间同时请求
            val delayTime = randomDelay(
                ((countSecond - VOTE_STATE_COUNT) * 1000).toLong(),
                ((countSecond - VOTE_STATE_COUNT + BATTLE_STATE_DELAY) * 1000).toLong()
            )
            scheduleBattleInfoCorrection(delayTime)
        }
    }

    /**
     * Shared by the refresh path and the random path. Both use battleInfoTask, so whichever
     * schedules last wins.
     */
    private fun scheduleBattleInfoCorrection(delayTime: Long) {
        handler.removeCallbacks(battleInfoTask)
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, LiveLog.getLogMessage { "will re correct battle info after $delayTime ms" })
        }
        handler.postDelayed(battleInfoTask, delayTime)
    }

    /**
     * Removes every pending handler task, including the anonymous freeze resets, before resetting
     * the context.
     */
    override fun onCleared() {
        handler.removeCallbacksAndMessages(null)
        battleContext.reset()
        super.onCleared()
    }

    /**
     * Uniform in [min, max) because Math.random returns [0, 1); for example, 3000 and 5000 give
     * 3000 up to 4999. If max is below min, the result falls in (max, min].
     */
    private fun randomDelay(min: Long, max: Long): Long {
        return (Math.random() * (max - min)).toLong() + min
    }

    /**
     * Each handler logs under the tag mainRxData with the message class name and error message. As
     * nested objects they hold no reference to this ViewModel.
     */
    private object BattleInfoErrorHandler : Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        /**
         * Only the message is logged, not the stack trace. A null message is concatenated as the
         * text null.
         */
        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + NorraRiaBattleInfo::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }

    /**
     * Same pattern as BattleInfoErrorHandler, for BattlePre subscriptions.
     */
    private object PreErrorHandler: Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + BattlePre::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }

    private object StartErrorHandler: Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + BattleStart::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }

    private object ProgressErrorHandler: Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + BattleProgress::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }

    private object StateSwitchErrorHandler: Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + BattleStateSwitch::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }


    /**
     * Same pattern as above, for BattleSpecialGift subscriptions.
     */
    private object SpecialGiftErrorHandler: Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + BattleSpecialGift::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }

    private object ResultErrorHandler: Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + BattleResult::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }

    private object EndErrorHandler: Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + BattleEnd::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }

    private object VoteAddErrorHandler: Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + BattleVoteAdd::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }

    /**
     * Same pattern, for BattleCrit, the last subscription set up in subscribeBattleEvents.
     */
    private object CritErrorHandler: Action1<Throwable> {
        override fun call(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e("mainRxData", LiveLog.getLogMessage { "handle " + BattleCrit::class.java.simpleName + " onerror:" + e.message })
            }
        }
    }

    companion object {
        /**
         * Seconds before a countdown ends at which the random correction window opens; shorter
         * countdowns get no correction.
         */
        const val VOTE_STATE_COUNT = 10
        /**
         * Width in seconds of that random correction window.
         */
        const val BATTLE_STATE_DELAY = 3

        /**
         * Event id reported when the anchor info card opens, with the ruid and from keys below.
         */
        const val EVENT_ID_BATTLE_INFO_CARD = "chaosfight_infocard_show"
        const val REPORT_KEY_RUID = "ruid"
        const val REPORT_KEY_FROM = "from"
    }
}
