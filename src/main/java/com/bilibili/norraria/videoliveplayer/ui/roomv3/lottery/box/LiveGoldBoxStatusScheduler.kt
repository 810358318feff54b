/*
 * Steps a live gold box through its rounds on a timer and reports a status string for each stage
 * through fireStatus. start finds the round whose roundNum equals goldBox.currentRound.
 * scheduleRoundStage fires that round's title, and moveToNextStage then either sets a main-thread
 * Rx timer to recheck the round, or at its end stage advances goldBox.currentRound or fires the
 * see-winner text. goldBox is changed in place, and dispose cancels the pending timer.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.box

import app.player.LiveLog
import app.player.R
import com.bilibili.base.BiliContext
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.NorraRiaBoxRoundInfo
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.BiliLiveboxStatus
import app.player.LogTagProvider
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import tv.danmaku.android.log.BLog
import java.util.concurrent.TimeUnit

class LiveGoldBoxStatusScheduler(private val goldBox: BiliLiveboxStatus, private val fireStatus: (String) -> Unit) :
    LogTagProvider {

    /**
     * A null round list becomes an empty list, so findCurrentRound returns null and start
     * schedules nothing.
     */
    private val roundList: ArrayList<NorraRiaBoxRoundInfo> = goldBox.roundList ?: ArrayList()
    private var timerSubscription: Subscription? = null

    override fun getLogTag(): String = "LiveGoldBoxStatusSchedular"

    fun start() {
        if (LiveLog.isLevelEnabled(3)) {
            // The message is built inside try so that a formatting failure is logged under the
            // LiveLog tag and an empty message is written instead; every log call here repeats
            // this pattern.
            val message = try {
                "start(), round:${goldBox.currentRound}, size:${roundList.size}"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }
        findCurrentRound()?.let {
            scheduleRoundStage(it)
        }
    }

    private fun scheduleRoundStage(roundInfo: NorraRiaBoxRoundInfo) {
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "scheduleRoundStageOf(), roundNum:${roundInfo.roundNum}, status:${roundInfo.status}"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }
        fireStatus(roundInfo.getShowingTitle())
        moveToNextStage(roundInfo)
    }

    private fun moveToNextStage(roundInfo: NorraRiaBoxRoundInfo) {
        // When a round reaches its end stage it gets no further timer; the next round, if any, is
        // scheduled synchronously through moveToNextRound and scheduleRoundStage.
        if (roundInfo.isTouchEndStage()) {
            if (hasMoreRound()) {
                if (LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "moveToNextStage, movingToNextRound, curr:${roundInfo.roundNum}"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), message ?: "")
                }
                moveToNextRound()
            } else {
                if (LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "moveToNextStage, touch all round's end"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), message ?: "")
                }
                fireStatus(seeWinnerText)
            }
            return
        }
        val leftSeconds = roundInfo.getLeftSecondsToNextStage()
        // One extra second is added to the reported time. For example, 5 seconds left gives a 6
        // second timer, while -3 left gives -2, which executeActionAfter drops, leaving no timer
        // at all.
        val delay = leftSeconds + 1L
        executeActionAfter(delay) {
            scheduleRoundStage(roundInfo)
        }
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "moveToNextStage, executeAction after $delay seconds"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }
    }

    private fun hasMoreRound(): Boolean {
        // Asks the box about the number after currentRound without changing currentRound.
        return goldBox.hasMoreRound(goldBox.currentRound + 1)
    }

    private fun moveToNextRound() {
        // This changes the shared box object; if the new number is missing from roundList, the
        // chain stops without firing any status.
        goldBox.currentRound++
        findCurrentRound()?.let {
            scheduleRoundStage(it)
        }
    }

    private fun findCurrentRound(): NorraRiaBoxRoundInfo? {
        // The scan is linear, so with duplicate round numbers the first in list order wins.
        roundList.forEach {
            if (it.roundNum == goldBox.currentRound) {
                return it
            }
        }
        return null
    }

    fun dispose() {
        timerSubscription?.unsubscribe()
    }

    private fun executeActionAfter(delayInSeconds: Long, action: () -> Unit) {
        // Unsubscribing first keeps at most one timer alive, and a negative delay still cancels
        // the previous timer before returning.
        timerSubscription?.unsubscribe()
        if (delayInSeconds < 0L) {
            return
        }
        timerSubscription = Observable.timer(delayInSeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()) // 确保在主线程执行
                .subscribe(DelayedAction(action)) { error ->
                    if (LiveLog.isLevelEnabled(1)) {
                        val message = try {
                            "executeActionAfter error"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        // The throwable is attached to the log only when the error callback
                        // supplies one.
                        if (error == null) {
                            BLog.e(getLogTag(), message ?: "")
                        } else {
                            BLog.e(getLogTag(), message ?: "", error)
                        }
                    }
                }
    }

    /**
     * Read from resources on each access; an empty string is fired when no application is
     * available.
     */
    private val seeWinnerText: String
        get() = BiliContext.application()?.getString(R.string.live_room_live_box_see_winner) ?: ""
}
