/*
 * Renders a star-show live card with a cover, anchor name and online count, and opens the live
 * room when tapped. The click listener is set once in init and reads createFragment at tap time.
 * It computes a card code, starts the room with a fresh click id, then reports the click. bindItem
 * fills the views and sends the show report at most once per item through reportCard, which builds
 * the card event and forwards the matching callback.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import app.player.NumberFormatter
import app.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.SquareCardItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import java.util.UUID

class StarShowViewHolder(itemView: View) : ItemViewHolder<SquareCardItem>(itemView) {

    companion object CardCodeHelper {
        fun computeCardCode(card: NorraRiaHomePage.Card, moduleId: Int): Int {
            // Recommend type 4 uses a fixed code; otherwise the module id is appended to the base code
            val cardCode = if (card.recommendType == 4) {
                29004
            } else {
                // Appends the module id as digits, so module 7 gives 240037. A negative id such as
                // -1 gives "24003-1", and an id of 123456 gives 24003123456, which is beyond Int
                // range. Both throw NumberFormatException and fall back to 24003.
                try {
                    "24003${moduleId}".toInt()
                } catch (e: Exception) {
                    24003
                }
            }
            return cardCode
        }
    }

    init {
        itemView.setOnClickListener {
            // A new random id is made for each tap, so every click is distinct.
            val clickId = UUID.randomUUID().toString()
            val card = createFragment.card
            val cardCode = CardCodeHelper.computeCardCode(card, createFragment.moduleId)
            LiveHomeFragment.startLiveRoomFromCard(itemView.context, card, cardCode, clickId,
                    LiveHomePresenter.attentionPage)
            reportCard(true, null)
        }
    }

    fun bind(`object`: Any) {
        val item = `object` as SquareCardItem
        bindItem(item)
    }

    private fun reportCard(isClick: Boolean, from: String?) {
        val message = LiveHomeCardEvent.Message.getHomeCardReportMessage(createFragment, createFragment.card)
        buildCardEvent(message, isClick, LiveHomePresenter.refreshId, from, createFragment.card.sessionId)
        // A click forwards the card's clickCallback, and a show forwards its showCallback.
        val callback = if (isClick) {
            createFragment.card.clickCallback
        } else {
            createFragment.card.showCallback
        }
        LiveApiClient.getInstance().noticeCardCallback(callback)
    }

    override fun bindItem(item: SquareCardItem) {
        val card = item.card
        ImageLoader.getInstance().loadImage(card.cover, itemView.findViewById<ScalableImageView>(ResourceIds2.Ids.cover))
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.uname).apply {
            text = card.anchorName
        }
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.info_online).apply {
            text = NumberFormatter.formatWan(card.onlineNumber)
        }
        // The count text is set even when hidden, because shouldHideOnlineNumber decides only
        // visibility. It is rechecked on every bind, so a recycled view is not left in the
        // previous card's state.
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.info_online).apply {
            visibility = if (item.card.shouldHideOnlineNumber()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        // The flag lives on the item, not the holder, so rebinding the same item or recycling the
        // view never repeats its show report.
        if (!item.hasReport) {
            item.hasReport = true
            reportCard(false, null)
        }
    }

    class StarShowFactory : ItemDelegate<SquareCardItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<SquareCardItem> {
            return StarShowViewHolder(parent.inflate2(ResourceIds2.Layouts.bili_live_star_show_layout))
        }
    }
}
