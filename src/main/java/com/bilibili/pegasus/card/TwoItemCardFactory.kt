/*
 * Builds the two-entry recommendation card: create inflates its layout into a TwoItemCardHolder
 * without attaching it to the parent, and viewType ties the card to its type from CardTypes2.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4.LayoutIds
import com.bilibili.pegasus.api.modelv2.TwoItemCardItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class TwoItemCardFactory : BaseCard<TwoItemCardHolder, TwoItemCardItem>() {

    companion object {
        fun create(parent: ViewGroup): TwoItemCardHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.bili_card_v2_two_item_v2_new, parent, false)
            return TwoItemCardHolder(view)
        }
    }

    override val viewType: Int get() = CardTypes2.twoItemV2ExpBannerRcmd()
}
