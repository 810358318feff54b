/*
 * Registers a second card type, CardTypes2.smallCoverV4New(), that reuses SmallCoverViewHolder2
 * and SmallCoverItem but inflates the bili_card_v2_small_cover_v4_new layout, so both layouts must
 * provide every view id the holder looks up.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.pegasus.api.modelv2.SmallCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class SmallCoverV4NewCreator : BaseCard<SmallCoverViewHolder2, SmallCoverItem>() {
    companion object {
        fun createViewHolder(viewParent: ViewGroup): SmallCoverViewHolder2 {
            val itemView = LayoutInflater.from(viewParent.context)
                .inflate(
                    AppResources4.LayoutIds.bili_card_v2_small_cover_v4_new,
                    viewParent,
                    false
                )
            return SmallCoverViewHolder2(itemView)
        }
    }

    override val viewType: Int get() = CardTypes2.smallCoverV4New()
}
