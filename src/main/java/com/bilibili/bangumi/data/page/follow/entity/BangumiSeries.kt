/*
 * Carries the series items that fetchSeries emits, empty when the list key is absent.
 */
package com.bilibili.bangumi.data.page.follow.entity

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class BangumiSeries {

    @JSONField(name = "list")
    var list: List<SeriesItem> = emptyList()

}
