/*
 * Turns card-related data on the room's card view model into dialogs. At construction it observes
 * the user card, up card, silent period and tip-off reason data, and each non-null value opens the
 * matching fragment. Both view models are looked up lazily from the root view model map, and the
 * init block reads cardViewModel, so a missing card view model throws during construction. Each
 * show method first looks up its fragment by tag in the activity's support fragment manager and
 * shows a new one only when none is added, so repeated emissions do not stack dialogs.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card

import android.arch.lifecycle.Observer
import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSilentPeriodInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTipOffReason
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpCard
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserCard
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.center.LiveSilentTimeDialog
import com.bilibili.norraria.videoliveplayer.ui.live.center.TipOffReasonDialog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomBaseView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import java.util.ArrayList
import tv.danmaku.android.log.BLog

class LiveAppCardView(activity: LiveRoomActivityV3) : LiveRoomBaseView(activity), LogTagProvider {
    /**
     * Resolved on first access, and throws IllegalStateException if the map has no
     * LiveRoomCardViewModel.
     */
    private val cardViewModel: LiveRoomCardViewModel by lazy {
        val model = rootViewModel.viewModelMap[LiveRoomCardViewModel::class.java]
        if (model !is LiveRoomCardViewModel) {
            throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
        }
        model
    }

    /**
     * Read only in showUpCardDialog, so a missing player view model surfaces only when an up card
     * arrives.
     */
    private val playerViewModel: LiveRoomPlayerViewModel by lazy {
        val model = rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
        if (model !is LiveRoomPlayerViewModel) {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
        model
    }

    /**
     * Used as the log tag when showUpCardDialog skips a duplicate card.
     */
    override fun getLogTag(): String {
        return "LiveAppCardView"
    }

    init {
        // Each observer uses the activity as lifecycle owner and ignores null values, so only real
        // data opens a dialog.
        cardViewModel.userCardInfo.observe(activity, "LiveAppCardView", Observer<NorraRiaUserCard> { card ->
            if (card != null) {
                showUserCardDialog(card)
            }
        })
        cardViewModel.upCardInfo.observe(activity, "LiveAppCardView", Observer<NorraRiaUpCard> { card ->
            if (card != null) {
                showUpCardDialog(card)
            }
        })
        cardViewModel.silentPeriod.observe(activity, "LiveAppCardView", Observer<ArrayList<NorraRiaSilentPeriodInfo>> { list ->
            if (list != null) {
                showSilentTimeDialog(list)
            }
        })
        cardViewModel.tipOffReasons.observe(activity, "LiveAppCardView", Observer<ArrayList<NorraRiaTipOffReason>> { list ->
            if (list != null) {
                showTipOffReasonDialog(list)
            }
        })
    }

    private fun showSilentTimeDialog(list: ArrayList<NorraRiaSilentPeriodInfo>) {
        // The lookup tag must equal the tag passed to show, or the duplicate check never finds the
        // shown dialog; a fragment that is found but not added is replaced by a new one.
        val fragment = activity.getSupportFragmentManager()?.findFragmentByTag("LiveSilentTimeDialog")
        if (fragment == null || !fragment.isAdded) {
            val silentTimeDialog = LiveSilentTimeDialog.newInstance(list)
            silentTimeDialog.show(activity.getSupportFragmentManager(), "LiveSilentTimeDialog")
        }
    }

    private fun showUserCardDialog(card: NorraRiaUserCard) {
        val fragment = activity.getSupportFragmentManager().findFragmentByTag("LiveAppUserCardFragment")
        if (fragment == null || !fragment.isAdded) {
            val userCardFragment = LiveUserCardFragment()
            userCardFragment.setUserCard(card)
            userCardFragment.show(activity.getSupportFragmentManager(), "LiveAppUserCardFragment")
        }
    }

    private fun showUpCardDialog(card: NorraRiaUpCard) {
        // The orientation-lock event is posted before the duplicate check, so it is sent even when
        // no new card is shown.
        playerViewModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventLockOrientation"))
        val fragment = activity.getSupportFragmentManager().findFragmentByTag("LiveAppUpCardFragment")
        // Here the check is inverted: an up card that is already added is left alone and the skip
        // is only logged.
        if (fragment != null && fragment.isAdded) {
            val logTag = getLogTag()
            if (LiveLog.isLevelEnabled(3)) {
                // A failure while building the message is logged under LiveLog, and an empty
                // message is written in its place.
                val message = try {
                    "showUpCardFragment failed for (fragment != null && fragment.isAdded)"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(logTag, message ?: "")
            }
        } else {
            val userCardFragment = LiveUpCardFragment()
            // The card must be set before show, so the fragment has its data when its views are
            // built.
            userCardFragment.setUpCard(card)
            userCardFragment.show(activity.getSupportFragmentManager(), "LiveAppUpCardFragment")
        }
    }

    private fun showTipOffReasonDialog(list: ArrayList<NorraRiaTipOffReason>) {
        val fragment = activity.getSupportFragmentManager().findFragmentByTag("LiveTipOffReasonDialog")
        if (fragment == null || !fragment.isAdded) {
            // Follows the same find-by-tag, show-if-absent pattern, keyed by
            // "LiveTipOffReasonDialog".
            val tipOffReasonDialog = TipOffReasonDialog.newInstance(list)
            tipOffReasonDialog.show(activity.getSupportFragmentManager(), "LiveTipOffReasonDialog")
        }
    }

    companion object
}
