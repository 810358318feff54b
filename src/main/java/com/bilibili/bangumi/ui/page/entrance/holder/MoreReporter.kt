/*
 * Sends click analytics for a module's more action. Each function builds the event id from the
 * page name and puts module type, id and url into the params, turning a null into "". All three
 * functions currently build the same event. The callers choose one for each click source.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder

internal object MoreReporter {

    fun reportMoreClick(pageName: String?, moduleType: String?, moduleId: String?, url: String?) {
        // A Kotlin template prints null as "null", so a null pageName gives
        // "pgc.null.operation.more.click", while "home" gives "pgc.home.operation.more.click".
        val eventID = "pgc.$pageName.operation.more.click"

        val params = ParamsBuilder.newBuilder()
                .put("module_type", moduleType?:"")
                .put("module_id", moduleId?:"")
                .put("url", url?:"").getParams()

        EventReporter2.reportClick(false, eventID, params)

    }

    fun reportMoreClickAlt(pageName: String?, moduleType: String?, moduleId: String?, url: String?) {
        val eventID = "pgc.$pageName.operation.more.click"

        val params = ParamsBuilder.newBuilder()
                .put("module_type", moduleType?:"")
                .put("module_id", moduleId?:"")
                .put("url", url?:"").getParams()

        EventReporter2.reportClick(false, eventID, params)

    }

    fun reportMoreClickAlt2(pageName: String?, moduleType: String?, moduleId: String?, url: String?) {
        val eventID = "pgc.$pageName.operation.more.click"

        val params = ParamsBuilder.newBuilder()
                .put("module_type", moduleType?:"")
                .put("module_id", moduleId?:"")
                .put("url", url?:"").getParams()

        EventReporter2.reportClick(false, eventID, params)

    }
}
