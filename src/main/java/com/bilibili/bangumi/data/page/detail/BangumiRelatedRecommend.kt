/*
 * Holds relations, cards, recommended seasons, an optional activity and a raw cm_config JSON
 * object, and exposes a filtered view of the cards.
 */
package com.bilibili.bangumi.data.page.detail

import android.support.annotation.Keep

import com.alibaba.fastjson.JSONObject
import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason

@Keep
data class BangumiRelatedRecommend(
    var relates: List<Relation> = emptyList(),
    var card: List<Card> = emptyList(),
    var season: List<BangumiRecommendSeason> = emptyList(),
    var activity: BangumiOperationActivities? = null,
    var cm_config: JSONObject? = null
) {

    /**
     * Builds a new list on every access, keeping only cards whose re_type is 0 in their original
     * order; an empty card list gives an empty result.
     */
    val valueCard: ArrayList<Card>
        get() {
            val such = ArrayList<Card>()
            for (card in card) {
                if (card.re_type == 0) {
                    such.add(card)
                }
            }
            return such
        }

}
