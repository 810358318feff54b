/*
 * Sends analytics for the player's half-screen end page. Each function builds a parameter map with
 * season_type and seasonid, and some add ep_type "iv". The map is handed to EventReporter2 as an
 * exposure event for the show or as a click event for the next, replay and share actions, each
 * under a fixed event id.
 */
package com.bilibili.bangumi.player.endpage

import app.player.EventReporter2
import app.player.ParamsBuilder

object EndPageReporter {

    /**
     * The inner let returns either the builder from the extra put or the unchanged builder, so
     * getParams sees ep_type only when isIv is true.
     */
    fun reportShow(seasonId: String, seasonType: String, isIv: Boolean) {
        ParamsBuilder.newBuilder().put("season_type", seasonType).put("seasonid", seasonId)
                .let { if (isIv) it.put("ep_type", "iv") else it }.getParams().let {
                    EventReporter2.reportExposure(false,
                            "pgc.pgc-video-detail.player-half-endpage.0.show", it)
                }
    }

    /**
     * Unlike the other reports, this one has no isIv parameter, so the next-click event never
     * carries ep_type.
     */
    fun reportNextClick(seasonId: String, seasonType: String) {
        ParamsBuilder.newBuilder().put("season_type", seasonType).put("seasonid", seasonId)
                .getParams().let {
                    EventReporter2.reportClick(false,
                            "pgc.pgc-video-detail.player-half-endpage.next.click", it)
                }
    }

    fun reportReplayClick(seasonId: String, seasonType: String, isIv: Boolean) {
        ParamsBuilder.newBuilder().put("season_type", seasonType).put("seasonid", seasonId)
                .let { if (isIv) it.put("ep_type", "iv") else it }.getParams().let {
                    EventReporter2.reportClick(false,
                            "pgc.pgc-video-detail.player-half-endpage.replay.click", it)
                }
    }

    fun reportShareClick(seasonId: String, seasonType: String, isIv: Boolean) {
        ParamsBuilder.newBuilder().put("season_type", seasonType).put("seasonid", seasonId)
                .let { if (isIv) it.put("ep_type", "iv") else it }.getParams().let {
                    EventReporter2.reportClick(false,
                            "pgc.pgc-video-detail.player-half-endpage.share.click", it)
                }
    }
}
