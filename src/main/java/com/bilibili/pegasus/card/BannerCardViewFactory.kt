/*
 * Builds the item view for a banner card from two layouts: an outer container chosen by card type,
 * with a banner layout added into it. Each banner card class passes its own type here and hands
 * the view to a BannerViewHolder.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.R
import com.bilibili.pegasus.card.base.CardTypes2

object BannerCardViewFactory {

    /**
     * Each known type sets both layout ids in one branch. For example, doubleBannerV16New pairs
     * the banner_2_1_new banner with the double_new container. Any other type returns an empty,
     * uninflated View.
     */
    fun inflateCardView(viewParent: ViewGroup, viewType: Int): View {
        val layoutContainer: Int
        val layoutBanner: Int
        val inflater = LayoutInflater.from(viewParent.context)

        layoutContainer = when (viewType) {
            CardTypes2.singleBanner34() -> {
                layoutBanner = R.layout.bili_card_v2_banner_34_10
                R.layout.bili_card_v2_banner_container_single
            }
            CardTypes2.singleBannerV16() -> {
                layoutBanner = R.layout.bili_card_v2_banner_2_1
                R.layout.bili_card_v2_banner_container_single
            }
            CardTypes2.doubleBannerV1() -> {
                layoutBanner = R.layout.bili_card_v2_banner_34_10
                R.layout.bili_card_v2_banner_container_double
            }
            CardTypes2.doubleBannerV1New() -> {
                layoutBanner = R.layout.bili_card_v2_banner_34_10_new
                R.layout.bili_card_v2_banner_container_double_new
            }
            CardTypes2.doubleBannerV16() -> {
                layoutBanner = R.layout.bili_card_v2_banner_2_1
                R.layout.bili_card_v2_banner_container_double
            }
            CardTypes2.doubleBannerV16New() -> {
                layoutBanner = R.layout.bili_card_v2_banner_2_1_new
                R.layout.bili_card_v2_banner_container_double_new
            }
            else -> return View(viewParent.context)
        }
        // The parent supplies layout params, but attachToRoot false keeps the container out of it.
        // The cast throws if the container layout's root is not a ViewGroup.
        val container = inflater.inflate(layoutContainer, viewParent, false) as ViewGroup
        // The banner is inflated against the container for its layout params, then added
        // explicitly, so it follows any children declared in the container layout.
        container.addView(inflater.inflate(layoutBanner, container, false))
        return container
    }
}
