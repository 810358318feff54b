/*
 * Registers the small-cover card under the view type from CardTypes2.smallCoverV4(), building
 * SmallCoverViewHolder2 instances from the bili_card_v2_small_cover_v4 layout.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.pegasus.api.modelv2.SmallCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class SmallCoverCreator : BaseCard<SmallCoverViewHolder2, SmallCoverItem>() {

    companion object {
        fun createViewHolder(viewParent: ViewGroup): SmallCoverViewHolder2 {
            // Passing the parent with false applies its layout params without attaching the view,
            // so attaching is left to the caller.
            val itemView = LayoutInflater.from(viewParent.context)
                .inflate(AppResources4.LayoutIds.bili_card_v2_small_cover_v4, viewParent, false)
            return SmallCoverViewHolder2(itemView)
        }
    }

    override val viewType: Int get() = CardTypes2.smallCoverV4()
}
