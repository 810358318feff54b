/*
 * Reuses the V2 pull-tips card entirely, reporting only a different view type.
 */
package com.bilibili.pegasus.card

import com.bilibili.pegasus.card.base.CardTypes2

class PromoIndexPullTipsAltCard : PromoIndexPullTipsV2Card() {

    override val viewType: Int get() {
        return CardTypes2.indexFeedTipsAlt()
    }
}
