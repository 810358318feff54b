package com.bilibili.pegasus.card

import com.bilibili.pegasus.card.base.CardTypes

/**
 * Only the card type differs. With this type, children get plain texts plus a badge.
 */
class ThreeItemBadgeCard : ThreeItemCard() {
    override fun getCardType(): Int = CardTypes.threeItemBadge()
}
