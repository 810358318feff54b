/*
 * Builds the v2 promo sign card for CoverOnlyItem data. It pairs the promoIndexSignV2 view type
 * with a PromoSignViewHolder over the v2 layout.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.pegasus.api.modelv2.CoverOnlyItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class PromoIndexSignV2Card : BaseCard<PromoSignViewHolder, CoverOnlyItem>() {
    override val viewType: Int get() {
        return CardTypes2.promoIndexSignV2()
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): PromoSignViewHolder {
            // Apart from the layout, the only difference from PromoIndexSignCard is false for v1,
            // which the holder forwards to setV1.
            return PromoSignViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    AppResources4.LayoutIds.bili_app_list_item_promo_index_sign_v2, parent,
                    false
                ), false
            )
        }
    }
}
