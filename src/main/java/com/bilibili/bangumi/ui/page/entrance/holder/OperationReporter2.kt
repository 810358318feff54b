package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder
import com.bilibili.adcommon.basic.AdReporter
import com.bilibili.adcommon.commercial.AdItem
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter

internal class OperationReporter {
    companion object {
        @JvmStatic
        fun reportShow(pageName: String?, child: CommonCard?) {
            // A null pageName becomes the text "null" in the event ID. A missing child or field is
            // sent as "null" for oid, item_id and season_type.
            val eventID = "pgc.$pageName.operation.0.show"
            val params = ParamsBuilder.newBuilder()
                    .put("oid", "${child?.seasonId}")
                    .put("module_type", child?.moduleType ?: "")
                    .put("module_id", child?.moduleId ?: "")
                    .put("item_id", "${child?.itemId}")
                    .put("season_type", "${child?.seasonType}").getParams()

            // The show event uses EventReporter2.c. The click and follow events use
            // EventReporter2.a.
            EventReporter2.c(false, eventID, params)
        }

        @JvmStatic
        fun reportClick(pageName: String?, child: CommonCard?) {
            val eventID = "pgc.$pageName.operation.works.click"
            val params = ParamsBuilder.newBuilder()
                    .put("oid", "${child?.seasonId ?: ""}")
                    .put("module_type", child?.moduleType ?: "")
                    .put("module_id", child?.moduleId ?: "")
                    .put("item_id", "${child?.itemId}")
                    .put("season_type", "${child?.seasonType}")
                    .getParams()

            EventReporter2.a(false, eventID, params)

            // Static-style cards must also be AdItem instances, or this cast throws
            // ClassCastException.
            if (child != null && child.moduleType == HomeEntranceAdapter.getStaticStyle()) {
                AdReporter.reportDownload(child as AdItem)
            }
        }

        @JvmStatic
        fun reportFollow(pageName: String?, hasFollow: Boolean, child: CommonCard?) {
            // The event names the action taken: not yet followed sends follow.click, already
            // followed sends unfollow.click.
            val action = StringBuilder()
            action.append("pgc.$pageName")
            if (!hasFollow) {
                action.append(".operation.follow.click")
            } else {
                action.append(".operation.unfollow.click")
            }
            val params = ParamsBuilder.newBuilder()
                    .put("oid", "${child?.seasonId ?: ""}")
                    .put("module_type", child?.moduleType ?: "")
                    .put("module_id", child?.moduleId ?: "")
                    .put("season_type", "${child?.seasonType ?: ""}").getParams()

            EventReporter2.a(false, action.toString(), params)
        }
    }
}
