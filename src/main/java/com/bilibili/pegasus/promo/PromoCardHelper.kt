package com.bilibili.pegasus.promo

import android.view.ViewGroup

/** A feed page that takes a card's player container when the card comes on screen. */
interface PromoCardHelper {
    fun bindContainer(container: ViewGroup?)
}
