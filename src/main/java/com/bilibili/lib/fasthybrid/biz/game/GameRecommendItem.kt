/*
 * One recommended game: its id, name, logo URL, type and display labels.
 */
package com.bilibili.lib.fasthybrid.biz.game

import android.support.annotation.Keep

@Keep
data class GameRecommendItem(
        var appId: String = "",
        var name: String = "",
        var logo: String = "",
        var type: Int = 1,
        var labelList: List<String>? = null
)
