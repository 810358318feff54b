/*
 * Sends analytics events for the player's end page: one exposure when it is shown, and one click
 * event each for replay, next episode and share, all keyed by season id and season type. Each
 * method builds a fresh parameter map and hands it to EventReporter2, so the methods share no
 * state and can be called in any order.
 */
package com.bilibili.bangumi.player.endpage

import app.player.EventReporter2
import app.player.ParamsBuilder

object EndPageReporter2 {
    fun showEndPage(seasonId: String, seasonType: String, isInteractive: Boolean) {
        val paramsBuilder = ParamsBuilder.newBuilder()
            .put("season_type", seasonType)
            .put("seasonid", seasonId)
        // The ep_type key is added only for interactive content; otherwise the map carries just
        // the two season keys.
        if (isInteractive) {
            paramsBuilder.put("ep_type", "iv")
        }
        EventReporter2.reportExposure(false, "pgc.pgc-video-detail.player-endpage.0.show", paramsBuilder.getParams())
    }

    fun clickReplay(seasonId: String, seasonType: String, isInteractive: Boolean) {
        val paramsBuilder = ParamsBuilder.newBuilder()
            .put("season_type", seasonType)
            .put("seasonid", seasonId)
        if (isInteractive) {
            paramsBuilder.put("ep_type", "iv")
        }
        EventReporter2.reportClick(false, "pgc.pgc-video-detail.player-endpage.replay.click", paramsBuilder.getParams())
    }

    /**
     * Unlike the other events, next-episode clicks never carry ep_type.
     */
    fun clickNextEp(seasonId: String, seasonType: String) {
        EventReporter2.reportClick(false, "pgc.pgc-video-detail.player-endpage.next.click", ParamsBuilder.newBuilder()
            .put("season_type", seasonType)
            .put("seasonid", seasonId)
            .getParams()
        )
    }

    fun clickShare(seasonId: String, seasonType: String, isInteractive: Boolean) {
        val paramsBuilder = ParamsBuilder.newBuilder()
            .put("season_type", seasonType)
            .put("seasonid", seasonId)
        if (isInteractive) {
            paramsBuilder.put("ep_type", "iv")
        }
        EventReporter2.reportClick(false, "pgc.pgc-video-detail.player-endpage.share.click", paramsBuilder.getParams())
    }
}
