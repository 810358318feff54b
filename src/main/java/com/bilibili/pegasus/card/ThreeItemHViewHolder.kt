/*
 * Binds a card of up to three entries, each with a name, description, avatar, official icon and
 * either a channel-subscribe or a follow button. Slot 0, 1 or 2 owns a fixed set of views and
 * shows the entry at that index of `data.items`. Listeners set in init read `data` when tapped:
 * slot taps jump to the slot's entry, and the more view or a long press opens the three-point
 * menu. bindUpperItem chooses the button per entry and wires its result back into `data.items`.
 * This keeps the selected state in the bound model for later binds.
 */
package com.bilibili.pegasus.card

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.R
import app.player.dpToPx
import app.player.loadAvatar
import app.player.setIconOrHide

import com.bilibili.app.comm.channelsubscriber.widgets.ChannelSubscribeButton
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.pegasus.api.modelv2.ThreeItemHItem
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.relation.widget.FollowButton

class ThreeItemHViewHolder(itemView: View) : BaseCardHolder<ThreeItemHItem>(itemView) {

    private val moreView: View = itemView.findViewById(R.id.more)
    private val upper1Layout: LinearLayout = itemView.findViewById(R.id.upper_1)
    private val upper2Layout: LinearLayout = itemView.findViewById(R.id.upper_2)
    private val upper3Layout: LinearLayout = itemView.findViewById(R.id.upper_3)
    private val name1View: TextView = itemView.findViewById(R.id.name_1)
    private val name2View: TextView = itemView.findViewById(R.id.name_2)
    private val name3View: TextView = itemView.findViewById(R.id.name_3)
    private val desc1View: TextView = itemView.findViewById(R.id.desc_1)
    private val desc2View: TextView = itemView.findViewById(R.id.desc_2)
    private val desc3View: TextView = itemView.findViewById(R.id.desc_3)
    private val follow1Button: ChannelSubscribeButton = itemView.findViewById(R.id.follow_1)
    private val follow2Button: ChannelSubscribeButton = itemView.findViewById(R.id.follow_2)
    private val follow3Button: ChannelSubscribeButton = itemView.findViewById(R.id.follow_3)
    private val upperFollow1Button: FollowButton = itemView.findViewById(R.id.upper_follow_1)
    private val upperFollow2Button: FollowButton = itemView.findViewById(R.id.upper_follow_2)
    private val upperFollow3Button: FollowButton = itemView.findViewById(R.id.upper_follow_3)
    private val avatar1View: ScalableImageView = itemView.findViewById(R.id.avatar_1)
    private val avatar2View: ScalableImageView = itemView.findViewById(R.id.avatar_2)
    private val avatar3View: ScalableImageView = itemView.findViewById(R.id.avatar_3)
    private val officialIcon1: ImageView = itemView.findViewById(R.id.desc_official_1)
    private val officialIcon2: ImageView = itemView.findViewById(R.id.desc_official_2)
    private val officialIcon3: ImageView = itemView.findViewById(R.id.desc_official_3)
    private val bottomDescView: TextView = itemView.findViewById(R.id.bottom_desc)

    init {
        // A plain tap opens the three-point menu anchored on the more view.
        moreView.setOnClickListener { getActionHelper()?.showThreePointMenu(this@ThreeItemHViewHolder, moreView) }
        val upperClickListener = View.OnClickListener { view ->
            val id = view.id
            // With no item list the tap is ignored; the same holds when the list has no entry at
            // the tapped slot's index.
            val upperList = data.items ?: return@OnClickListener
            // The view id picks the index. For example, upper_3 maps to items[2], which is null
            // for a two-entry list, so nothing happens.
            val targetItem = when (id) {
                R.id.upper_1 -> upperList.getOrNull(0)
                R.id.upper_2 -> upperList.getOrNull(1)
                R.id.upper_3 -> upperList.getOrNull(2)
                else -> null
            } ?: return@OnClickListener
            getActionHelper()?.jumpToUri(itemView.context, targetItem)
        }
        upper1Layout.setOnClickListener(upperClickListener)
        upper2Layout.setOnClickListener(upperClickListener)
        upper3Layout.setOnClickListener(upperClickListener)
        // A long press anywhere on the card opens the same menu with the extra `true` flag.
        // Returning true consumes the long press.
        itemView.setOnLongClickListener {
            getActionHelper()?.showThreePointMenu(this@ThreeItemHViewHolder, moreView, true)
            true
        }
    }

    override fun bindData() {
        val threeItemH = data
        // A slot is bound only when the list has an entry at its index; getOrNull keeps a short
        // list from throwing.
        threeItemH.items?.getOrNull(0)?.let { value ->
            name1View.text = value.title
            desc1View.text = value.desc
            // The callback writes the updated entry back at index 0 of the list found in `data`
            // when it runs, which need not be the list captured by this bind.
            bindUpperItem(value, follow1Button, upperFollow1Button, 0) {
                val threeItemH2 = data
                threeItemH2.items?.set(0, it)
            }
            // Passes 6 dp, converted to pixels, for the large-avatar card type and 4 dp for every
            // other type.
            avatar1View.loadAvatar(value.cover, value.coverType, if (viewType == CardTypes2.CardTypeIds.largeAvatarType()) {
                dpToPx(6.0F).toFloat()
            } else {
                dpToPx(4.0F).toFloat()
            })
            officialIcon1.setIconOrHide(value.officialIcon)
        }
        threeItemH.items?.getOrNull(1)?.let { value ->
            name2View.text = value.title
            desc2View.text = value.desc
            bindUpperItem(value, follow2Button, upperFollow2Button, 1) {
                val threeItemH2 = data
                threeItemH2.items?.set(1, it)
            }
            avatar2View.loadAvatar(value.cover, value.coverType, if (viewType == CardTypes2.CardTypeIds.largeAvatarType()) {
                dpToPx(6.0F).toFloat()
            } else {
                dpToPx(4.0F).toFloat()
            })
            officialIcon2.setIconOrHide(value.officialIcon)
        }
        threeItemH.items?.getOrNull(2)?.let { value ->
            name3View.text = value.title
            desc3View.text = value.desc
            bindUpperItem(value, follow3Button, upperFollow3Button, 2) {
                val threeItemH2 = data
                threeItemH2.items?.set(2, it)
            }
            avatar3View.loadAvatar(value.cover, value.coverType, if (viewType == CardTypes2.CardTypeIds.largeAvatarType()) {
                dpToPx(6.0F).toFloat()
            } else {
                dpToPx(4.0F).toFloat()
            })
            officialIcon3.setIconOrHide(value.officialIcon)
        }
        bindMoreButton(moreView)
        // The bottom line shows the card-level title, not any entry's title.
        bottomDescView.text = threeItemH.title
    }

    // Channel items show a subscribe button, all others a follow button.
    private fun bindUpperItem(
        items: ThreeItemHItem.Items,
        button: ChannelSubscribeButton,
        followButton: FollowButton,
        position: Int,
        callback: (ThreeItemHItem.Items) -> Unit
    ) {
        // Only the exact event "channel_subscribe" takes this branch. A missing descButton or any
        // other event shows the follow button instead.
        if (items.descButton?.event == "channel_subscribe") {
            button.visibility = View.VISIBLE
            followButton.visibility = View.GONE
            getActionHelper()?.bindChannelSubscribe(
                this, button, items,
                items.descButton, items.param?.toLongOrNull() ?: 0L, items.descButton?.selected == 1
            ) { isSubscribed ->
                // Keep the subscription state of the current item at this position in the bound data.
                val threeItemH = data
                // The entry is looked up again by position in the current data rather than taken
                // from the captured `items`. If the list has no entry at `position`, the new state
                // is dropped.
                threeItemH.items?.getOrNull(position)?.let { itemAtPosition ->
                    itemAtPosition.descButton?.selected = if (isSubscribed) 1 else 0
                }
            }
        } else {
            // Exactly one of the two buttons is visible per slot, set on every bind so a reused
            // holder shows the right one.
            button.visibility = View.GONE
            followButton.visibility = View.VISIBLE
            getActionHelper()?.bindFollowButton(
                followButton, items, items.param?.toLongOrNull() ?: 0L, items.descButton, fragment
            ) { isFollowed ->
                items.descButton?.selected = isFollowed
                callback(items)
            }
        }
    }
}
