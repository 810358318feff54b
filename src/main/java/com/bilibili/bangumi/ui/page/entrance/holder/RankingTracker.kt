/*
 * Sends click events for ranking modules. Each ID is built as
 * pgc.<pageName>.ranking.<action>.click with a tab_id parameter, and follow, unfollow and works
 * clicks also carry oid. A null page name is concatenated as the text null.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder

object RankingTracker {

    fun reportWorksClick(pageName: String?, seasonId: String, tabId: String) {


        EventReporter2.reportClick(
            false, "pgc." + pageName + ".ranking.works.click",
            ParamsBuilder.newBuilder().put("oid", seasonId)

                .put("tab_id", tabId)
                .getParams()
        )
    }

    @JvmStatic
    fun reportFollowClick(
        pageName: String?,
        oid: String,
        tabId: String
    ) {


        EventReporter2.reportClick(
            false, "pgc." + pageName + ".ranking.follow.click",
            ParamsBuilder.newBuilder().put("oid", oid)
                .put("tab_id", tabId)

                .getParams()
        )
    }

    @JvmStatic
    fun reportUnfollowClick(
        pageName: String?,
        oid: String,
        tabId: String
    ) {


        EventReporter2.reportClick(
            false, "pgc." + pageName + ".ranking.unfollow.click",
            ParamsBuilder.newBuilder().put("oid", oid)
                .put("tab_id", tabId)

                .getParams()
        )
    }


    /**
     * Takes no oid; CardClickHandler passes the card's item ID as tabId.
     */
    fun reportCompleteClick(pageName: String?, tabId: String) {


        EventReporter2.reportClick(
            false, "pgc." + pageName + ".ranking.complete.click",
            ParamsBuilder.newBuilder().put("tab_id", tabId)

                .getParams()
        )
    }
}
