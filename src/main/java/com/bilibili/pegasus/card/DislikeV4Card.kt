/*
 * Registers the dislike4 card kind and inflates its layout into a CloseDislikeCard holder.
 * DislikeV4NewCard uses the same holder type with a different layout.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.R
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class DislikeV4Card : BaseCard<CloseDislikeCard, BasicIndexItem>() {
    override val viewType: Int get() = CardTypes2.dislike4()

    companion object {
        // The view is not attached here, and parent only supplies its layout params.
        fun create(parent: ViewGroup): CloseDislikeCard {
            return CloseDislikeCard(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.bili_pegasus_list_item_dislike_v4, parent, false)
            )
        }
    }
}
