/*
 * Converts a MultitypeDetail into a BiliVideoDetail. convert reuses one cached BiliVideoDetail on
 * every call, so each result is the same object overwritten by fillDetail, and a caller holding an
 * earlier result sees it change on the next convert. The private converters each build one nested
 * part from the source: stat, owner, owner extension, request user, and pages with their metas.
 */
package com.bilibili.multitypeplayer.utils

import com.bilibili.lib.account.model.VipExtraUserInfo
import com.bilibili.multitypeplayer.api.Meta
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import com.bilibili.multitypeplayer.domain.playpage.bean.PageExtra
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.api.OwnerExt

object VideoDetailMapper {
    /**
     * Set on the first convert and never cleared afterwards.
     */
    private var cachedDetail: BiliVideoDetail? = null
    
    fun convert(detail: MultitypeDetail): BiliVideoDetail {
        val target = cachedDetail ?: BiliVideoDetail().also { cachedDetail = it }
        fillDetail(target, detail)
        return target
    }

    private fun fillDetail(target: BiliVideoDetail, source: MultitypeDetail) {
        target.mAvid = source.id
        target.mTitle = source.title
        target.mCover = source.cover
        target.mDescription = source.intro
        target.mCreatedTimestamp = source.pubtime
        target.mStat = convertStat(source)
        target.mOwner = convertOwner(source)
        target.ownerExt = convertOwnerExt(source)
        target.mRequestUser = convertRequestUser(source)
        // The old list is emptied before it is replaced, so a list taken from an earlier convert
        // result ends up empty.
        target.mPageList?.clear()
        target.mPageList = convertPages(source)
        target.mTid = source.tid
    }

    private fun convertPages(source: MultitypeDetail): List<BiliVideoDetail.Page> {
        return source.pages.map { pageExtra ->
            BiliVideoDetail.Page().also { page ->
                page.mCid = pageExtra.id
                page.mFrom = pageExtra.from
                page.mPage = pageExtra.page
                page.mTitle = pageExtra.title
                page.mMetas = convertMetas(pageExtra)
                page.mLink = pageExtra.link
            }
        }
    }

    private fun convertMetas(pageExtra: PageExtra): List<BiliVideoDetail.Page.Meta> {
        return pageExtra.metas.map { meta: Meta ->
            BiliVideoDetail.Page.Meta().also { result ->
                result.quality = meta.quality
                result.size = meta.size
            }
        }
    }

    private fun convertStat(source: MultitypeDetail): BiliVideoDetail.Stat {
        val stat = BiliVideoDetail.Stat()
        // Play, danmaku and reply counts become strings, while likes, dislikes, coins, favorites
        // and shares are copied unchanged. For example, play 1500 becomes "1500".
        stat.mPlays = source.socializeInfo.play.toString()
        stat.mDanmakus = source.socializeInfo.danmaku.toString()
        stat.mLikes = source.socializeInfo.thumb_up
        stat.mDislikes = source.socializeInfo.thumb_down
        stat.mCoins = source.socializeInfo.coin
        stat.mComments = source.socializeInfo.reply.toString()
        stat.mFavorites = source.socializeInfo.collect
        stat.mShares = source.socializeInfo.share
        return stat
    }

    private fun convertRequestUser(source: MultitypeDetail): BiliVideoDetail.RequestUser {
        val requestUser = BiliVideoDetail.RequestUser()
        // Any nonzero coin number is reduced to 1, so 2 coins gives coin 1.
        requestUser.coin = if (source.coin.coinNumber != 0) 1 else 0
        // A followed upper maps to 0. Anything else, including a missing upper, maps to -999.
        requestUser.mAttention = if (source.upper?.isFollowed() == true) 0 else -999
        // The like and dislike booleans become 1 for true and 0 for false.
        requestUser.mDislike = if (source.isDislike()) 1 else 0
        requestUser.mLike = if (source.isLike()) 1 else 0
        requestUser.mFavorite = source.isFavorited()
        return requestUser
    }

    private fun convertOwner(source: MultitypeDetail): BiliVideoDetail.Owner {
        val owner = BiliVideoDetail.Owner()
        // A missing upper gives an empty face, an empty name and mid 0, so the owner object is
        // always filled.
        owner.face = source.upper?.face ?: ""
        owner.name = source.upper?.name ?: ""
        owner.mid = source.upper?.mid ?: 0
        return owner
    }

    private fun convertOwnerExt(source: MultitypeDetail): OwnerExt {
        val ownerExt = OwnerExt()
        // A missing fans count becomes 0 and is widened to Long.
        ownerExt.fans = (source.upper?.fans ?: 0).toLong()
        ownerExt.vipInfo = convertVipInfo(source)
        return ownerExt
    }

    private fun convertVipInfo(source: MultitypeDetail): VipExtraUserInfo {
        val vipInfo = VipExtraUserInfo()
        // Without an upper, the VipExtraUserInfo keeps the values its constructor gave it.
        source.upper?.let { upper ->
            vipInfo.vipStatus = upper.vipStatue
            vipInfo.vipType = upper.vipType
            vipInfo.endTime = upper.vipDueDate
        }
        return vipInfo
    }
}
