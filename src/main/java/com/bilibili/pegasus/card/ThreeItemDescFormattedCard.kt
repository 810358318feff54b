/*
 * Three item card variant whose children bind their descriptions through bindChildGoToFormatted.
 */
package com.bilibili.pegasus.card

import com.bilibili.pegasus.card.base.CardTypes2

class ThreeItemDescFormattedCard : ThreeItemCard() {
    override val viewType: Int get() = CardTypes2.threeItemV1H1()
}
