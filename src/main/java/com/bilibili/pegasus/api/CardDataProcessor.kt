/*
 * Finishes the items parsed from one feed card. The card must be known either as a built-in card
 * type or, when the JSON has a view_type, as a dynamic card in the "channel_detail" template.
 * Unknown cards, and cards that still hold no items, are reported as failed feed loads and left
 * unchanged. Otherwise every item gets its view type, goto hashes and the source JSON.
 */
package com.bilibili.pegasus.api

import app.player.ErrorReporter2
import app.player.InfoEyesReporter2
import com.alibaba.fastjson.parser.ParserConfig
import com.alibaba.fastjson.util.TypeUtils
import com.bilibili.bilifeed.FeedManager
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.CardTypes2

class CardDataProcessor : DataProcessor {
    override fun process(datum: IndexDataPackage) {
        val json = datum.json
        val cardType = json.getString("card_type")
        if (cardType.isNullOrBlank()) {
            return
        }
        val cardTypeId = cardType.hashCode()
        val cte = CardTypes2.getCardType(cardTypeId)
        val viewType = json.getString("view_type")
        // A view_type of "x" gives the hash of "dynamic_x"; a blank one gives id 0 and skips the
        // template lookup.
        val (dynamicViewTypeId, dynamicCard) = if (viewType.isNullOrBlank()) {
            0 to false
        } else {
            ("dynamic_$viewType").hashCode() to true
        }
        val hasCTE = cte != null
        // takeIf yields null for non-dynamic cards, so the template is never queried for them and
        // hasDynTemplate stays false.
        val hasDynTemplate = FeedManager.instance
            .getTemplate("channel_detail")
            .takeIf { dynamicCard }
            ?.hasCardInfo(dynamicViewTypeId) ?: false
        if (!hasCTE && !hasDynTemplate) {
            InfoEyesReporter2.reportFeedLoad(
                "channel_detail",
                null,
                cardType,
                false
            )
            return
        }
        // Only cards with a dynamic template get a fallback; built-in types with no parsed items
        // are reported and skipped.
        if (datum.size() == 0) {
            if (!hasDynTemplate) {
                InfoEyesReporter2
                    .reportFeedLoad(
                        "channel_detail",
                        null,
                        cardType,
                        false
                    )
                return
            }
            // Nothing parsed yet: read the raw card as a plain item for the dynamic template
            try {
                TypeUtils.cast(json, BasicIndexItem::class.java, ParserConfig.getGlobalInstance())?.let {
                    datum.add(it)
                }
            }catch (e: Exception){
                ErrorReporter2.report(e)
            }
            // The cast may return null or throw, so the count is checked again before stamping.
            if (datum.size() == 0) {
                InfoEyesReporter2
                    .reportFeedLoad(
                        "channel_detail",
                        null,
                        cardType,
                        false
                    )
                return
            }
        }
        for (item in datum) {
            // When both ids exist, the dynamic template id wins over the card type id.
            item?.viewType = if (hasDynTemplate) dynamicViewTypeId else cardTypeId
            // Any?.hashCode() gives 0 for a null cardGoto or goTo.
            item?.cardGotoType = item?.cardGoto.hashCode()
            item?.gotoType = item?.goTo.hashCode()
            item?.jsonObj = json
        }
    }
}
