/*
 * Three item card variant whose view type makes ThreeItemCardViewHolder bind each child's badge
 * tag.
 */
package com.bilibili.pegasus.card

import com.bilibili.pegasus.card.base.CardTypes2

class ThreeItemBadgeCard : ThreeItemCard() {
    override val viewType: Int get() = CardTypes2.threeItemBadge()
}
