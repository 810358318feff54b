/*
 * Sends analytics events for the upcoming module. The show event goes through reportNow with
 * position_id, and the works and follow clicks go through report with seasonid and position_id.
 * @JvmStatic lets Java code call these as static methods.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder
import kotlin.jvm.JvmStatic

class UpcomingReporter {

    companion object {

        @JvmStatic
        fun reportUpcomingShow(pageName: String?, positionId: String) {
            EventReporter2.reportNow(false, "pgc.$pageName.upcoming.all.show", ParamsBuilder.newBuilder().put("position_id", positionId).getParams())
        }

        @JvmStatic
        fun reportWorksClick(pageName: String?, seasonId: String, positionId: String) {
            EventReporter2.report(false, "pgc.$pageName.upcoming.works.click", ParamsBuilder.newBuilder().put("seasonid", seasonId).put("position_id", positionId).getParams())
        }

        @JvmStatic
        fun reportFollowClick(pageName: String?, seasonId: String, positionId: String) {
            EventReporter2.report(false, "pgc.$pageName.upcoming.follow.click", ParamsBuilder.newBuilder().put("seasonid", seasonId).put("position_id", positionId).getParams())
        }
    }
}
