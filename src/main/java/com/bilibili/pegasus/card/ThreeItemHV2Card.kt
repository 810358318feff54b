/*
 * H card with CardTypes2.threeItemHV2New() as its view type, reusing ThreeItemHCard's factories.
 */
package com.bilibili.pegasus.card

import com.bilibili.pegasus.card.base.CardTypes2

class ThreeItemHV2Card : ThreeItemHCard() {
    override val viewType: Int get() = CardTypes2.threeItemHV2New()
}
