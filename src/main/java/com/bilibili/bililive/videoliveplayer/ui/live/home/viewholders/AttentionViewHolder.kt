/*
 * Binds one followed-anchor live card in the home list and drives its inline autoplay and
 * tracking. bindItem fills in the avatar, name, area, online count, cover, title, verification
 * badge, special-follow tag and corner pendants, and sends a one-time exposure report. A click
 * sends a click report tagged with a fresh UUID and opens the room with that same id. The autoplay
 * hooks from LiveHomePlayHolder are answered here: the cover is the play view, isPlayerVisible
 * decides whether it is far enough on screen, and play starts the stream from the card's
 * autoPlayUrl. hideView and resetPlayer set the item's playState to 1 and 0.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.NumberFormatter
import app.player.ResourceIds6
import com.bilibili.bilibililive.uibase.widget.LiveCardCorner
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.AttentionCardItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePlayHolder
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildSimpleCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveCardCornerV2
import app.player.ScreenUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.ui.CircleImageView
import com.bilibili.magicasakura.widgets.TintTextView
import java.util.UUID

/**
 * The FragmentManager is kept only so it can be passed to startPlayLive when inline playback
 * begins.
 */
class AttentionViewHolder(itemView: View, private val fragmentManager: FragmentManager) :
        LiveHomePlayHolder<AttentionCardItem>(itemView) {

    /**
     * Margin kept clear above the bottom of the visible frame; 48dp becomes 144px on a 3x density
     * screen.
     */
    private val visibleThresholdPx = ScreenUtils.dpToPx(itemView.context, 48f)

    /**
     * The cover image is also the view that the autoplay logic measures and plays over.
     */
    override fun getPlayView(): ScalableImageView? {
        return itemView.findViewById(ResourceIds6.Id.cover)
    }

    override fun bindItem(item: AttentionCardItem) {
        val data = item.card
        // Cards whose roomId is zero or below are skipped entirely, including super.bindItem, so
        // none of the views below are touched for them.
        if (data.roomId > 0) {
            super.bindItem(item)
            ImageLoader.getInstance().loadImage(data.anchorFace, itemView.findViewById<CircleImageView>(ResourceIds6.Id.face))
            itemView.findViewById<TintTextView>(ResourceIds6.Id.uname).text = data.anchorName
            itemView.findViewById<TintTextView>(ResourceIds6.Id.uname).requestLayout()
            itemView.findViewById<TintTextView>(ResourceIds6.Id.text_left).text = data.areaName
            val online = NumberFormatter.formatWan(data.onlineNumber, "0")
            itemView.findViewById<TintTextView>(ResourceIds6.Id.text_right).text = online
            itemView.findViewById<TintTextView>(ResourceIds6.Id.text_right).visibility = if (data.shouldHideOnlineNumber()) View.GONE else View.VISIBLE

            ImageLoader.getInstance().loadImage(data.cover, itemView.findViewById<ScalableImageView>(ResourceIds6.Id.cover))
            itemView.findViewById<TintTextView>(ResourceIds6.Id.title).text = data.title

            // officalVerify 0 shows the official badge and 1 the enterprise badge; any other value
            // hides the badge view, so a recycled row does not keep a badge from an earlier card.
            when (data.officalVerify) {
                0 -> itemView.findViewById<ImageView>(ResourceIds6.Id.authentication).let {
                    it.visibility = View.VISIBLE
                    it.setImageResource(ResourceIds6.Drawable2.live_ic_certification_official)
                }
                1 -> itemView.findViewById<ImageView>(ResourceIds6.Id.authentication).let {
                    it.visibility = View.VISIBLE
                    it.setImageResource(ResourceIds6.Drawable2.live_ic_certification_enterprise)
                }
                else -> itemView.findViewById<ImageView>(ResourceIds6.Id.authentication).let {
                    it.visibility = View.GONE
                }
            }

            itemView.findViewById<TintTextView>(ResourceIds6.Id.special_attention).visibility =
                    if (data.specialAttention == 1) View.VISIBLE else View.GONE
            // The listener is set again on each bind, so a click always acts on the item bound at
            // that moment.
            itemView.setOnClickListener { onItemClick(item) }

            // hasReport is stored on the item, not the holder, so the exposure event goes out once
            // per item no matter how often it is rebound.
            if (!item.hasReport) {
                item.hasReport = true
                reportAttentionEvent(false, item)
            }

            // Both corners are hidden first and only pendants at positions 2 or 1 turn one back
            // on. Other positions are ignored, and if two pendants share a position, the later
            // one's content wins.
            itemView.findViewById<LiveCardCorner>(ResourceIds6.Id.corner_left_top).visibility = View.GONE
            itemView.findViewById<LiveCardCornerV2>(ResourceIds6.Id.corner_right_top).visibility = View.GONE
            // position 2 shows the top-left corner, position 1 the top-right one
            for (pendantBean in data.pendentList) {
                when (pendantBean.position) {
                    2 -> {
                        itemView.findViewById<LiveCardCorner>(ResourceIds6.Id.corner_left_top).let {
                            it.visibility = View.VISIBLE
                            it.bind(pendantBean.content, pendantBean.pic, pendantBean.color)
                        }
                    }
                    1 -> {
                        itemView.findViewById<LiveCardCornerV2>(ResourceIds6.Id.corner_right_top).let {
                            it.visibility = View.VISIBLE
                            it.bind(pendantBean.content, pendantBean.pic, pendantBean.color)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a full card event stamped with LiveHomePresenter.refreshId; isClick separates clicks
     * from shows, and clickId stays null on the show path.
     */
    private fun reportAttentionEvent(isClick: Boolean, holder: AttentionCardItem, clickId: String? = null) {
        val message = LiveHomeCardEvent.Message.getHomeCardReportMessage(holder, holder.card)
        val event = buildCardEvent(message, isClick, LiveHomePresenter.refreshId, clickId)
        reportCardAction(event, "home attention")
    }

    /**
     * Sends the lighter event from buildSimpleCardEvent; it is called from hideView.
     */
    private fun reportAttentionShown(holder: AttentionCardItem) {
        val message = LiveHomeCardEvent.Message.getHomeCardReportMessage(holder, holder.card)
        val event = buildSimpleCardEvent(message, LiveHomePresenter.refreshId)
        reportCardAction(event, "home attention")
    }

    override fun getTAG(): String = TAG

    /**
     * True only when the item's top is below the parent's top edge and the cover's bottom in
     * window coordinates sits above the visible frame's bottom minus the threshold. For example,
     * with a frame bottom of 1920 and 144px, a cover ending at 1700 passes but one ending at 1800
     * fails. Returns false when there is no cover view.
     */
    override fun isPlayerVisible(): Boolean {
        return getPlayView()?.run {
            getLocationInWindow(location)
            val y = location[1] + height
            getWindowVisibleDisplayFrame(visibleRect)
            return@run itemView.top > 0 && y < visibleRect.bottom - visibleThresholdPx
        } ?: false
    }

    /**
     * Read from the bound item on each call, so it follows rebinding.
     */
    override fun getPlayUrl2() = createFragment.card.autoPlayUrl

    /**
     * super.play runs first; the stream is started only when the card has a non-empty autoPlayUrl,
     * and the room, area and tracking ids are passed along.
     */
    override fun play() {
        super.play()
        if (getPlayUrl2().isNotEmpty()) {
            createFragment.card.run {
                startPlayLive(fragmentManager, roomId, getPlayUrl2(), parentAreaId, areaId,
                        dataBehaviorId, dataSourceId, pkId, sessionId)
            }
        }
    }

    /**
     * A single UUID per click is used for both the report and startLiveRoomFromCard, so the click
     * event and the room entry share one id.
     */
    override fun onItemClick(item: AttentionCardItem) {
        val clickId = UUID.randomUUID().toString()
        reportAttentionEvent(true, item, clickId)

        val data = item.card
        LiveHomeFragment.startLiveRoomFromCard(itemView.context, item.card,
            24001, clickId, LiveHomePresenter.attentionPage
        )
    }

    /**
     * After the base hide, the item's playState is set to 1 and the simple shown report is sent.
     */
    override fun hideView() {
        super.hideView()
        createFragment.playState = 1
        reportAttentionShown(createFragment)
    }

    /**
     * Sets playState back to 0 after the base reset.
     */
    override fun resetPlayer() {
        super.resetPlayer()
        createFragment.playState = 0
    }

    /**
     * Creates holders from bili_live_item_my_attention, and every holder gets the same
     * FragmentManager.
     */
    class AttentionFactory(private val fm: FragmentManager) :
            ItemDelegate<AttentionCardItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<AttentionCardItem> {
            return AttentionViewHolder(
                parent.inflate2(ResourceIds6.Layout2.bili_live_item_my_attention), fm)
        }
    }

    companion object {
        private const val TAG = "LiveAttentionViewHolder"
    }
}
