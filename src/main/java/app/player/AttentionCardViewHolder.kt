/*
 * Fills a followed-live-room card from item.data, sends exposure and click reports, and drives an
 * inline preview through the play-holder base class. bindItem fills the views, sets the click
 * handler and sends exposure once per item, and onItemClick opens the live room. The playback
 * hooks work on createFragment, setting position to 0 in resetPlayer and 1 in hideView. play
 * starts only when getPlayUrl2 is non-empty. AttentionCardFactory gives every holder it creates
 * the same FragmentManager, which play passes to startPlayLive.
 */
package app.player

import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bilibili.bilibililive.uibase.widget.LiveCardCorner
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.norraria.videoliveplayer.ui.live.attention.AttentionEmptyItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePlayHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildSimpleCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveCardCornerV2
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.ui.CircleImageView
import com.bilibili.magicasakura.widgets.TintTextView

class AttentionCardViewHolder(
        itemView: View,
        private val fragmentManager: FragmentManager
) : LiveHomePlayHolder<AttentionEmptyItem>(itemView) {

    companion object {}

    /**
     * The base class plays into this view, the cover that bindItem loads; findViewById gives null
     * if the layout has no cover id.
     */
    override fun getPlayView(): ScalableImageView? {
        return coverView()
    }

    override fun bindItem(item: AttentionEmptyItem) {
        val attention = item.data
        super.bindItem(item)
        ImageLoader.getInstance().loadImage(attention.face, itemView.findViewById<CircleImageView>(R.id.face))
        itemView.findViewById<TintTextView>(R.id.uname).text = attention.name
        itemView.findViewById<TintTextView>(R.id.uname).requestLayout()
        itemView.findViewById<TintTextView>(R.id.text_left).text = attention.areaName
        val onlineNum = NumberFormatter.formatWan(attention.online, "0")
        itemView.findViewById<TintTextView>(R.id.text_right).text = onlineNum
        // The count text is set even when it is hidden, and visibility is set on every bind so a
        // recycled card does not keep the previous item's state.
        itemView.findViewById<TintTextView>(R.id.text_right).visibility = if (attention.shouldHideOnlineNumber()) View.GONE else View.VISIBLE
        // TextUtils.isEmpty is true for null or "", so a missing cover falls back to keyFrame in
        // the same view.
        if (!TextUtils.isEmpty(attention.cover)) {
            ImageLoader.getInstance().loadImage(attention.cover, itemView.findViewById<ScalableImageView>(R.id.cover))
        } else {
            ImageLoader.getInstance().loadImage(attention.keyFrame, itemView.findViewById<ScalableImageView>(R.id.cover))
        }
        itemView.findViewById<TintTextView>(R.id.title).text = attention.title
        // officalVerify 0 shows the official badge, 1 the enterprise badge, and any other value
        // hides the icon.
        when (attention.officalVerify) {
            0 -> {
                itemView.findViewById<ImageView>(R.id.authentication).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.authentication).setImageResource(R.drawable.live_ic_certification_official)
            }
            1 -> {
                itemView.findViewById<ImageView>(R.id.authentication).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.authentication).setImageResource(R.drawable.live_ic_certification_enterprise)
            }
            else -> itemView.findViewById<ImageView>(R.id.authentication).visibility = View.GONE
        }
        itemView.findViewById<TintTextView>(R.id.special_attention).visibility = if (attention.specialAttention == 1) View.VISIBLE else View.GONE
        itemView.setOnClickListener {
            onItemClick(item)
        }
        // Stores a one-based position, e.g. adapterPosition 0 gives mode 1.
        item.mode = adapterPosition + 1
        // The checked flag limits exposure to one report per item object, even when the card is
        // rebound while scrolling; that report uses isAutoPlay false.
        if (!item.checked) {
            item.checked = true
            reportExposure(false, item)
        }
        // Both corners are hidden first, so a card with no pendents, or a recycled view, shows
        // none.
        itemView.findViewById<LiveCardCorner>(R.id.corner_left_top).visibility = View.GONE
        itemView.findViewById<LiveCardCornerV2>(R.id.corner_right_top).visibility = View.GONE

        // Position 1 fills the right-top corner and 2 the left-top one, and other positions are
        // ignored; if pendents share a position, the last one in the list wins.
        for (pendent in attention.pendentList) {
            when (pendent.position) {
                1 -> {
                    itemView.findViewById<LiveCardCornerV2>(R.id.corner_right_top).visibility = View.VISIBLE
                    itemView.findViewById<LiveCardCornerV2>(R.id.corner_right_top).bind(pendent.content, pendent.pic, pendent.color)
                }
                2 -> {
                    itemView.findViewById<LiveCardCorner>(R.id.corner_left_top).visibility = View.VISIBLE
                    itemView.findViewById<LiveCardCorner>(R.id.corner_left_top).bind(pendent.content, pendent.pic, pendent.color)
                }
            }
        }
    }

    /**
     * Both report methods build the same message with the fixed "myfocus" tag and the area, pk and
     * room ids; this one uses buildCardEvent with the autoplay flag, and reportClick uses
     * buildSimpleCardEvent.
     */
    private fun reportExposure(isAutoPlay: Boolean, item: AttentionEmptyItem) {
        val attention = item.data
        val message = LiveHomeCardEvent.Message.getAttentionReportMessage("myfocus", item, attention.areaId, attention.pkId, attention.roomId, attention.parentAreaId)
        reportCardAction(buildCardEvent(message, isAutoPlay), "attention card")
    }

    private fun reportClick(item: AttentionEmptyItem) {
        val attention = item.data
        val message = LiveHomeCardEvent.Message.getAttentionReportMessage("myfocus", item, attention.areaId, attention.pkId, attention.roomId, attention.parentAreaId)
        reportCardAction(buildSimpleCardEvent(message), "attention card")
    }

    fun coverView(): ScalableImageView? {
        return itemView.findViewById<ScalableImageView>(R.id.cover) as ScalableImageView?
    }

    /**
     * A null autoPlayUrl becomes "", which play treats as no stream.
     */
    override fun getPlayUrl2(): String {
        return createFragment.data.autoPlayUrl ?: ""
    }

    override fun getTAG(): String {
        return "LiveAttentionCardViewHolder"
    }

    /**
     * Runs the base hide first, then sets position 1 on createFragment, the counterpart of the 0
     * set in resetPlayer, and sends a click report for it.
     */
    override fun hideView() {
        super.hideView()
        createFragment.position = 1
        reportClick(createFragment)
    }

    override fun play() {
        super.play()
        // The stream starts only for a non-empty URL, with ids from createFragment.data and the
        // remaining string arguments passed empty.
        if (getPlayUrl2().isNotEmpty()) {
            startPlayLive(fragmentManager, createFragment.data.roomId, getPlayUrl2(), createFragment.data.parentAreaId, createFragment.data.areaId, "", "",
                    createFragment.data.pkId, "")
        }
    }

    override fun resetPlayer() {
        createFragment.position = 0
        super.resetPlayer()
    }

    /**
     * Reports with isAutoPlay true, then opens the room using the regular playUrl and quality
     * fields rather than autoPlayUrl.
     */
    override fun onItemClick(item: AttentionEmptyItem) {
        reportExposure(true, item)
        val attention = item.data
        LiveHomeFragment.startLiveRoom(
                itemView.context,
                attention.roomId,
                21001,
                attention.broadcasetType,
                attention.playUrl,
                currentQuality = attention.currentQuality,
                acceptQuality = attention.acceptuality,
                playUrlH265 = attention.playUrlH265
        )
    }

    class AttentionCardFactory(private val fragmentManager: FragmentManager) : ItemDelegate<AttentionEmptyItem>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<AttentionEmptyItem> {
            return AttentionCardViewHolder(parent.inflate2(R.layout.bili_live_item_my_attention), fragmentManager)
        }
    }

}
