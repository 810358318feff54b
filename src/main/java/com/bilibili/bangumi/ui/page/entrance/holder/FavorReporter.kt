/*
 * Builds event ids for the favorites row and sends them through EventReporter2, attaching the
 * card's season fields as parameters. Each id has the form
 * "pgc.<sourceTag>.<section>.<element>.<action>", where the section is my-anime or my-cinema. Show
 * and more-click pick the section from the flow type. Works-click picks it from whether the tag
 * equals the cinema tab.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import com.bilibili.bangumi.data.page.entrance.FavorCard
import com.bilibili.bangumi.ui.page.entrance.BangumiHomeFlowFragment
import app.player.HomeFlowConfig
import app.player.ParamsBuilder
import app.player.EventReporter2

object FavorReporter {
    /**
     * StringBuilder appends a null sourceTag as the text "null", and a null card sends an empty
     * oid. position is zero-based and is sent one-based, so position 0 becomes position_id "1".
     */
    fun reportCardShow(sourceTag: String?, card: FavorCard?, position: Int, homeFlowType: Int) {
        EventReporter2.reportShow(false, StringBuilder("pgc.").apply {
            append(sourceTag)
            if (homeFlowType == BangumiHomeFlowFragment.HomeFlowType.BANGUMI.type) {
                append(".my-anime.0.show")
            } else {
                append(".my-cinema.0.show")
            }
        }.toString(), ParamsBuilder.newBuilder()
                .put("oid", card?.let { it.seasonId.toString() }
                        ?: "")
                .put("position_id", (position + 1).toString())
                .getParams()
        )
    }

    fun reportMoreClick(sourceTag: String?, homeFlowType: Int) {
        EventReporter2.reportClick(false, StringBuilder("pgc.").apply {
            append(sourceTag)
            if (homeFlowType == BangumiHomeFlowFragment.HomeFlowType.BANGUMI.type) {
                append(".my-anime.more.click")
            } else {
                append(".my-cinema.more.click")
            }
        }.toString())
    }

    fun reportWorksClick(sourceTag: String?, card: FavorCard?) {
        EventReporter2.reportClick(false,
                StringBuilder("pgc.").apply {
                    append(sourceTag)
                    // Here the section depends on sourceTag, not the flow type, so any other tag,
                    // null included, reports under my-anime.
                    if (sourceTag == HomeFlowConfig.cinemaTab) {
                        append(".my-cinema.works.click")
                    } else {
                        append(".my-anime.works.click")
                    }
                }.toString(), ParamsBuilder.newBuilder()
                .put("oid", card?.let { it.seasonId.toString() }
                        ?: "")
                .put("season_type", card?.let { it.seasonType.toString() }
                        ?: "")
                .getParams()
        )
    }

}
