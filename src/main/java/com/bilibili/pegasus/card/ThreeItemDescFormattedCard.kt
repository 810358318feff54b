package com.bilibili.pegasus.card

import com.bilibili.pegasus.card.base.CardTypes

/**
 * Only the card type differs. ThreeItemCardViewHolder uses this type to choose formatted
 * description binding.
 */
class ThreeItemDescFormattedCard : ThreeItemCard() {
    override fun getCardType(): Int = CardTypes.threeItemDescFormatted()
}
