/*
 * Shows a module of activity cards in a flipper view and forwards subscribe taps to a callback
 * supplied by the factory. The card list is read from createFragment, not from the bound item,
 * both on bind and when the registered listener fires and rebinds. The listener is registered on
 * attach and removed on detach, and flipping runs only while attached with more than one card. The
 * holder sets each card's isNetWorking flag before invoking the callback and never clears it
 * itself, and hasReport limits the entry-show report to one per card.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import app.player.CallbackRegistry
import app.player.LiveLog
import app.player.ResourceIds6.Id
import app.player.ResourceIds6.Layout
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveActivityCardViewFlipper
import tv.danmaku.android.log.BLog

class ActivityCardViewHolder internal constructor(
        val callback: (Int, NorraRiaHomePage.Card) -> Unit,
        itemView: View) : ItemViewHolder<NorraRiaHomePage.ModuleActivityV2>(itemView) {

    /**
     * Any registry event rebinds the holder, passing createFragment as the item.
     */
    private val moduleListener = object : CallbackRegistry.Listener {
        override fun onEvent() {
            bindItem(createFragment)
        }
    }

    private val viewFlipper: LiveActivityCardViewFlipper

    init {
        val flipper = itemView.findViewById<LiveActivityCardViewFlipper>(Id.flipper)
        flipper.onActionCallBack = object : LiveActivityCardViewFlipper.OnActionCallBack {
            override fun onSubscribed(index: Int) {
                logDebugOrInfo { "onSubscribeClick index = $index" }
                val cardList = createFragment.cardList
                // A null list or an index at or past the end is ignored; for example, index 3 with
                // three cards returns without calling back.
                if (cardList == null || cardList.size <= index) {
                    return
                }
                val card = cardList[index]
                logDebugOrInfo { "onSubscribeClick isNetWorking = ${card.isNetWorking}" }
                // A card already marked as networking ignores further taps, so one pending request
                // never triggers the callback twice.
                if (card.isNetWorking) {
                    return
                }
                card.isNetWorking = true
                callback.invoke(index, card)
            }

            override fun onItemBound(index: Int) {
                val cardList = createFragment.cardList
                if (cardList == null || cardList.size <= index) {
                    return
                }
                val card = cardList[index]
                // The report goes through the flipper, and the flag on the card stops repeats when
                // the same card is bound again.
                if (!card.hasReport) {
                    flipper.reportEntryShow()
                    card.hasReport = true
                }
            }
        }
        viewFlipper = flipper
    }

    override fun bindItem(item: NorraRiaHomePage.ModuleActivityV2) {
        val cardList = createFragment.cardList
        if (cardList != null) {
            logInfo { "onBind item = " + cardList.size }
            viewFlipper.setHomeCards(cardList)
        }
    }

    override fun markAttached() {
        super.markAttached()
        CallbackRegistry.getInstance().register(moduleListener)
        val cardList = createFragment.cardList
        // A single card has nothing to flip to, so a list of one leaves the flipper still.
        if (cardList != null && cardList.size > 1) {
            viewFlipper.startFlipping()
        }
    }

    override fun markDetached() {
        super.markDetached()
        CallbackRegistry.getInstance().unregister(moduleListener)
        if (viewFlipper.isFlipping) {
            viewFlipper.stopFlipping()
        }
    }

    private fun logInfo(message: () -> String) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, buildLogMessage(message))
        }
    }

    /**
     * With force logging on, the message is written at debug level; otherwise it is written at
     * info level only when both level checks pass. The lambda runs only when a message will
     * actually be written.
     */
    private fun logDebugOrInfo(message: () -> String) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, buildLogMessage(message))
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(TAG, buildLogMessage(message))
        }
    }

    // A failure while building the message is logged and yields an empty message.
    private fun buildLogMessage(message: () -> String): String {
        val text = try {
            message()
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
        return text ?: ""
    }

    /**
     * Keeps the subscribe callback and hands it to every holder it creates.
     */
    class ActivityCardViewHolderFactory(private val callback: (Int, NorraRiaHomePage.Card) -> Unit) : ItemDelegate<NorraRiaHomePage.ModuleActivityV2>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.ModuleActivityV2> {
            return ActivityCardViewHolder(
                    callback,
                    parent.inflate2(Layout.bili_live_home_activity_card_v2))
        }

    }

    companion object {
        private const val TAG = "LiveActivityCardV2ViewHolder"
    }

}
