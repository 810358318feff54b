/*
 * Reads the display fields of an ad goods card for the CardParser interface. Each override
 * delegates to a public helper that walks adInfo.extra.card. The text and count helpers return ""
 * or 0 when any link in that chain is null.
 */
package com.bilibili.bplus.followingcard.card.goodsCard

import android.content.Context

import app.player.CardParser

import com.bilibili.bplus.followingcard.api.entity.OriginalUser
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCardInfoWithATX
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils

class GoodsCardAdExtractor(private val context: Context?, private val cardFactory: GoodsCardState?) : CardParser<GoodsCardInfoWithATX> {
    /**
     * Publish time comes from adInfo.createTime, not from extra.card like the other fields.
     */
    override fun getPublishTime(obj: GoodsCardInfoWithATX): Long = getCreateTime(obj as GoodsCardInfoWithATX)

    override fun getOriginUser(obj: GoodsCardInfoWithATX): OriginalUser? = getAdverUser(obj as GoodsCardInfoWithATX)

    override fun getReplyCount(obj: GoodsCardInfoWithATX): Long = getCommentNum(obj as GoodsCardInfoWithATX)

    override fun getAuthorName(obj: GoodsCardInfoWithATX): String? = getAdverName(obj as GoodsCardInfoWithATX)

    override fun getImageUrl(obj: GoodsCardInfoWithATX): String? = getCoverUrl(obj as GoodsCardInfoWithATX)

    override fun getIntro(obj: GoodsCardInfoWithATX): String? = getDynamicText(obj as GoodsCardInfoWithATX)

    fun getDynamicText(cardInfo: GoodsCardInfoWithATX): String? {
        val goodsCardInfoWithATX = cardInfo
        return goodsCardInfoWithATX.adInfo?.extra?.card?.dynamicText ?: ""
    }

    /**
     * Only the first cover is used; a null or empty cover list yields "".
     */
    fun getCoverUrl(cardInfo: GoodsCardInfoWithATX): String? = cardInfo.adInfo?.extra?.card?.covers?.getOrNull(0)?.url ?: ""

    override fun getTitle(cardInfo: GoodsCardInfoWithATX): String = cardInfo.adInfo?.extra?.card?.title ?: ""

    fun getAdverName(cardInfo: GoodsCardInfoWithATX): String? = cardInfo.adInfo?.extra?.card?.adver?.adverName ?: ""

    fun getCommentNum(cardInfo: GoodsCardInfoWithATX): Long = cardInfo.adInfo?.extra?.card?.commentNum ?: 0L

    /**
     * Returns null rather than an empty user when the ad has no adver; otherwise builds the user
     * from adverId, adverName and adverLogo.
     */
    fun getAdverUser(cardInfo: GoodsCardInfoWithATX): OriginalUser? = cardInfo.adInfo?.extra?.card?.adver?.let {
        OriginalUser(it.adverId, it.adverName, it.adverLogo)
    }

    /**
     * True only when a first cover exists and FollowingTextUtils.isGif accepts its url; no cover
     * gives false.
     */
    fun hasValidCover(cardInfo: GoodsCardInfoWithATX): Boolean = cardInfo.adInfo?.extra?.card?.covers?.getOrNull(0)?.let {
        FollowingTextUtils.isGif(it.url)
    } ?: false

    fun getCreateTime(cardInfo: GoodsCardInfoWithATX): Long = cardInfo.adInfo?.createTime ?: 0L
}
