/*
 * Banner card of type doubleBannerV16, which pairs the double container with the 2_1 banner
 * layout.
 */
package com.bilibili.pegasus.card

import android.view.ViewGroup
import com.bilibili.pegasus.card.base.CardTypes2

class DoubleBanner21Card: BannerCard() {

    override val viewType: Int get() {
        return CardTypes2.doubleBannerV16()
    }

    companion object {

        /**
         * The same type picks the layouts and is given to the holder.
         */
        fun createViewHolder(viewParent: ViewGroup): BannerViewHolder {
            return BannerViewHolder(
                BannerCardViewFactory.inflateCardView(
                    viewParent,
                    CardTypes2.doubleBannerV16()
                ), CardTypes2.doubleBannerV16()
            )
        }
    }
}
