/*
 * Defines the card for the smallCoverAI type, which reuses the shared SmallCoverViewHolder with
 * the v7 layout instead of declaring its own holder.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.pegasus.api.modelv2.SmallCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class SmallCoverV7Card : BaseCard<SmallCoverViewHolder, SmallCoverItem>() {
    override val viewType: Int get() {
        return CardTypes2.smallCoverAI()
    }

    companion object {
        /**
         * The inflated layout must contain the title, cover and desc ids that SmallCoverViewHolder
         * looks up in its constructor.
         */
        fun createViewHolder(viewParent: ViewGroup): SmallCoverViewHolder {
            val inflater = LayoutInflater.from(viewParent.context)
            val view = inflater.inflate(
                AppResources4.LayoutIds.bili_pegasus_list_item_small_cover_v7,
                viewParent,
                false
            )
            return SmallCoverViewHolder(view)
        }
    }
}
