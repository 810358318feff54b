/*
 * First pull-tips card variant: createHolder inflates bili_app_list_item_promo_index_pull_tips
 * into a PromoIndexPullTipsHolder, and viewType returns CardTypes2.indexFeedTipsV1().
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import common.R

class PromoIndexPullTipsCard : BaseCard<PromoIndexPullTipsHolder, BasicIndexItem>() {

    override val viewType: Int get() {
        return CardTypes2.indexFeedTipsV1()
    }

    companion object {
        fun createHolder(parent: ViewGroup): PromoIndexPullTipsHolder {
            return PromoIndexPullTipsHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_app_list_item_promo_index_pull_tips, parent, false))
        }
    }
}
