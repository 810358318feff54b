/*
 * Helpers that pick display data from a FollowingCard and pass it to block, or call dataNull when
 * it is absent.
 */
@file:JvmName("CardActionHelper")

package com.bilibili.bplus.followingcard

import com.bilibili.bplus.followingcard.api.entity.BottomInfo
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.GoodLikeInfo

inline fun <T> handleBottomDetails(card: FollowingCard<T>, dataNull: () -> Unit, block: (BottomInfo.BottomDetails) -> Unit) {
    // A repost card keeps its bottom info one display level deeper.
    val configInfo = if (card.isRepostCard()) {
        card.display?.display?.bottomInfo?.detailsList
    } else card.display?.bottomInfo?.detailsList
    // Only the first detail is used. A null or empty list, or blank content, leads to dataNull;
    // because block returns Unit, dataNull never runs after block.
    configInfo?.takeIf { it.isNotEmpty() && !it[0].content.isNullOrBlank() }?.let { infoList ->
        block(infoList[0])
    } ?: dataNull()
}

fun <T> handleGoodLike(card: FollowingCard<T>, dataNull: () -> Unit,  block: (GoodLikeInfo) -> Unit) {
    card.display?.goodLikeInfo?.let {
        block(it)
    } ?: dataNull()
}
