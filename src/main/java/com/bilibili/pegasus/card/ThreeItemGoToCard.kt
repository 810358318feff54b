/*
 * Three item card variant whose children bind through bindChildGoToPlain, keyed by goTo.
 */
package com.bilibili.pegasus.card

import com.bilibili.pegasus.card.base.CardTypes2

class ThreeItemGoToCard : ThreeItemCard() {
    override val viewType: Int get() = CardTypes2.threeItemGoTo()
}
