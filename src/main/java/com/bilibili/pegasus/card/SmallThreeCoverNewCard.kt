/*
 * Registers the newer small three-cover card: it reuses ThreePicV3ViewHolder with its own layout,
 * so that layout must contain every view id the holder looks up, or the holder's non-null fields
 * get null during construction.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.R
import com.bilibili.pegasus.api.modelv2.ThreePicV3Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

/**
 * [ThreePicV3Item] small card.
 * Equal to cardType [CardTypes2.smallThreeCoverV2()]
 */
class SmallThreeCoverNewCard : BaseCard<ThreePicV3ViewHolder, ThreePicV3Item>() {
    override val viewType: Int get() {
        return CardTypes2.smallThreeCoverV2()
    }

    companion object {

        fun createHolder(parent: ViewGroup): ThreePicV3ViewHolder {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_pegasus_list_item_small_three_cover_new, parent, false)
                .let { ThreePicV3ViewHolder(it) }
        }
    }
}
