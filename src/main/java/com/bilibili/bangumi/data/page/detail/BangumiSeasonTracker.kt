package com.bilibili.bangumi.data.page.detail

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import tv.danmaku.android.log.BLog

/**
 * Notes each season that the detail page loads or refreshes (null when the request gave none).
 */
object BangumiSeasonTracker {

    @JvmStatic
    fun track(season: BangumiUniformSeason?) {
        BLog.i("BangumiSeasonTracker", "season ${season?.seasonId} type ${season?.seasonType} status ${season?.status}")
    }
}
