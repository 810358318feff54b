/*
 * Renders a card with a title, a "more" button and three recommendation tiles, filling each tile
 * from the entry at the same index in the bound item's list. The companion inflates the card
 * layout and wraps it in the holder. The holder looks up its views once. Its click listeners, set
 * in init, read `data` only when tapped, so they act on whatever item was bound last. bindData
 * copies the title, the more text and each entry's cover, title, description and badge into the
 * views.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.player.R
import app.player.findView
import app.player.setTextOrHide

import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.ThreeItemHV4Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.components.BangumiRecommendLayout

class ThreeItemHV4Card : BaseCard<ThreeItemHV4Card.ThreeItemHV4ViewHolder, ThreeItemHV4Item>() {
    override val viewType: Int get() = CardTypes2.threeItemHV4()

    companion object {
        // Passing `parent` lets the layout params be resolved against it, while `false` leaves the
        // view unattached so the caller can attach it.
        public fun createViewHolder(parent: ViewGroup): ThreeItemHV4ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_pegasus_list_item_three_item_h_v4, parent, false)
            return ThreeItemHV4ViewHolder(view)
        }
    }

    class ThreeItemHV4ViewHolder(itemView: View) : BaseCardHolder<ThreeItemHV4Item>(itemView) {

        private val moreButton: TintTextView = findView(R.id.view_more) as TintTextView
        private val titleView: TintTextView = findView(R.id.title) as TintTextView
        private val recommendLayout1: BangumiRecommendLayout = findView(R.id.rcmd_layout_1) as BangumiRecommendLayout
        private val recommendLayout2: BangumiRecommendLayout = findView(R.id.rcmd_layout_2) as BangumiRecommendLayout
        private val recommendLayout3: BangumiRecommendLayout = findView(R.id.rcmd_layout_3) as BangumiRecommendLayout

        init {
            // The more target is read from `data.moreUri` on each click, not captured here.
            moreButton.setOnClickListener {
                getActionHelper()?.jumpWithUri(itemView.context, data, data.moreUri)
            }
            val clickListener = View.OnClickListener { view ->
                val id = view.id
                // With no item list, a tile tap is ignored.
                val items = data.items ?: return@OnClickListener
                // Maps the tapped tile's view id to a list index. For example, tapping
                // rcmd_layout_2 with two entries picks items[1]. With only one entry, getOrNull(1)
                // is null and the click does nothing.
                val clickedItem = when (id) {
                    R.id.rcmd_layout_1 -> items.getOrNull(0)
                    R.id.rcmd_layout_2 -> items.getOrNull(1)
                    R.id.rcmd_layout_3 -> items.getOrNull(2)
                    else -> null
                } ?: return@OnClickListener
                getActionHelper()?.jumpToUri(itemView.context, clickedItem)
            }
            // All three tiles share one listener and are told apart only by view id, so the ids in
            // the `when` above must match these layouts.
            arrayOf(recommendLayout1, recommendLayout2, recommendLayout3).forEach { layout ->
                layout.setOnClickListener(clickListener)
            }
        }

        override fun bindData() {
            titleView.text = data.title
            moreButton.setTextOrHide(data.moreText)
            val layouts = arrayOf(recommendLayout1, recommendLayout2, recommendLayout3)
            // Walks the entries in order and pairs entry n with tile n. Entries past the third get
            // no tile from getOrNull and are skipped.
            data.items?.forEachIndexed { index, item ->
                layouts.getOrNull(index)?.apply {
                    setCover(item.cover)
                    setTitle(item.title)
                    setDescription(item.desc)
                    // A null, empty or whitespace-only badge hides the badge instead of showing
                    // blank text.
                    if (!item.badge.isNullOrBlank()) {
                        setBadge(item.badge)
                        // Only "purple" has its own badge color; everything else falls back to pink.
                        setBadgeColor(when (item.badgeColor) {
                            "purple" -> R.color.pegasus_special_badge_bg
                            else -> R.color.pink
                        })
                    } else {
                        hideBadge()
                    }
                }
            }
        }
    }
}
