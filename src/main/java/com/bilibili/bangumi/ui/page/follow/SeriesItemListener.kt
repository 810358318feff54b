package com.bilibili.bangumi.ui.page.follow

import com.bilibili.bangumi.data.page.follow.entity.SeriesItem

/**
 * @brief 点击事件监听
 */
interface SeriesItemListener {
    // 点击item
    fun onSeriesItemClick(item: SeriesItem?)

    // 关注某一剧集
    fun onSeriesItemFollow(item: SeriesItem?, position: Int)

    // 取消关注
    fun onSeriesItemUnfollow(item: SeriesItem?, position: Int)
}
