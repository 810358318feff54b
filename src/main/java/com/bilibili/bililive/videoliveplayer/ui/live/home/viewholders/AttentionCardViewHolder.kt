/*
 * Binds one followed-anchor live card into a list row and reports when it is shown and when it is
 * tapped. CardFactory inflates the layout and creates the holder. The adapter then calls bindItem,
 * which passes the item to bindCard to fill in the cover, viewer count, avatar, verification
 * badge, texts and corner pendants from the item's card. Display is reported at most once per item
 * through the item's hasReport flag. Each tap opens the live room from createFragment.card and
 * sends a click report that shares a fresh click id with that launch.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.NumberFormatter
import app.player.R
import com.bilibili.bilibililive.uibase.widget.LiveCardCorner
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPendentBean
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.SingleCardItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveCardCornerV2
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.ui.CircleImageView
import com.bilibili.magicasakura.widgets.TintTextView
import java.util.UUID

class AttentionCardViewHolder constructor(itemView: View) : ItemViewHolder<SingleCardItem>(itemView) {

    init {
        itemView.setOnClickListener {
            // A new random id is made for each tap and passed to both the room launch and the
            // click report, so the two can be matched.
            val clickId: String = UUID.randomUUID().toString()
            val context: Context = itemView.context
            LiveHomeFragment.startLiveRoomFromCard(context, createFragment.card, 24001, clickId, LiveHomePresenter.attentionPage)
            sendCardReport(true, clickId)
        }
    }

    override fun bindItem(item: SingleCardItem) {
        bindCard(item)
    }

    fun bindCard(item: SingleCardItem) {
        val card: NorraRiaHomePage.Card = item.card
        // The flag lives on the item, not on the holder, so a reused holder that rebinds the same
        // item does not report its display again.
        if (!item.hasReport) {
            item.hasReport = true
            sendCardReport(false, null)
        }
        ImageLoader.getInstance().loadImage(card.cover, itemView.findViewById<ScalableImageView>(R.id.cover))
        // The count goes through NumberFormatter.formatWan with "0" as its second argument, and
        // the next line hides the view entirely when the card asks for it.
        itemView.findViewById<TintTextView>(R.id.info_online).setText(NumberFormatter.formatWan(card.onlineNumber, "0"))
        itemView.findViewById<TintTextView>(R.id.info_online).setVisibility(if (card.shouldHideOnlineNumber()) View.GONE else View.VISIBLE)
        ImageLoader.getInstance().loadImage(card.anchorFace, itemView.findViewById<CircleImageView>(R.id.face))
        // Values 0 and 1 pick different badge drawables; any other value hides the badge, so a
        // reused view does not keep an old icon.
        when (card.officalVerify) {
            0 -> {
                itemView.findViewById<ImageView>(R.id.authentication).setVisibility(View.VISIBLE)
                itemView.findViewById<ImageView>(R.id.authentication).setImageResource(R.drawable.live_ic_certification_official)
            }
            1 -> {
                itemView.findViewById<ImageView>(R.id.authentication).setVisibility(View.VISIBLE)
                itemView.findViewById<ImageView>(R.id.authentication).setImageResource(R.drawable.live_ic_certification_enterprise)
            }
            else -> itemView.findViewById<ImageView>(R.id.authentication).setVisibility(View.GONE)
        }
        itemView.findViewById<TintTextView>(R.id.nick_name).setText(card.anchorName)
        itemView.findViewById<TintTextView>(R.id.title).setText(card.title)
        itemView.findViewById<TintTextView>(R.id.special_attention).setVisibility(if (card.specialAttention == 1) View.VISIBLE else View.GONE)
        // Both corners are hidden first because row views are reused; only pendants present in
        // this card turn them back on.
        itemView.findViewById<LiveCardCorner>(R.id.corner_left_top).setVisibility(View.GONE)
        itemView.findViewById<LiveCardCornerV2>(R.id.corner_right_top).setVisibility(View.GONE)
        // Position 1 fills the right-top corner and position 2 the left-top; other positions are
        // ignored. A later pendant with the same position overwrites the earlier one's content,
        // and an empty list leaves both corners hidden.
        for (bean: NorraRiaPendentBean in card.pendentList) {
            when (bean.position) {
                1 -> {
                    itemView.findViewById<LiveCardCornerV2>(R.id.corner_right_top).setVisibility(View.VISIBLE)
                    itemView.findViewById<LiveCardCornerV2>(R.id.corner_right_top).bind(bean.content, bean.pic, bean.color)
                }
                2 -> {
                    itemView.findViewById<LiveCardCorner>(R.id.corner_left_top).setVisibility(View.VISIBLE)
                    itemView.findViewById<LiveCardCorner>(R.id.corner_left_top).bind(bean.content, bean.pic, bean.color)
                }
            }
        }
    }

    /**
     * The message is built from createFragment and its card, and the event is tagged with the
     * presenter's current refreshId; clickId stays null for display reports.
     */
    private fun sendCardReport(isClick: Boolean, clickId: String? = null) {
        val msg: LiveHomeCardEvent.Message = LiveHomeCardEvent.Message.getHomeCardReportMessage(createFragment, createFragment.card)
        val event = buildCardEvent(msg, isClick, LiveHomePresenter.refreshId, clickId)
        reportCardAction(event, "attention big")
    }

    /**
     * The adapter uses this delegate to create holders for SingleCardItem rows, each inflating the
     * single attention card layout.
     */
    class CardFactory : ItemDelegate<SingleCardItem>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<SingleCardItem> {
            return AttentionCardViewHolder(parent.inflate2(R.layout.bili_live_layout_attention_single))
        }
    }

}
