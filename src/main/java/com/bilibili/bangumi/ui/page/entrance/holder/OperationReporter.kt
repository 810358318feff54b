/*
 * Builds and sends exposure and click events for operation cards. Each event is named
 * pgc.<pageName>.operation.<action> and carries the card's season, module and season type fields,
 * plus item for shows and works clicks. A null page name appears as the text null in the event ID.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder
import com.bilibili.adcommon.basic.AdReporter
import com.bilibili.adcommon.commercial.AdItem
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter

class OperationReporter {
    companion object {

       /**
        * Card fields are sent through toString, so a missing season, item or season type is sent
        * as the text null rather than empty.
        */
       @JvmStatic fun reportShow(pageName: String?, card: CommonCard?) {
            EventReporter2.reportExposure(false,"pgc.$pageName.operation.0.show", ParamsBuilder.newBuilder()
                .put("oid", card?.seasonId.toString())
                .put("module_type", card?.moduleType ?: "")
                .put("module_id", card?.moduleId ?: "")
                .put("item_id", card?.itemId.toString())
                .put("season_type", card?.seasonType.toString())
                .getParams()
            )
        }
         /**
          * Sends the same works click event and fields as reportClick, but without the download
          * report for static-style cards.
          */
         @JvmStatic fun reportOperationClick(pageName: String?, card: CommonCard?) {


             EventReporter2.reportClick(false, "pgc.$pageName.operation.works.click", ParamsBuilder.newBuilder()
                 .put("oid", card?.seasonId.toString())
                 .put("module_type", card?.moduleType ?: "")
                 .put("module_id", card?.moduleId ?: "")
                 .put("item_id", card?.itemId.toString())
                 .put("season_type", card?.seasonType.toString())
                 .getParams()
             )
        }

        @JvmStatic
        fun reportClick(pageName: String?, child: CommonCard?) {
            // Unlike reportShow, a null season ID here becomes an empty string, while item ID and
            // season type still render null as text.
            val eventID = "pgc.$pageName.operation.works.click"
            val params = ParamsBuilder.newBuilder()
                    .put("oid", "${child?.seasonId ?: ""}")
                    .put("module_type", child?.moduleType ?: "")
                    .put("module_id", child?.moduleId ?: "")
                    .put("item_id", "${child?.itemId}")
                    .put("season_type", "${child?.seasonType}")
                    .getParams()

            EventReporter2.reportClick(false, eventID, params)

            // Static-style cards must also be AdItem instances, or this cast throws
            // ClassCastException.
            if (child != null && child.moduleType == HomeEntranceAdapter.getStaticStyle()) {
                AdReporter.reportDownload(child as AdItem)
            }
        }

        @JvmStatic
        fun reportFollow(pageName: String?, hasFollow: Boolean, child: CommonCard?) {
            // The action ID depends on the current state: a card not yet followed reports follow,
            // and a followed one reports unfollow.
            val action = StringBuilder()
            action.append("pgc.$pageName")
            if (!hasFollow) {
                action.append(".operation.follow.click")
            } else {
                action.append(".operation.unfollow.click")
            }
            // No item_id is sent for follow events; a null season ID or season type becomes an
            // empty string.
            val params = ParamsBuilder.newBuilder()
                    .put("oid", "${child?.seasonId ?: ""}")
                    .put("module_type", child?.moduleType ?: "")
                    .put("module_id", child?.moduleId ?: "")
                    .put("season_type", "${child?.seasonType ?: ""}").getParams()

            EventReporter2.reportClick(false, action.toString(), params)
        }
    }
}
