/*
 * Declares the old dislike card type, whose holder is a FeedbackCard built from the dislike layout
 * without being attached to the parent; the view type is fixed and does not depend on the item.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import common.R

class DislikeCard() : BaseCard<FeedbackCard, BasicIndexItem>() {
    override val viewType: Int get() = CardTypes2.dislikeOld()

    companion object {
        fun create(parent: ViewGroup) = FeedbackCard(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_pegasus_list_item_dislike_v5_new, parent, false)
        )
    }
}
