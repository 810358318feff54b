/*
 * Sends the timeline section's show and click events through EventReporter2, each with an event id
 * built from the source tag and a parameter map from ParamsBuilder. Every call reports the tab as
 * tabPosition minus three, so the view model's starting tab of 3 is sent as 0. A null sourceTag is
 * written into the id as the text null by string interpolation.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder
import com.bilibili.bangumi.data.page.entrance.Episode

object TimelineReporter {
    fun reportEpisodeShow(sourceTag: String?, episode: Episode, tabPosition: Int) {
        EventReporter2.reportShow(
            false,
            "pgc.$sourceTag.timeline.0.show",
            ParamsBuilder.newBuilder()
                .put("oid", episode.seasonId.toString())
                .put("season_type", episode.seasonType.toString())
                .put("tab_id", (tabPosition - 3).toString())
                .getParams()
        )
    }

    fun reportCompleteClick(sourceTag: String?, tabPosition: Int) {
        EventReporter2.reportClick(
            false,
            "pgc.$sourceTag.timeline.complete.click",
            ParamsBuilder.newBuilder()
                .put("tab_id", (tabPosition - 3).toString())
                .getParams()
        )
    }

    fun reportDateClick(sourceTag: String?, tabPosition: Int) {
        EventReporter2.reportClick(
            false,
            "pgc.$sourceTag.timeline.date.click",
            ParamsBuilder.newBuilder()
                .put("tab_id", (tabPosition - 3).toString())
                .getParams()
        )
    }

    /**
     * A null season id or type is sent as an empty value rather than left out of the parameters.
     */
    fun reportWorksClick(
        sourceTag: String?,
        seasonId: String?,
        seasonType: String?,
        tabPosition: Int
    ) {
        EventReporter2.reportClick(
            false,
            "pgc.$sourceTag.timeline.works.click",
            ParamsBuilder.newBuilder()
                .put("tab_id", (tabPosition - 3).toString())
                .put("oid", seasonId ?: "")
                .put("season_type", seasonType ?: "")
                .getParams()
        )
    }
}
