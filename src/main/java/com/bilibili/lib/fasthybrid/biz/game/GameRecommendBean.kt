/*
 * Holds the list of recommended games that the adapter displays.
 */
package com.bilibili.lib.fasthybrid.biz.game

import android.support.annotation.Keep

@Keep
data class GameRecommendBean(
        var navigateAppList: List<GameRecommendItem>? = null
)
