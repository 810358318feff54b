/*
 * Builds the promo sign card for CoverOnlyItem data. It pairs the promoIndexSign view type with a
 * PromoSignViewHolder inflated from the promo index sign layout.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.pegasus.api.modelv2.CoverOnlyItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class PromoIndexSignCard: BaseCard<PromoSignViewHolder, CoverOnlyItem>() {
    override val viewType: Int get() {
        return CardTypes2.promoIndexSign()
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): PromoSignViewHolder {
            // The trailing true is the holder's v1 flag, which it hands to LoginHintImage.setV1 on
            // every bind.
            return PromoSignViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    AppResources4.LayoutIds.bili_app_list_item_promo_index_sign, parent,
                    false
                ), true
            )
        }
    }
}
