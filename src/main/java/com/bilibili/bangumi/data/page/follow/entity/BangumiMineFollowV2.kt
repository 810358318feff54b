/*
 * Holds one page of follow data as parsed by fastjson, mapping snake_case keys such as has_next
 * and follow_list onto the fields. Any missing key leaves an empty list, or true for hasNext.
 */
package com.bilibili.bangumi.data.page.follow.entity

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class BangumiMineFollowV2(
    @JSONField(name = "has_next")
    var hasNext: Boolean = true,
    @JSONField(name = "vip_tip")
    var vipTip: List<BangumiMineFollow.BangumiMineFollowNotice> = emptyList(),
    @JSONField(name = "watched")
    var watchList: MutableList<ItemData> = ArrayList(),
    @JSONField(name = "series")
    var series: MutableList<SeriesItem> = ArrayList(),
    @JSONField(name = "want")
    var want: MutableList<ItemData> = ArrayList(),
    @JSONField(name = "follow_list")
    var followList: MutableList<ItemData> = ArrayList()
)
