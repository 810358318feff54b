/*
 * Adapts a following-feed goods card to the AdData and AdItem interfaces, so ad code can read its
 * fields. The companion create stores the card's ad info only for goods card types, and stores the
 * GoodsATX tracking data for every card. Each getter reads from one of these, or from the
 * FeedExtra converted from the ad info's extra. When any link is null, it falls back to a fixed
 * default such as 0, "" or false.
 */
package com.bilibili.bplus.followingcard.card.goodsCard

import app.player.AdData
import app.player.GoodsCardConverter

import com.bilibili.adcommon.apkdownload.bean.WhiteApk
import com.bilibili.adcommon.basic.model.ButtonBean
import com.bilibili.adcommon.basic.model.FeedExtra
import com.bilibili.adcommon.commercial.AdDefaults
import com.bilibili.adcommon.commercial.AdItem
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsATX
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfo

class AdGoodsCard : AdData, AdItem {
    private var followingCard: FollowingCard<*>? = null
    private var goodsCardInfo: GoodsCardInfo? = null
    private var goodsAtx: GoodsATX? = null
    /**
     * Reported by getIsButtonShow; it stays false unless setButtonShow is called, because create
     * never sets it.
     */
    private var buttonShow = false

    fun setButtonShow(buttonShow: Boolean) {
        this.buttonShow = buttonShow
    }

    fun getGoodsAtx(): GoodsATX? {
        return goodsAtx
    }

    override fun getIsAdLoc() = goodsAtx?.isAdLoc ?: false

    override fun getIsAd() = goodsAtx?.isAd ?: false

    override fun getAdCb() = goodsCardInfo?.adCb ?: ""

    override fun getSrcId() = goodsAtx?.sourceId?.toLong() ?: 0L

    override fun getAdIndex() = goodsAtx?.index ?: 0L

    override fun getIp() = goodsAtx?.clientIp ?: ""

    /**
     * These are fixed values: getServerType is always -1 and getId is always 0, whatever the card
     * holds.
     */
    override fun getServerType() = -1L

    override fun getResourceId() = goodsAtx?.resourceId?.toLong() ?: 0L

    override fun getId() = 0L

    override fun getIsButtonShow() = buttonShow

    override fun getCardIndex() = goodsAtx?.cardIndex?.toLong() ?: 0L

    override fun getCardType() = goodsCardInfo?.cardType?.toString() ?: ""

    override fun getCmMark() = goodsAtx?.cmMark?.toLong() ?: 0L

    override fun getRequestId() = goodsAtx?.requestId ?: ""

    /**
     * Unlike the other numeric getters, a missing creative id falls back to -1 rather than 0.
     */
    override fun getCreativeId() = goodsCardInfo?.creativeId ?: -1L

    override fun getCreativeType() = goodsCardInfo?.creativeType?.toLong() ?: 0L

    /**
     * The single show and click URLs are always null; tracking URLs come only from the list
     * getters backed by the converted extra.
     */
    override fun getShowUrl(): String? = null

    override fun getClickUrl(): String? = null

    override fun getShowUrls(): List<String>? = getExtra()?.showUrls

    override fun getClickUrls(): List<String>? = getExtra()?.clickUrls

    /**
     * Converts goodsCardInfo's extra on every call, so each extra-based getter below runs its own
     * conversion.
     */
    fun getExtra(): FeedExtra? =
        GoodsCardConverter.toFeedExtra(goodsCardInfo?.extra)

    override fun useAdWebV2(): Boolean = getExtra()?.useAdWebV2 ?: false

    override fun buttonBean(): ButtonBean? = getExtra()?.card?.button

    override fun callupUrl(): String = getExtra()?.card?.callUpUrl ?: ""

    override fun jumpUrl(): String = getExtra()?.card?.jumpUrl ?: ""

    override fun clickUrls(): List<String>? = getExtra()?.clickUrls

    override fun openWhitelist(): List<String>? = getExtra()?.openWhitelist

    override fun downloadWhitelist(): List<WhiteApk>? = getExtra()?.downloadWhitelist

    override fun getAvId(): Long = AdDefaults.getDefaultValue(this)

    companion object {
        @JvmStatic
        fun create(card: FollowingCard<*>, atx: GoodsATX?)= AdGoodsCard().apply {
            // Only goods card types carry ad info in their body
            when (card.type) {
                -4301,
                4301 -> {
                    followingCard = card
                    // Only types -4301 and 4301 are read; other types leave goodsCardInfo null, so
                    // the card-based getters return their defaults.
                    goodsCardInfo = GoodsCardHelper.getGoodsCardInfo(card as FollowingCard<Any>)?.adInfo
                }
                else -> {
                }
            }
            // Set for every card type. For example, type 100 with an ATX flagged as an ad gives
            // getIsAd true but an empty getAdCb.
            goodsAtx = atx
        }
    }
}
