package com.bilibili.pegasus.card

import android.view.ViewGroup
import com.bilibili.pegasus.api.modelv2.SmallCoverV2Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

/** The half-width video card with its like button (small_cover_v2_action): SmallCoverV2Card's holder. */
class SmallCoverV2ActionCard : BaseCard<SmallCoverV2Card.SmallCoverV2ViewHolder, SmallCoverV2Item>() {

    override val viewType: Int get() = CardTypes2.smallCoverV2Action()

    companion object {
        fun create(parent: ViewGroup) = SmallCoverV2Card.createViewHolder(parent)
    }
}
