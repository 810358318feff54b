/*
 * Fills a large followed-live-room card and passes every user action to an AttentionCardCallback.
 * bindItem first calls onCardShown with the adapter position, then fills the views and routes taps
 * on the card, the area, the name and the avatar to the callback. The holder keeps no state
 * besides the callback, and BigCardFactory gives the same callback to every holder it creates.
 */
package app.player

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bilibili.bilibililive.uibase.widget.LiveCardCorner
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.LiveAttention
import com.bilibili.norraria.videoliveplayer.ui.live.attention.AttentionItemBase
import com.bilibili.norraria.videoliveplayer.ui.live.attention.AttentionLiveItem
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveCardCornerV2
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.ui.CircleImageView
import com.bilibili.magicasakura.widgets.TintTextView

class BigAttentionCardHolder(val callback: AttentionCardCallback, itemView: View) : ItemViewHolder<AttentionLiveItem>(itemView) {

    override fun bindItem(item: AttentionLiveItem) {
        val attention = item.data
        // onCardShown is called on every bind, including rebinds of the same item, because this
        // holder keeps no flag to send it only once.
        callback.onCardShown(item, attention, adapterPosition)
        // The lambda reads adapterPosition when the card is tapped, not when it is bound, and
        // fakeCall is always false from here.
        itemView.setOnClickListener { callback.onCardClick(item, attention, adapterPosition, false) }
        itemView?.let { view ->
            view.findViewById<TintTextView>(R.id.info_online).text = NumberFormatter.formatWan(attention.online, "0")
            // Visibility is set on every bind so a recycled view does not keep a hidden or shown
            // count from another item.
            view.findViewById<TintTextView>(R.id.info_online).visibility = if (attention.shouldHideOnlineNumber()) View.GONE else View.VISIBLE
            ImageLoader.getInstance().loadImage(attention.face, view.findViewById<CircleImageView>(R.id.face))
            // A null or empty cover falls back to keyFrame in the same cover view.
            if (!TextUtils.isEmpty(attention.cover)) {
                ImageLoader.getInstance().loadImage(attention.cover, view.findViewById<ScalableImageView>(R.id.cover))
            } else {
                ImageLoader.getInstance().loadImage(attention.keyFrame, view.findViewById<ScalableImageView>(R.id.cover))
            }
            view.findViewById<TintTextView>(R.id.title).text = attention.title
            view.findViewById<TintTextView>(R.id.uname).text = attention.name
            view.findViewById<TintTextView>(R.id.area_name).text = attention.areaName
            // Area taps go to onAreaClick, while taps on the name and on the avatar both go to
            // onUserClick with the same attention.
            view.findViewById<TintTextView>(R.id.area_name).setOnClickListener { callback.onAreaClick(attention) }
            view.findViewById<TintTextView>(R.id.uname).setOnClickListener { callback.onUserClick(attention) }
            view.findViewById<CircleImageView>(R.id.face).setOnClickListener { callback.onUserClick(attention) }
            // Value 0 shows the official badge, 1 the enterprise badge, and any other value hides
            // the icon.
            when (attention.officalVerify) {
                0 -> {
                    view.findViewById<ImageView>(R.id.authentication).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.authentication).setImageResource(R.drawable.live_ic_certification_official)
                }
                1 -> {
                    view.findViewById<ImageView>(R.id.authentication).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.authentication).setImageResource(R.drawable.live_ic_certification_enterprise)
                }
                else -> view.findViewById<ImageView>(R.id.authentication).visibility = View.GONE
            }
            view.findViewById<TintTextView>(R.id.special_attention).visibility = if (attention.specialAttention == 1) View.VISIBLE else View.GONE
            // Both corners are reset before the loop, so an item without pendents shows no corner
            // left over from a recycled view.
            view.findViewById<LiveCardCorner>(R.id.corner_left_top).visibility = View.GONE
            view.findViewById<LiveCardCornerV2>(R.id.corner_right_top).visibility = View.GONE
            // Position 1 binds the right-top corner and 2 the left-top one, and other values are
            // skipped; when several pendents share a position, the last one overwrites the earlier
            // ones.
            for (pendent in attention.pendentList) {
                when (pendent.position) {
                    1 -> {
                        view.findViewById<LiveCardCornerV2>(R.id.corner_right_top).visibility = View.VISIBLE
                        view.findViewById<LiveCardCornerV2>(R.id.corner_right_top).bind(pendent.content, pendent.pic, pendent.color)
                    }
                    2 -> {
                        view.findViewById<LiveCardCorner>(R.id.corner_left_top).visibility = View.VISIBLE
                        view.findViewById<LiveCardCorner>(R.id.corner_left_top).bind(pendent.content, pendent.pic, pendent.color)
                    }
                }
            }
        }
    }

    class BigCardFactory(private val callback: AttentionCardCallback) : ItemDelegate<AttentionLiveItem>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<AttentionLiveItem> {
            return BigAttentionCardHolder(callback, parent.inflate2(R.layout.bili_live_attention_big_card))
        }

    }

    /**
     * Each method receives the LiveAttention already taken from item.data, so implementers need
     * not unwrap the item.
     */
    interface AttentionCardCallback {

        fun onCardShown(item: AttentionItemBase, attention: LiveAttention, pos: Int)

        /**
         * pos is the adapter position at the moment of the tap, and BigAttentionCardHolder always
         * passes fakeCall as false.
         */
        fun onCardClick(item: AttentionItemBase, attention: LiveAttention, pos: Int, fakeCall: Boolean)

        fun onAreaClick(attention: LiveAttention)

        fun onUserClick(attention: LiveAttention)
    }


}
