/*
 * Drives the PK battle overlay of a live-streaming activity from a shared LivePKBattleViewModel.
 * The constructor finds the battle views, reads the role and room id, then registers observers.
 * Battle info responses flow into onPkInfoChanged. It starts or stops a one-second polling loop
 * that requests fresh info, and it routes each changed status to the show method for that phase.
 * Other LiveData events (errors, gifts, votes, crits, settle flags) adjust the layout, the match
 * dialog or the polling. Flags such as firstStatus, recovering, stopped and resultSent carry state
 * between responses; resetState clears them when a battle ends, and destroy stops the timers and
 * removes the forever observer.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import app.player.LiveHybridUriDispatcher
import app.ResourceIds
import app.player.SchedulerProvider
import app.player.ShowReportTask
import app.player.ToastHelper
import com.bilibili.bilibililive.api.entity.LivePKBattleProcessEntity
import com.bilibili.bilibililive.api.entity.LivePkBattleGift
import com.bilibili.bilibililive.api.entity.LiveStreamingPkBattleInfo
import com.bilibili.bilibililive.ui.common.dialog.ApplyBattleDialog
import com.bilibili.bilibililive.ui.common.dialog.PkBattleStateWindow
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.LivePkBattlePanelDialog
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper
import com.bilibili.bilibililive.ui.livestreaming.report.ReportSource
import com.bilibili.bilibililive.ui.livestreaming.util.toOrientation
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LivePKBattleViewModel
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import com.bilibili.norraria.pkwidget.view.LivePkBattleLayout
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.pkwidget.view.PKBattleInfoView
import com.bilibili.norraria.pkwidget.view.terminatetask.LiveBattleTerminateWinView
import com.norraria.norraria.liveweb.ui.fragment.LiveWebDialogFragment
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import tv.danmaku.android.log.BLog

class PkBattleManager(private val activity: FragmentActivity) {

    private var applyBattleDialog: ApplyBattleDialog? = null
    private var matchTimerDialog: PkBattleStateWindow? = null
    private var battlePanel: LivePkBattlePanelDialog? = null

    /**
     * Battle id sent with every sync request. It is only overwritten by a positive pkId, so a
     * response carrying 0 keeps the previous id. resetState sets it back to 0, and
     * openBattleResult does nothing while it is 0.
     */
    private var pkId: Long = 0L
    /**
     * Taken from viewModel.battleId; compared with room ids in responses to decide which side is
     * "self".
     */
    private var roomId = 0L
    /**
     * Set by assignBattleInfos on each battling status; many show methods quietly skip work while
     * either side is null.
     */
    private var selfInfo: LiveStreamingPkBattleInfo.BattleInfo? = null
    private var remoteInfo: LiveStreamingPkBattleInfo.BattleInfo? = null

    /**
     * Last response that passed the change check; the next response is compared against it through
     * hasNotChange.
     */
    private var lastPkInfo: LiveStreamingPkBattleInfo? = null

    /**
     * Read once from viewModel.loading, defaulting to true. It picks the layout mode, the dialog
     * orientation and whether the panel cancels on outside touch.
     */
    private var isInitiator = true

    /**
     * Set when battleSettled fires; a pending scheduleResult callback then skips its state query.
     */
    private var stopped = false
    /**
     * Chooses matchCountdown 4 instead of 3 when error 6204 arrives; cleared whenever
     * matchCountdown becomes 0.
     */
    private var matchTimedOut = false
    /**
     * Set by the critEnded event so that the next changed response replays its phase through
     * recoverFromError instead of the normal path.
     */
    private var recovering = false

    private var pkBattleLayout: LivePkBattleLayout? = null
    private var terminateWinView: LiveBattleTerminateWinView? = null

    /**
     * -1 means no status seen yet, so the first response never matches and always goes through.
     */
    private var currentPkStatus = -1
    /**
     * Holds 1 once the match dialog has been shown, so repeated responses with pkMatchStatus 1
     * don't reopen it.
     */
    private var currentMatchStatus = -1
    /**
     * True until the first 201 status is handled: that one plays the start animation, and later
     * 201 updates show the battling state instead.
     */
    private var firstStatus = true

    private var viewModel: LivePKBattleViewModel? = null

    init {
        pkBattleLayout = activity.findViewById(ResourceIds.ViewIds.live_pk_battle_layout)
        terminateWinView = activity.findViewById(ResourceIds.ViewIds.terminate_view)
        // The factory lambda runs only when the provider has no stored instance; it then finishes
        // the activity and logs, so this manager expects an existing view model.
        viewModel = ViewModelProviders.of(activity, ViewModelFactory {
            activity.finish()
            BLog.e("ofExistingViewModel", IllegalStateException(LivePKBattleViewModel::class.java.name + " for "
                    + activity.javaClass.name + " does not exist yet!"))
        })
                .get(LivePKBattleViewModel::class.java)

        isInitiator = viewModel?.loading?.value ?: true
        // Must run before observeViewModel: observeForever delivers any current battle info at
        // once, and onPkInfoChanged compares against roomId.
        updateLayoutState()
        observeViewModel()
    }

    private fun updateLayoutState() {
        roomId = viewModel?.battleId ?: 0L
        pkBattleLayout?.setLayoutParams(!isInitiator)
        terminateWinView?.setCompactMode(isInitiator)
    }

    private var pkInfoObserver: Observer<LiveStreamingPkBattleInfo?>? = null

    private fun observeViewModel() {
        // Null results are dropped; only non-null info reaches onPkInfoChanged.
        pkInfoObserver = Observer { pkInforResult ->
            pkInforResult?.let {
                onPkInfoChanged(it)
            }
        }
        // Registered with observeForever, unlike the lifecycle-bound observers below, so destroy
        // has to remove it.
        pkInfoObserver?.let { viewModel?.battleInfo?.observeForever(it) }

        observeRecover()
        observeMatchError()
        observeShareAction()
        observeMatchTimer()
        observeMatchState()
        observeMatchReady()
        observeGift()
        observeProcess()
        observeValue()
        observeTimeoutFlag()
        observeFinalHitFlag()
        observeCrit()
    }

    private fun observeShareAction() {
        viewModel?.getEvents()?.observe(activity, Observer { message ->
            message?.let { ToastHelper.showShort(activity, it.resolveText(activity)) }
        })
    }

    private fun observeMatchError() {
        viewModel?.errorCode?.observe(activity, Observer { errorCode ->
            if (errorCode != null && errorCode == 6204) {
                val reason: String
                if (matchTimedOut) {
                    reason = "match time out stop loop"
                    viewModel?.matchCountdown?.setValue(4)
                } else {
                    reason = "service 6204"
                    // Value 3 also makes observeMatchState call stopLoop again; the second call
                    // only logs, because both subscriptions are already null.
                    viewModel?.matchCountdown?.setValue(3)
                }
                stopLoop(reason)
            }
        })
    }

    private fun observeMatchTimer() {
        viewModel?.joinMatchInfo?.observe(activity, Observer { joinMatch ->
            if (joinMatch != null && joinMatch.matchTimer > 0) {
                viewModel?.matchCountdown?.setValue(1)
                showMatchDialog(joinMatch.matchTimer, 0)
                startLoop()
            }
        })
    }

    private fun observeMatchState() {
        viewModel?.matchCountdown?.observe(activity, Observer {
            // 3 stops polling; 0, which resetState sets, clears the timed-out flag.
            if (it != null && it == 3) {
                stopLoop("match fail")
            } else if (it != null && it == 0) {
                matchTimedOut = false
            }
        })
    }

    private fun observeMatchReady() {
        viewModel?.battleStarted?.observe(activity, Observer { isStart ->
            if (isStart == true) {
                // Syncs at once instead of waiting for the next one-second tick.
                sendPkSync()
            }
        })
    }

    private fun observeGift() {
        viewModel?.specialGift?.observe(activity, Observer { info ->
            info?.let {
                // Type 1 only shows the hint. Type 2 also shows the resist-crit count, placed on
                // our side when the gift's roomId equals ours. Other types are ignored.
                when (it.gitfType) {
                    1 -> {
                        handleGift(it)
                    }
                    2 -> {
                        handleGift(it)
                        it.resistCritNum?.let { resistCritNum ->
                            if (roomId == it.roomId) {
                                pkBattleLayout?.showOpposeCrit(true, resistCritNum)
                            } else {
                                pkBattleLayout?.showOpposeCrit(false, resistCritNum)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun observeProcess() {
        viewModel?.battleProcess?.observe(activity, Observer {
            it?.let { updateBattleProgress(it) }
        })
    }

    private fun observeValue() {
        viewModel?.votes?.observe(activity, Observer { votes ->
            votes?.let { pkBattleLayout?.showValueBonus(it.type, it.pkBattleValueName, it.pkBattleValue) }
        })
    }

    private fun observeTimeoutFlag() {
        viewModel?.battleSettled?.observe(activity, Observer {
            if (it == true) {
                // Marks the battle as settled before opening the result page, so the delayed query
                // in scheduleResult won't run afterwards.
                stopped = true
                openBattleResult()
            }
        })
    }

    private fun observeFinalHitFlag() {
        viewModel?.matchTimedOut?.observe(activity, Observer {
            if (it == true) {
                // Sets the flag read by observeMatchError, then requests fresh info immediately.
                matchTimedOut = true
                sendPkSync()
            }
        })
    }

    private fun observeCrit() {
        viewModel?.crit?.observe(activity, Observer { critInfo ->
            critInfo?.let {
                pkBattleLayout?.showCritInfo(it.isSelf, it.critNum)
            }
        })
    }

    private fun observeRecover() {
        viewModel?.critEnded?.observe(activity, Observer { flag ->
            if (flag == true) {
                // The next changed response will go through recoverFromError. firstStatus is
                // cleared so a later 201 won't replay the start animation.
                recovering = true
                firstStatus = false
                sendPkSync()
            }
        })
    }

    /**
     * Each call asks the view model again with the current roomId and attaches a new observer. An
     * unapplied state shows the apply popup 200 px below centre; otherwise the panel dialog opens.
     * Both instances are created once and reused.
     */
    fun observeApplyBattle() {
        viewModel?.applyBattle(roomId)?.observe(activity, Observer { battleStart ->
            battleStart?.let {
                if (!it.isApplyed) {
                    if (applyBattleDialog == null) {
                        applyBattleDialog = ApplyBattleDialog(activity)
                    }
                    applyBattleDialog?.setApplyParams(ApplyBattleDialog.ApplyBattleParams(it.applyBattleLink, isInitiator, it.applyBattleText))
                    applyBattleDialog?.showAtLocation(activity.window?.decorView, Gravity.CENTER, 0, 200)
                } else {
                    if (battlePanel == null) {
                        battlePanel = LivePkBattlePanelDialog.newInstance(roomId)
                    }
                    battlePanel?.setCancelOnTouchOutside(isInitiator)
                    battlePanel?.showDefault(activity.supportFragmentManager)
                }
            }
        })

    }

    /**
     * The hint goes on our side (true) when the gift's roomId matches ours, otherwise on the
     * opponent's side.
     */
    private fun handleGift(info: LivePkBattleGift?) {
        info?.let {
            if (roomId == it.roomId) {
                pkBattleLayout?.showPkHint(true, it.giftMsg)
            } else {
                pkBattleLayout?.showPkHint(false, it.giftMsg)
            }
        }
    }

    private fun onPkInfoChanged(pkInfo: LiveStreamingPkBattleInfo) {
        // Only positive ids replace pkId, so a later response with 0 keeps the running battle's
        // id.
        if (pkInfo.pkId > 0) {
            pkId = pkInfo.pkId
        }
        // Polling is decided before any dedupe, so every response can start or stop the loop.
        checkLoopNeeded(pkInfo)

        when {
            // The first response with match status 1 opens the match dialog. Later ones fall
            // through to the status branch below.
            pkInfo.pkMatchStatus == 1 && currentMatchStatus != 1 -> {
                startMatchDialog(pkInfo)
                currentMatchStatus = 1
            }
            else -> {
                BLog.d(TAG, "currentPkStatus = $currentPkStatus service pk status = ${pkInfo.pkStatus}, ")
                // Skips when both the status and the data match the last accepted response. For
                // example, two identical 201 responses in a row update the UI only once.
                if (currentPkStatus == pkInfo.pkStatus && pkInfo.hasNotChange(lastPkInfo)) {
                    return
                }
                BLog.d(TAG, "pk status change or pk battle data change")
                lastPkInfo = pkInfo
                currentPkStatus = pkInfo.pkStatus
                // Runs before the per-status branches because it fills selfInfo and remoteInfo,
                // which those branches read.
                updateStatusView(pkInfo)
                if (recovering) {
                    firstStatus = false
                    recovering = false
                    // Recovery is consumed by the first changed response; it replays the current
                    // phase without start animations.
                    recoverFromError(pkInfo)
                } else {
                    when (pkInfo.pkStatus) {
                        101 -> {
                            showEndWin(pkInfo)
                        }
                        201 -> {
                            if (firstStatus) {
                                showFrozen(pkInfo, true)
                                firstStatus = false
                            } else {
                                showBattlingState(pkInfo, true)
                            }
                        }
                        301 -> {
                            showFinalHit(pkInfo)
                        }
                        401, 501 -> {
                            showPkEnding(pkInfo)
                        }
                        1001, 1101 -> {
                            BLog.d(TAG, "pk end")
                            // 1001 and 1101 end the battle: polling stops, state is reset and the
                            // layout is hidden.
                            stopLoop("pk end")
                            resetState()
                            pkBattleLayout?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    private var loopSubscription: Subscription? = null
    private var loopRunning: Boolean = false

    /**
     * Polls while pkMatchStatus is 1 or 2, or while pkStatus is in 101..1000 (this covers 101 to
     * 501). Anything else, including 1001 and 1101, stops the loop and the pending result delay.
     * loopRunning prevents restarting an active loop on every response.
     */
    private fun checkLoopNeeded(pkInfo: LiveStreamingPkBattleInfo) {
        // Keep polling while matching or while the battle is running
        if (pkInfo.pkMatchStatus == 1 || pkInfo.pkMatchStatus == 2) {
            if (!loopRunning) {
                startLoop()
            }
        } else if (pkInfo.pkStatus in 101..1000) {
            if (!loopRunning) {
                startLoop()
            }
        } else {
            stopLoop("get info stop loop")
        }
    }

    private fun startLoop() {
        // Any earlier loop is cancelled first, so only one interval ever runs. The first tick
        // comes after one second. An error ends the interval and is logged.
        loopRunning = true
        loopSubscription?.unsubscribe()
        loopSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .subscribe({ sendPkSync() }, LoopErrorAction)
    }

    private fun sendPkSync() {
        viewModel?.run {
            // Sends the current pkId and roomId; during matching pkId may still be 0.
            requestBattle(pkId, roomId)
        }
    }

    private var resultSent: Boolean = false
    private var delaySubscription: Subscription? = null
    /**
     * Each call cancels the pending delay and starts a new 3-second wait, so repeated 401/501
     * responses push the query back. After the wait, on the main scheduler, it asks the view model
     * for the battle state unless settled, and opens the result page when that state is true.
     * stopLoop also cancels this delay.
     */
    private fun scheduleResult() {
        delaySubscription?.unsubscribe()
        delaySubscription = Observable.just("")
                .delay(3, TimeUnit.SECONDS)
                .subscribeOn(SchedulerProvider.ioScheduler())
                .observeOn(SchedulerProvider.mainScheduler())
                .subscribe({
                    if (!stopped) {
                        viewModel?.run {
                            observeBattleState(pkId, roomId)?.observe(activity, Observer { result ->
                                if (result == true) {
                                    openBattleResult()
                                }
                            })
                        }
                    }
                }, ErrorLogAction)
    }

    private fun assignBattleInfos(pkInfo: LiveStreamingPkBattleInfo) {
        val matchRoomInfo = pkInfo.matchRoomInfo
        // If the match room's id equals ours, we are the matched side; otherwise, including when
        // that id is null, we are the initiator. For example, with roomId 5 and match roomId 5,
        // selfInfo becomes matchRoomInfo.
        if (matchRoomInfo.roomId == null || roomId != matchRoomInfo.roomId.toLong()) {
            selfInfo = pkInfo.initiateRoomInfo
            remoteInfo = pkInfo.matchRoomInfo
        } else {
            selfInfo = pkInfo.matchRoomInfo
            remoteInfo = pkInfo.initiateRoomInfo
        }
    }

    private fun startMatchDialog(pkInfo: LiveStreamingPkBattleInfo) {
        // The dialog is given the maximum time and the elapsed time worked out by
        // calcMatchRemaining.
        showMatchDialog(pkInfo.matchMaxTime, calcMatchRemaining(pkInfo))
    }

    private fun updatePkBattleInfo(pkInfo: LiveStreamingPkBattleInfo) {
        // Returns without touching the layout until both sides and the value name are known; the
        // !! reads below rely on this check.
        if (selfInfo == null || remoteInfo == null || pkInfo.pkBattleValueName == null) {
            return
        }
        val battleInitInfo = LivePkBattleLayout.BattleInitInfo(
                selfInfo!!.userPic, remoteInfo!!.userPic,
                pkInfo.pkBattleValueName!!,
                selfInfo!!.userName,
                remoteInfo!!.userName,
                infoViewListener)
        battleInitInfo.let { pkBattleLayout?.setPkBattleInfo(it) }
    }

    private val infoViewListener: PKBattleInfoView.StateListener = object : PKBattleInfoView.StateListener {
        // The parameter shadows the field. It picks our uid when true and the opponent's when
        // false, with 0 if that side is missing. The dialog orientation comes from the manager's
        // own isInitiator.
        override fun onChanged(isInitiator: Boolean) {
            val id = if (isInitiator) {
                selfInfo?.uid ?: 0L
            } else {
                remoteInfo?.uid ?: 0L
            }
            reportInfoCardShow(id)
            activity.supportFragmentManager?.run {
                LiveWebDialogFragment.newInstance(buildUrlWithParams(
                        "battleAnchorId", id.toString(),
                        "roomId", roomId.toString(),
                        "https://h5.example/p/html/live-app-battle/a-anchor.html?is_live_half_webview=1&hybrid_biz=live-app-battle-a-anchor&hybrid_half_ui=1,5,272,490,0,0,30,0,0;2,5,272,320,0,0,30,0,0;3,5,272,490,0,0,30,0,0;4,5,272,320,0,0,30,0,0;5,5,272,490,0,0,30,0,0;6,5,272,490,0,0,30,0,0;7,5,272,490,0,0,30,0,0;8,5,272,320,0,0,30,0,0"),
                        toOrientation(this@PkBattleManager.isInitiator))
                        .showDialogWithDefaultTag(this)
            }
        }
    }

    private fun showEndWin(pkInfo: LiveStreamingPkBattleInfo) {
        // Closes the match popup, shows the end-win view only when our side has an endWinTask, and
        // counts down to pkStartTime.
        matchTimerDialog?.dismiss()
        BLog.d(TAG, "end  win task " + selfInfo?.endWinTask)
        selfInfo?.endWinTask?.let {
            terminateWinView?.visibility = View.VISIBLE
            terminateWinView?.showWin(it)
        }
        val remaining = calcRemainingTime(pkInfo.pkStartTime, pkInfo.currentTimesTamp)
        updatePkBattleInfo(pkInfo)
        pkBattleLayout?.playPrepareAnim(remaining.toInt())
    }

    private fun showFrozen(pkInfo: LiveStreamingPkBattleInfo, isStart: Boolean) {
        // Counts down to pkFrozenTime. isStart true plays the start animation; false, used during
        // recovery, only sets the countdown.
        val remaining = calcRemainingTime(pkInfo.pkFrozenTime, pkInfo.currentTimesTamp)
        BLog.d(
                TAG,
                "pkFrozenTime = " + pkInfo.pkFrozenTime + ", currentTimesTamp = " + pkInfo.currentTimesTamp + ", " +
                        "TotalTime = " + remaining / 60 + " minute"
        )
        pkBattleLayout?.setCurrentPkBattleModel(201)
        if (isStart) {
            pkBattleLayout?.playStartAnim(remaining.toInt())
        } else {
            pkBattleLayout?.setPkCountdown(remaining.toInt())
        }
    }

    private fun recoverFromError(pkInfo: LiveStreamingPkBattleInfo) {
        updatePkBattleInfo(pkInfo)
        updateFinalHitState()
        // currentPkStatus was just set from this response, so it equals pkInfo.pkStatus. Each case
        // replays the earlier phases in order without start animations, e.g. 401 restores the
        // frozen view, then the battling state, then the ending.
        val pkStatus = currentPkStatus
        when (pkStatus) {
            101 -> {
                showEndWin(pkInfo)
            }
            201 -> {
                BLog.d(TAG, "exception pk battle currentPkStatus = $pkStatus")
                showFrozen(pkInfo, false)
                showBattlingState(pkInfo, false)
            }
            301 -> {
                BLog.d(TAG, "exception pk battle currentPkStatus = $pkStatus")
                showFrozen(pkInfo, false)
                showFinalHit(pkInfo)
            }
            401 -> {
                BLog.d(TAG, "exception pk battle currentPkStatus = $pkStatus")
                showFrozen(pkInfo, false)
                showBattlingState(pkInfo, false)
                showPkEnding(pkInfo)
            }
            501 -> {
                BLog.d(TAG, "exception pk battle currentPkStatus =  $pkStatus")
                showFrozen(pkInfo, false)
                showFinalHit(pkInfo)
                showPkEnding(pkInfo)
            }
            1001, 1101 -> {
                BLog.d(TAG, "exception join pk battle end")
                stopLoop("pk end")
                resetState()
                pkBattleLayout?.visibility = View.GONE
            }
            else -> {
                BLog.d(TAG, "exception no status")
                // An unknown status re-arms firstStatus, so the next 201 plays the start animation
                // again.
                firstStatus = true
            }
        }
    }

    private fun updateBattleProgress(info: LivePKBattleProcessEntity) {
        val mineInfo: LivePKBattleProcessEntity.BattleInfo
        val anchorInfo: LivePKBattleProcessEntity.BattleInfo
        // Same side rule as assignBattleInfos, but it reads the process entity's own room ids:
        // matching matchInfo means we are the matched side.
        if (roomId == info.matchInfo.roomId) {
            mineInfo = info.matchInfo
            anchorInfo = info.initInfo
        } else {
            mineInfo = info.initInfo
            anchorInfo = info.matchInfo
        }
        pkBattleLayout?.updateBestHelp(
                mineInfo.votes,
                anchorInfo.votes,
                mineInfo.bestUserName
        )
    }

    private fun showBattlingState(pkInfo: LiveStreamingPkBattleInfo, isFirst: Boolean) {
        val remaining = calcRemainingTime(pkInfo.pkFrozenTime, pkInfo.currentTimesTamp)
        BLog.d(TAG, "pk general surplus time $remaining")
        // The first entry switches the layout to status 201 with the frozen countdown; a replay
        // only moves the progress to phase two.
        if (isFirst) {
            pkBattleLayout?.changePkStatus(false, 201, remaining.toInt())
        } else {
            pkBattleLayout?.setProgressPhaseTwo()
        }
        updateFinalHitState()
        updateVotes()
    }

    private fun showFinalHit(pkInfo: LiveStreamingPkBattleInfo) {
        val remaining = calcRemainingTime(pkInfo.pkFrozenTime, pkInfo.currentTimesTamp)
        BLog.d(TAG, "pk final hit surplus time $remaining")
        // Fire is enabled only when our side's canFinalHit is 1; a missing selfInfo counts as
        // false.
        val canPkFire = selfInfo?.canFinalHit == 1
        pkBattleLayout?.changePkStatus(canPkFire, 301, remaining.toInt())
        updateFinalHitState()
        updateVotes()
    }

    private fun showPkEnding(pkInfo: LiveStreamingPkBattleInfo) {
        // The result timer starts before the null check, so it runs even if the side infos are
        // missing.
        scheduleResult()
        // Counts down to pkEndTime, e.g. end 1200 at current 1185 gives 15.
        val remaining = calcRemainingTime(pkInfo.pkEndTime, pkInfo.currentTimesTamp)
        if (selfInfo == null || remoteInfo == null) {
            return
        }
        BLog.d(TAG, "pkEndEvent")
        pkBattleLayout?.updatePkState(
                selfInfo!!.winnerType,
                remaining.toInt(),
                selfInfo!!.votes,
                remoteInfo!!.votes
        )
    }

    private fun updateFinalHitState() {
        // The layout is only updated when both sides are known.
        selfInfo?.run {
            remoteInfo?.run {
                pkBattleLayout?.updateStatus(
                        selfInfo!!.canFinalHit,
                        remoteInfo!!.canFinalHit
                )
            }
        }
    }

    private fun updateStatusView(pkInfo: LiveStreamingPkBattleInfo) {
        val pkStatus = pkInfo.pkStatus
        when (pkStatus) {
            // Every battling status shows the layout, sets matchCountdown to 2, refreshes both
            // sides and re-applies the value bonus. lastPkInfo is already this response here.
            101, 201, 301, 401, 501 -> {
                BLog.d(TAG, "current pk battling")
                pkBattleLayout?.visibility = View.VISIBLE
                viewModel?.matchCountdown?.setValue(2)
                assignBattleInfos(pkInfo)
                updateFinalHitState()
                updateResistCrit()
                lastPkInfo?.apply {
                    pkBattleLayout?.showValueBonus(pkVotesType, pkBattleValueName, pkVotesAdd)
                }
            }
        }
    }

    private fun updateResistCrit() {
        // Each side's resist-crit count is shown only when its resistCritStatus is 1 and a count
        // is present.
        selfInfo?.apply {
            if (this.resistCritStatus == 1) {
                this.resistCritNum?.let { pkBattleLayout?.showOpposeCrit(true, it) }
            }
        }
        remoteInfo?.apply {
            if (this.resistCritStatus == 1) {
                this.resistCritNum?.let { pkBattleLayout?.showOpposeCrit(false, it) }
            }
        }
    }

    private fun updateVotes() {
        // Missing sides fall back to 0 votes and an empty best-user name.
        pkBattleLayout?.updateBestHelp(
                (selfInfo?.votes ?: 0L),
                (remoteInfo?.votes ?: 0L),
                selfInfo?.bestUserName ?: ""
        )
    }

    private fun openBattleResult() {
        // Opens the page at most once per battle, and only with a known pkId; resetState clears
        // resultSent for the next battle.
        if (!resultSent && pkId != 0L) {
            resultSent = true
            openWebPage(buildUrlWithParams(
                    "battleId", pkId.toString(),
                    "roomId", roomId.toString(),
                    "https://h5.example/p/html/live-app-battle/a-result.html?is_live_half_webview=1&hybrid_biz=live-app-battle-a-result&battle_version=2&hybrid_half_ui=1,5,100p,100p,ffffff,0,30,0,0,1;2,5,100p,100p,ffffff,0,30,0,0,1;3,5,100p,100p,ffffff,0,30,0,0,1"))
        }
    }

    private fun calcMatchRemaining(pkInfo: LiveStreamingPkBattleInfo): Long {
        // Subtracts the current timestamp from matchEedTime, then subtracts that from
        // matchMaxTime, clamping at 0. For example, matchEedTime 1030, current 1000 and max 60
        // give 30.
        val elapseTime: Long = pkInfo.matchEedTime - pkInfo.currentTimesTamp
        val remaining = pkInfo.matchMaxTime - elapseTime
        return if (remaining > 0) {
            remaining
        } else {
            0
        }
    }

    /**
     * Returns targetTime minus currentTime, or 0 when that is not positive or either input is
     * negative. For example, 1000 and 940 give 60, while 900 and 940 give 0.
     */
    private fun calcRemainingTime(targetTime: Long, currentTime: Long): Long {
        // sanity check
        if (targetTime < 0 || currentTime < 0) return 0
        return if (targetTime - currentTime > 0) {
            targetTime - currentTime
        } else 0L
    }

    /**
     * Appends both pairs to the base URL's existing query; Uri.Builder encodes the values.
     */
    private fun buildUrlWithParams(key1: String, value1: String, key2: String, value2: String, baseUrl: String): String {
        return Uri.parse(baseUrl)
                .buildUpon()
                .appendQueryParameter(key1, value1)
                .appendQueryParameter(key2, value2)
                .toString()
    }

    private fun openWebPage(url: String) {
        BLog.d(TAG, "web url = $url")
        // The orientation follows this manager's role.
        val params = LiveHybridUriDispatcher.DispatchParams(
                bizId = toOrientation(isInitiator))
        activity.supportFragmentManager?.run {
            LiveWebDialogFragment.newInstance(url, params)
                    .showDialogWithDefaultTag(this)
        }
    }

    private fun reportInfoCardShow(ruid: Long) {
        // Reports the info-card event with the chosen anchor's uid and the current report source.
        LiveReportHelper.reportEventLegacy(ShowReportTask
                .ShowReportTaskBuilder()
                .setEventName("chaosfight_infocard_show")
                .setExtra(ReporterMap.create().apply {
                    addParams("ruid", ruid.toString())
                    addParams("from", ReportSource.from())
                })
                .build())
    }

    private fun showMatchDialog(maxTime: Long, workedTime: Long) {
        BLog.d(TAG, "max match time = $maxTime, match worked Time = $workedTime")
        // The popup is created once with the roomId at that time and then reused; each call resets
        // its times and shows it left-aligned, 100 px down.
        if (matchTimerDialog == null) {
            matchTimerDialog = PkBattleStateWindow(activity, roomId)
        }
        matchTimerDialog?.setMatchTimes(maxTime, workedTime)
        matchTimerDialog?.showAtLocation(activity.window?.decorView, Gravity.LEFT or Gravity.CENTER_VERTICAL, 0, 100)
    }

    private fun stopLoop(reason: String) {
        BLog.d(TAG, "stop loop $reason")
        // Cancels both the polling loop and any pending result delay. Both fields are nulled, so
        // later calls only log.
        loopRunning = false
        loopSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
            loopSubscription = null
        }
        delaySubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
            delaySubscription = null
        }
    }

    fun destroy() {
        BLog.d(TAG, "destroy")
        // Lifecycle-bound observers detach with the activity, but the forever observer must be
        // removed here.
        stopLoop("destroy")

        pkInfoObserver?.let { observer ->
            viewModel?.battleInfo?.removeObserver(observer)
        }

        dismissMatchDialog()
        applyBattleDialog?.dismiss()
    }

    private fun dismissMatchDialog() {
        // Dismisses only a popup that is showing.
        if (matchTimerDialog?.isShowing == true) {
            matchTimerDialog?.dismiss()
        }
    }

    private fun resetState() {
        BLog.d(TAG, "resetPkBattle")
        // Setting matchCountdown to 0 here also triggers observeMatchState, which clears
        // matchTimedOut. The side infos and lastPkInfo are kept.
        pkId = 0
        currentMatchStatus = -1
        currentPkStatus = -1
        viewModel?.matchCountdown?.setValue(0)
        resultSent = false
        stopped = false
        matchTimedOut = false
        recovering = false
        loopRunning = false
        firstStatus = true
    }

    companion object {
        private const val TAG = "LivePkBattleManager"
    }

}
