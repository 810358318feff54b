/*
 * Builds and binds a feed card that shows a channel header (icon, bold title, follow button and an
 * optional recommendation tag) above a horizontal list of sub-video tiles. createCard inflates the
 * layout into a ThreeItemAllV2ViewHolder. Its bindData fills the header and hands data.items to a
 * SubItemAdapter, which the holder creates on its first bind and reuses afterwards. The adapter
 * passes the card's CardActionHelper to each tile holder, so tile taps and header taps go through
 * the same helper. Header and tile clicks read the holder's data at the moment of the tap, not
 * when the holder was bound.
 */
package com.bilibili.pegasus.card

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.player.AppResources4.IdRes
import app.player.AppResources4.LayoutIds
import app.player.AppResources4.StringIds
import app.player.dpToPx
import app.player.setTextOrHide
import app.player.setTextWithIcon

import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.Tag
import com.bilibili.pegasus.api.modelv2.ThreeItemAllV2Item
import com.bilibili.pegasus.api.modelv2.ThreeItemAllV2Item.SubVideoItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardActionHelper
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.relation.widget.FollowButton

import tv.danmaku.bili.widget.VectorTextView

class ThreeItemAllV2Card : BaseCard<ThreeItemAllV2Card.ThreeItemAllV2ViewHolder, ThreeItemAllV2Item>() {
    companion object {
        /**
         * Inflates with attachToRoot false so the RecyclerView attaches the view itself; parent is
         * still passed so the layout root's params resolve against it.
         */
        fun createCard(parent: ViewGroup): ThreeItemAllV2ViewHolder {
            val root = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.bili_card_v2_three_item_all_v2, parent, false)
            return ThreeItemAllV2ViewHolder(root)
        }
    }

    override val viewType: Int get() = CardTypes2.threeItemAllV2()

    class ThreeItemAllV2ViewHolder(
        itemView: View
    ) : BaseCardHolder<ThreeItemAllV2Item>(itemView),
        View.OnClickListener {

        // Only the channel icon, channel name and recommendation tag register this listener in
        // init. Any other id falls through the when and does nothing. All three open data.uri with
        // the same pair of event strings.
        override fun onClick(v: View?) {
            when (v?.id) {
                IdRes.channel_icon,
                IdRes.channel_name,
                IdRes.recommend_reason -> {
                    getActionHelper()?.jumpWithUriDefaults(
                        itemView.context,
                        "up_click",
                        "up-click",
                        data.uri,
                        data
                    )
                }
            }
        }

        private val recyclerView = itemView.findViewById<RecyclerView>(IdRes.recycler_view)
        private val channelIcon =
            itemView.findViewById<StaticImageView>(IdRes.channel_icon)
        private val channelName = itemView.findViewById<TextView>(IdRes.channel_name)
        private val recommendReason =
            itemView.findViewById<TagTintTextView>(IdRes.recommend_reason)
        private val followButton = itemView.findViewById<FollowButton>(IdRes.follow)

        // Left inset used by the decoration added in bindData, and only for the first sub-tile.
        private var padding: Int = 12f.dpToPx() // 12 dp

        // Listeners are set once per holder. onClick reads data at click time, so a recycled
        // holder routes to its current item.
        init {
            channelIcon.setOnClickListener(this)
            channelName.setOnClickListener(this)
            recommendReason.setOnClickListener(this)
        }

        // Null until the first bindData. After that it is reused for the holder's lifetime, so the
        // item decoration is also added only once.
        private var adapter: SubItemAdapter? = null

        override fun bindData() {
            // isValid only decides whether the sub-item list is shown; the header below is bound
            // either way.
            if (!data.isValid()) {
                recyclerView.visibility = View.GONE
            } else {
                recyclerView.visibility = View.VISIBLE
            }
            ImageLoader.getInstance().loadImage(data.cover, channelIcon)
            channelName.text = data.title
            channelName.paint.isFakeBoldText = true
            getActionHelper()?.bindFollowButton(
                followButton, data,
                data.param?.toLongOrNull() ?: 0L,
                data.descButton,
                getFragment()
            ) { // 绑定回调
                // Writes the new follow state back into the model, so a later rebind of the same
                // item shows the button in that state.
                followed -> data.descButton?.selected = followed
            }
            // The tag is hidden when it is absent or when its text is null, empty or whitespace.
            // Otherwise a tag span is built from its colors, with bgStyle used as the stroke
            // width.
            val rcmdReason: Tag? = data.rcmdReason
            if (rcmdReason != null) {
                if (rcmdReason.text.isNullOrBlank()) {
                    recommendReason.visibility = View.GONE
                } else {
                    recommendReason.createTagSpan()
                        .setText(rcmdReason.text)
                        .setPendingText(null)
                        .setTextFillColor(rcmdReason.textColor)
                        .setBackgroundFillColor(rcmdReason.bgColor)
                        .setBorderFillColor(rcmdReason.borderColor)
                        .setStrokeWidth(rcmdReason.bgStyle)
                        .display(true)
                }
            } else {
                recommendReason.visibility = View.GONE
            }
            // The first bind creates the adapter and attaches one decoration, and later binds swap
            // the list into that adapter. Adding the decoration on every bind would stack extra
            // left offsets on the first tile.
            if (adapter == null) {
                adapter = SubItemAdapter(data.items, getActionHelper())
                recyclerView.adapter = adapter
                recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val pos = parent.getChildAdapterPosition(view)
                        // Only adapter position 0 gets the left inset, and other tiles keep the
                        // offsets set by super. A view that is being removed can report
                        // NO_POSITION (-1), so it gets no inset.
                        if (pos == 0) {
                            outRect.left = padding
                        }
                    }
                })
            } else {
                adapter?.setItems(data.items)
                // Required because setItems only replaces the list reference and does not notify
                // observers.
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The list may be null, and null counts as zero items in getItemCount.
     */
    class SubItemAdapter(
        private var items: List<SubVideoItem>?,
        private val cardCallback: CardActionHelper?
    ) : RecyclerView.Adapter<SubItemAdapter.SubItemViewHolder>() {
        fun setItems(items: List<SubVideoItem>?) {
            this.items = items
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubItemViewHolder {
            val root = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.bili_pegasus_three_item_all_v2_subitem, parent, false)
            return SubItemViewHolder(root)
        }

        override fun getItemCount(): Int = items?.size ?: 0

        override fun onBindViewHolder(holder: SubItemViewHolder, position: Int) {
            // getOrNull skips binding when position lies outside the current list. The helper is
            // set before bindData so the tile's click listener can reach it.
            items?.getOrNull(position)?.run {
                holder.setActionHelper(cardCallback)
                holder.bindData(this)
            }
        }

        class SubItemViewHolder(itemView: View) : BaseCardHolder<SubVideoItem>(itemView) {
            private val cover = itemView.findViewById<StaticImageView>(IdRes.cover)
            private val title = itemView.findViewById<TextView>(IdRes.title)
            private val coverLeftText1 =
                itemView.findViewById<VectorTextView>(IdRes.cover_left_text1)
            private val coverLeftText2 =
                itemView.findViewById<VectorTextView>(IdRes.cover_left_text2)
            private val coverRightText =
                itemView.findViewById<TintTextView>(IdRes.cover_right_text)

            init {
                // Registered once per tile holder. It reads data at click time, so a recycled tile
                // opens the item it currently shows.
                itemView.setOnClickListener {
                    getActionHelper()?.jumpWithUri(itemView.context, data)
                }
            }

            override fun bindData() {
                ImageLoader.getInstance().loadImage(data.cover, cover)
                title.setTextOrHide(data.title)
                coverLeftText1.setTextWithIcon(
                    data.coverLeftText1,
                    data.coverLeftIcon1,
                    StringIds.index_card_text_video_meta
                )
                // The second left cover text is hidden on every bind, whatever the item holds.
                coverLeftText2.visibility = View.GONE
                coverRightText.setTextOrHide(data.coverRightText)
            }
        }
    }
}
