/*
 * Builds the big VIP status card: create inflates its layout into a VipCardHolder that is not yet
 * attached to the parent, and viewType returns the vipCard type from CardTypes2.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4.LayoutIds
import com.bilibili.pegasus.api.modelv2.VipCardItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class VipCardFactory : BaseCard<VipCardHolder, VipCardItem>() {

    override val viewType: Int get() = CardTypes2.vipCard()

    companion object {
        fun create(parent: ViewGroup): VipCardHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.bili_card_big_vip_status, parent, false)
            return VipCardHolder(view)
        }
    }
}
