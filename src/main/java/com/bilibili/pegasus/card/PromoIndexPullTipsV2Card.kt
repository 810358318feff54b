/*
 * Second pull-tips card, open so a subclass can override viewType alone. Its createHolder inflates
 * the v2 pull-tips layout into the shared PromoIndexPullTipsHolder, and viewType returns
 * CardTypes2.indexFeedTipsV2().
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import common.R

open class PromoIndexPullTipsV2Card : BaseCard<PromoIndexPullTipsHolder, BasicIndexItem>() {

    override val viewType: Int get() {
        return CardTypes2.indexFeedTipsV2()
    }

    companion object {
        fun createHolder(parent: ViewGroup): PromoIndexPullTipsHolder {
            return PromoIndexPullTipsHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_app_list_item_promo_index_pull_tips_v2, parent, false))
        }

    }
}
