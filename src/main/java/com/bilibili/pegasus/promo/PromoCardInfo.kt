package com.bilibili.pegasus.promo

/**
 * What a feed page tells its cards of its layout: one card a row (the alternate style) or two (the
 * first style, the default where a card has no page info).
 */
interface PromoCardInfo {

    fun isSingleColumn(): Boolean

    /** The single-column layout: card reports name it promo type 3, the other 2. */
    fun isAlternateStyle(): Boolean = isSingleColumn()

    /** The first, two-column style that ad cards are told of ("style_1"). */
    fun isStyle1(): Boolean = !isSingleColumn()
}
