/*
 * Declares the simple two-item card type. It inflates its own layout but reuses the shared
 * TwoItemCardHolder for binding, and it reports its view type as CardTypes2.twoItemV2Simple().
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import appcommon.R
import com.bilibili.pegasus.api.modelv2.TwoItemCardItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class TwoItemV2Card : BaseCard<TwoItemCardHolder, TwoItemCardItem>() {
    companion object {
        fun create(parent: ViewGroup): TwoItemCardHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bili_card_v2_two_item_v2, parent, false)
            return TwoItemCardHolder(view)
        }
    }

    override val viewType: Int get() {
        return CardTypes2.twoItemV2Simple()
    }
}
