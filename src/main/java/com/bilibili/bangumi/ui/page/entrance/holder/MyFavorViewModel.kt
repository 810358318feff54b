/*
 * Backs the favorites row header with observable favor, update-count, visibility and flow-type
 * values for data binding, and routes the more button. onMoreClick always reports the click first.
 * It then opens the favorites page on the cinema or bangumi tab when favorCount is above zero, or
 * the recommendation fragment otherwise.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.ObservableBoolean
import android.databinding.ObservableInt
import com.bilibili.bangumi.data.page.entrance.HomeMinePage
import com.bilibili.bangumi.ui.page.entrance.BangumiHomeFlowFragment
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import app.player.InfoEyesReporter
import app.player.MyFavorFragment
import app.player.PgcClickEvent

class MyFavorViewModel(private val page: HomeMinePage?, private val navigator: EntranceView, homeFlowType: Int, private val sourceTag: String?) {
    val hasFavor = ObservableBoolean((page?.favorCount
            ?: 0) > 0)
    val updateCount = ObservableInt(page?.updateCount
            ?: 0)
    val visible = ObservableBoolean(true)
    val homeFlowType = ObservableInt(homeFlowType)
    fun onMoreClick() {
        FavorReporter.reportMoreClick(sourceTag, homeFlowType.get())
        // With no page the count is treated as 0, so the recommend branch runs.
        if ((page?.favorCount ?: 0) > 0) {
            if (homeFlowType.get() == BangumiHomeFlowFragment.HomeFlowType.CINEMA.type) {
                InfoEyesReporter.send(PgcClickEvent("pgc_cinema_tab", "click_myanime_more"))
                navigator.reportAction("bilibili://main/favorite?tab=cinema")
            } else {
                InfoEyesReporter.send(PgcClickEvent("pgc_chase_homepage", "click_myanime_more"))
                navigator.reportAction("bilibili://main/favorite?tab=bangumi")
            }
        } else {
            // This branch logs under pgc_chase_homepage for either flow type.
            InfoEyesReporter.send(PgcClickEvent("pgc_chase_homepage", "click_myanime_recommend_more"))
            navigator.reportAction("activity://bangumi/single-fragment/", "fragment_class_name" to MyFavorFragment::class.java.name)
        }
    }
}
