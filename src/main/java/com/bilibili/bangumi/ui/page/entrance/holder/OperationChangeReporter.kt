/*
 * Sends the click event for an operation module's change action, named by page; a null module type
 * or id is sent as an empty string.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder

object OperationChangeReporter {
    fun reportChangeClick(pageName: String?, moduleType: String?, moduleId: String?) {
        EventReporter2.reportClick(false, "pgc.$pageName.operation.change.click", ParamsBuilder.newBuilder()
            .put("module_type", moduleType ?: "")
            .put("module_id", moduleId ?: "")
            .getParams()
        )
    }
}
