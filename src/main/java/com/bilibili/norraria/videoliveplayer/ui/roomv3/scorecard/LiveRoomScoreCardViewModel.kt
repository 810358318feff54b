/*
 * Runs a countdown score card for a live room. Card data comes from the room's initial info and
 * from ScoreCardEvent items on the room's shared Rx subject, and both paths go through
 * showScoreCardView. While gifts are shielded, that method does nothing. Otherwise it starts a
 * linear ValueAnimator over the time left, whose ticks publish progress and remaining time to
 * updateScoreCard and whose start, end and cancel callbacks toggle showScoreCard. Only one
 * animator is held: starting a new one cancels the old one first, and shielding gifts or clearing
 * the view model cancels it too.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.scorecard

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

import app.player.LiveLog

import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomScoreCard
import app.player.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.ScoreCardEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData

import tv.danmaku.android.log.BLog

class LiveRoomScoreCardViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData),
    LogTagProvider {

    /**
     * The one current countdown; replaced on every start after the previous one is cancelled.
     */
    private var animator: ValueAnimator? = null
    /**
     * Set true when an animator starts, and false when it ends or is cancelled.
     */
    val showScoreCard = SafeMutableLiveData<Boolean>("LiveRoomScoreCardViewModel_showScoreCard")
    /**
     * First is the progress fraction from the start value up to 1; second is the remaining time,
     * (1 - progress) * totalTime, in the same unit as the card's times.
     */
    val updateScoreCard = SafeMutableLiveData<Pair<Float, Float>>("LiveRoomScoreCardViewModel_updateScoreCard")

    override fun getLogTag(): String = "LiveRoomScoreCardViewModel"

    init {
        // The handler ignores the emitted value and reads roomData.roomInfo instead.
        roomData.roomInitInfo.observe(this, "LiveRoomScoreCardViewModel") {
            handleRoomInfo(it)
        }
        roomData.shieldGift.observe(this, "LiveRoomScoreCardViewModel") {
            handleShieldGift(it)
        }
        // Keeps only ScoreCardEvent items from the shared subject and casts them, so the
        // subscriber always receives the typed event.
        val rxData = roomData.mainRxData.subject
                .filter { ScoreCardEvent::class.java.isInstance(it) }
                .cast(ScoreCardEvent::class.java)
        rxData.subscribe({
            showScoreCardView(it.scoreCard)
            // Logging pattern used throughout: forced logging writes at debug; otherwise an info
            // line is written only when levels 4 and 3 are both enabled.
            if (LiveLog.isForceLog()) {
                val message = try {
                    "receive LiveRoomScoreCardEvent showScoreCardView "
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.d(getLogTag(), message ?: "")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "receive LiveRoomScoreCardEvent showScoreCardView "
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
        }, { error ->
            if (LiveLog.isLevelEnabled(1)) {
                // Stream errors are only logged, under the "mainRxData" tag, when level 1 is
                // enabled.
                val message = try {
                    "handle ${ScoreCardEvent::class.java.simpleName} onerror:${error.message}"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e("mainRxData", message ?: "")
            }
        })
    }

    /**
     * Only a true value acts. Turning shielding back off does not restart a cancelled card; a new
     * score card has to arrive.
     */
    private fun handleShieldGift(shieldGift: Boolean?) {
        if (shieldGift == true) {
            stopScoreCardAnimation()
            if (LiveLog.isForceLog()) {
                val message = try {
                    "shieldGift change value: $shieldGift"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.d(getLogTag(), message ?: "")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "shieldGift change value: $shieldGift"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
        }
    }

    /**
     * Nothing happens when the room info or its scoreCardInfo is null.
     */
    private fun handleRoomInfo(info: NorraRiaRoomEssentialInfo?) {
        roomData.roomInfo?.scoreCardInfo?.let { it ->
            showScoreCardView(it)
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "loadScoreCardInfo"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
        }
    }

    fun showScoreCardView(scoreCard: NorraRiaRoomScoreCard) {
        // While gifts are shielded, the call returns without starting anything and leaves any
        // running animator alone.
        if (roomData.shieldGift.value) {
            if (LiveLog.isForceLog()) {
                val message = try {
                    "showScoreCardView but shieldGift is true"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.d(getLogTag(), message ?: "")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "showScoreCardView but shieldGift is true"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(getLogTag(), message ?: "")
            }
            return
        }
        // Needs a positive total span and an end still in the future. Example: start 100, now 130,
        // end 160 gives totalTime 60 and leftTime 30; with now 170 nothing starts.
        if (scoreCard.endTime > scoreCard.startTime && scoreCard.endTime > scoreCard.nowTime) {
            startScoreCardAnimation(scoreCard.endTime - scoreCard.startTime, scoreCard.endTime - scoreCard.nowTime)
        }
    }

    private fun startScoreCardAnimation(totalTime: Long, leftTime: Long) {
        if (LiveLog.isForceLog()) {
            val message = try {
                "startScoreCardAnimation totalTime: $totalTime  leftTime: $leftTime"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d(getLogTag(), message ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val message = try {
                "startScoreCardAnimation totalTime: $totalTime  leftTime: $leftTime"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }
        // The starting progress is the share of the span already used: with totalTime 60 and
        // leftTime 30, start is 1 - 30/60 = 0.5. If now is at or before startTime, leftTime is at
        // least totalTime, so progress starts at 0.
        val start = if (leftTime < totalTime) {
            1.0f - leftTime.toFloat() / totalTime.toFloat()
        } else {
            0.0f
        }
        // The old animator is cancelled first, so its cancel callback hides the card before the
        // new one's start callback shows it again.
        stopScoreCardAnimation()
        animator = ValueAnimator.ofFloat(start, 1.0f).apply {
            // ValueAnimator durations are in milliseconds, so the card times are handled as
            // seconds: leftTime 30 becomes 30000 ms.
            duration = leftTime * 1000
            interpolator = LinearInterpolator()
            repeatCount = 0
            addUpdateListener {
                // Example: at animatedValue 0.75 with totalTime 60, this posts (0.75, 15.0).
                updateScoreCard.value = Pair(it.animatedValue as Float, (1 - it.animatedValue as Float) * totalTime.toFloat())
            }
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // A natural finish hides the card.
                showScoreCard.value = false
                if (LiveLog.isForceLog()) {
                    val message = try {
                        "onAnimationEnd"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.d(getLogTag(), message ?: "")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "onAnimationEnd"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), message ?: "")
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                // On Android, cancel() also calls onAnimationEnd afterwards, so a cancelled card
                // gets false posted twice.
                showScoreCard.value = false
                if (LiveLog.isForceLog()) {
                    val message = try {
                        "onAnimationCancel"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.d(getLogTag(), message ?: "")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "onAnimationCancel"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), message ?: "")
                }
            }

            override fun onAnimationStart(animation: Animator) {
                // Fires when start() runs, so the card only shows once a valid countdown exists.
                showScoreCard.value = true
                if (LiveLog.isForceLog()) {
                    val message = try {
                        "onAnimationStart"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.d(getLogTag(), message ?: "")
                } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "onAnimationStart"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(getLogTag(), message ?: "")
                }
            }
        })
        animator?.start()
    }

    /**
     * Public so callers can hide the card; with no animator it only writes the log line.
     */
    fun stopScoreCardAnimation() {
        animator?.cancel()
        if (LiveLog.isForceLog()) {
            val message = try {
                "stopScoreCardAnimation"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d(getLogTag(), message ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val message = try {
                "stopScoreCardAnimation"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }
    }

    /**
     * Cancels the countdown so it stops posting updates once the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        stopScoreCardAnimation()
    }

    companion object

}
