/*
 * Defines a banner card variant that inflates its view and reports its view type through
 * CardTypes2.fallback(), reusing BannerViewHolder for binding.
 */
package com.bilibili.pegasus.card

import android.view.ViewGroup
import com.bilibili.pegasus.card.base.CardTypes2

class FallbackCard : BannerCard() {

    companion object {

        fun create(viewParent: ViewGroup): BannerViewHolder {
            val view = BannerCardViewFactory.inflateCardView(
                    viewParent, CardTypes2.fallback())
            return BannerViewHolder(view, CardTypes2.fallback())
        }
    }

    override val viewType: Int get() {
        return CardTypes2.fallback()
    }
}
