/*
 * Registers the small three-cover card: viewType reports CardTypes2.smallThreeCover(), and
 * createHolder inflates the small three-cover layout under parent without attaching it and wraps
 * the view in the shared ThreePicV3ViewHolder, which does all binding.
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
 * Equal to cardType [CardTypes2.smallThreeCover()]
 */
class SmallThreeCoverCard : BaseCard<ThreePicV3ViewHolder, ThreePicV3Item>() {
    override val viewType: Int get() {
        return CardTypes2.smallThreeCover()
    }

    companion object {

        fun createHolder(parent: ViewGroup): ThreePicV3ViewHolder {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_pegasus_list_item_small_three_cover, parent, false)
                .let { ThreePicV3ViewHolder(it) }
        }
    }

}
