/*
 * Finds the goods card data behind a feed card and keeps it, along with an ad report object and a
 * click handler, in the card's parseAttribute, so each is worked out once per card. Type 4301
 * reads the card's own cardInfo, and -4301 reads the original card inside the repost.
 * bindGoodsCard must run before getRequestId, getCreativeId, reportAdClick and
 * getGoodsAdClickHelper, because all four read the goodsIAdReportInfo that it stores. Until then
 * they return defaults or do nothing.
 */
package com.bilibili.bplus.followingcard.card.goodsCard

import app.player.AdCardProvider
import app.player.AdClickHandler
import app.player.BaseParamsBuilder
import com.bilibili.adcommon.basic.AdReporter
import com.bilibili.adcommon.basic.EnterType
import com.bilibili.adcommon.commercial.AdBundle
import com.bilibili.adcommon.commercial.AdItem
import com.bilibili.adcommon.event.UiEvents
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfoWithATX

object GoodsCardHelper {
    /**
     * 若不是带货卡，此方法返回null；是带货卡时，返回赋值后的goodsCardInfo
     */
    @JvmStatic
    fun bindGoodsCard(card: FollowingCard<Any>): GoodsCardInfoWithATX? {
        // When getGoodsCardInfo finds nothing, this returns null and leaves the report info
        // untouched. Otherwise it fills ctrl and the report info on the cached object and returns
        // that object.
        return getGoodsCardInfo(card)?.also { atx ->
            atx.ctrl = if (card.isRepostCard) {
                (card.cardInfo as RepostFollowingCard<*>).extension?.ctrl
            } else {
                card.extension?.ctrl
            }
            // The stored report object is what the request id, creative id, click report and click
            // handler lookups below depend on.
            card.parseAttribute.goodsIAdReportInfo =
                AdGoodsCard.create(card, atx.adCtx)
        }
    }

    @JvmStatic
    fun bindLocGoodsReport(card: FollowingCard<Any>) {
        // Sets the loc report info only when every link from rcmd to adCtx is non-null; otherwise
        // any earlier value stays.
        card.rcmd?.bizExtraBean?.adCtx?.also {
            card.parseAttribute.goodsLocIAdReportInfo =
                AdGoodsCard.create(card, it)
        }
    }

    @JvmStatic
    fun getRequestId(card: FollowingCard<Any>?): String? {
        // A missing link anywhere in the chain gives an empty string, so callers never receive
        // null from here.
        return card?.parseAttribute?.goodsIAdReportInfo?.getGoodsAtx()?.requestId ?: ""
    }

    @JvmStatic
    fun getCreativeId(card: FollowingCard<Any>?): Long {
        // Returns -1 when the card or its report info is absent.
        return card?.parseAttribute?.goodsIAdReportInfo?.creativeId ?: -1L
    }

    @JvmStatic
    fun getStringOrEmpty(): String {
        return BaseParamsBuilder.buildParams() ?: ""
    }

    /**
     * 4301 为带货卡本身，-4301 为转发的带货卡
     */
    @JvmStatic
    fun getGoodsCardInfo(card: FollowingCard<Any>): GoodsCardInfoWithATX? {
        // A cached non-null value returns at once. A cached null counts as a miss, so cards of
        // other types are examined again on every call; for example, type 0 stores null and
        // returns null each time.
        return card.parseAttribute.goodsCardInfo ?: run {
            var goodsCardInfo: GoodsCardInfoWithATX? = null
            when (card.type) {
                -4301 -> {
                    // Only a RepostFollowingCard whose originalCard is a GoodsCardInfoWithATX
                    // yields a result; any other shape leaves the value null.
                    card.cardInfo.takeIf { it is RepostFollowingCard<*> }?.let { repostFollowingCard ->
                        (repostFollowingCard as RepostFollowingCard<*>).originalCard.let {
                            if (it is GoodsCardInfoWithATX) {
                                goodsCardInfo = it
                            }
                        }
                    }
                }
                4301 -> {
                    card.cardInfo.takeIf { it is GoodsCardInfoWithATX }?.let {
                        goodsCardInfo = it as GoodsCardInfoWithATX
                    }
                }
            }
            // The value is stored even when it is null.
            card.parseAttribute.goodsCardInfo = goodsCardInfo
            goodsCardInfo
        }
    }

    @JvmStatic
    fun reportAdEvent(card: FollowingCard<*>?, event: String) {
        if (card == null) {
            return
        }
        // Cards of other types are ignored without reporting.
        if (card.type == 4301
            || card.type == -4301
        ) {
            getGoodsCardInfo(card as FollowingCard<Any>)?.let {
                // Nothing is reported when the goods card has no adInfo.
                if (it.adInfo != null) {
                    UiEvents.reportEventWithUrl(event, it.adInfo!!.adCb, "")
                }
            }
        }
    }

    @JvmStatic
    fun reportAdClick(card: FollowingCard<*>?, event: String) {
        if (card == null) {
            return
        }
        if (card.type == 4301
            || card.type == -4301
        ) {
            // Nothing is reported if bindGoodsCard never stored report info for this card.
            card.parseAttribute.goodsIAdReportInfo?.let {
                AdReporter.reportEvent(
                    "click",
                    it, AdBundle.Builder().setEventFrom(event).build()
                )
            }
        }
    }

    @JvmStatic
    fun reportClick(iAdInfo: AdItem?, event: String) {
        iAdInfo?.let {
            AdReporter.reportEvent(
                "click",
                it, AdBundle.Builder().setEventFrom(event).build()
            )
        }
    }

    @JvmStatic
    fun getGoodsAdClickHelper(
        card: FollowingCard<*>?,
        listener: AdClickHandler.ClickCallback,
    ): AdClickHandler? {
        // A cached handler wins, so the listener given on later calls is not used. A new handler
        // is built only for goods-card types that already have report info.
        return card?.parseAttribute?.goodsAdClickHelper ?: run {
            val iAdGoodsCard: AdGoodsCard? = card?.parseAttribute?.goodsIAdReportInfo
            if (card != null && iAdGoodsCard != null
                && (card.type == 4301 || card.type == -4301)
            ) {
                val cardProvider: AdCardProvider = object : AdCardProvider {
                    override val clickSource: AdCardProvider.AdClickSource
                        get() = AdCardProvider.AdClickSource(iAdGoodsCard, iAdGoodsCard)
                    override val enterType: EnterType
                        get() = EnterType.DYNAMIC
                }
                val goodsAdClickHelper =
                    AdClickHandler.create(cardProvider, listener)
                // The handler is cached on the card so later calls reuse it.
                card.parseAttribute.goodsAdClickHelper = goodsAdClickHelper
                goodsAdClickHelper
            } else {
                null
            }
        }
    }
}
