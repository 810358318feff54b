/*
 * Registers the dislike5 card kind and inflates its layout into a FeedbackCard holder, unlike the
 * V4 cards, which use CloseDislikeCard.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.R
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class DislikeV5Card : BaseCard<FeedbackCard, BasicIndexItem>() {
    override val viewType: Int get() = CardTypes2.dislike5()

    companion object {
        // The view is not attached here, and parent only supplies its layout params.
        fun create(parent: ViewGroup): FeedbackCard {
            return FeedbackCard(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.bili_pegasus_list_item_dislike_v5, parent, false)
            )
        }
    }
}
