package com.bilibili.pegasus.card

import com.bilibili.pegasus.card.base.CardTypes

/**
 * Only the card type differs. With this type, child binding branches on goTo with icon-id
 * descriptions.
 */
class ThreeItemGoToCard : ThreeItemCard() {
    override fun getCardType(): Int = CardTypes.threeItemGoTo()
}
