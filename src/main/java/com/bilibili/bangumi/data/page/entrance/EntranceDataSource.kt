package com.bilibili.bangumi.data.page.entrance

import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import rx.Observable

/** The entrance pages' data: following a season, and the cards the user has clicked. */
interface EntranceDataSource {
    fun toggleFollow(followed: Boolean, seasonId: Long): Observable<BangumiFollowStatus?>

    fun getClickedIds(): List<Long>

    fun addClickedId(id: Long)
}
