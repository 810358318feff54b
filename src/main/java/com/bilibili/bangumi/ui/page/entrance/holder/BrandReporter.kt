/*
 * Sends analytics events for the brand module. Each event name is built from the page name, and
 * parameters are attached with ParamsBuilder. The show and works-click events take tab_id from
 * ProducerViewHolder.currentPageName, which ProducerItemViewModel keeps up to date.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder
import com.bilibili.bangumi.data.page.entrance.CommonCard

object BrandReporter {

    fun reportBrandShow(pageName: String?, oid: String?) {
        // A null page name appears as "null" inside the event name because of the string template,
        // and a null oid is sent as an empty string.
        EventReporter2.reportNow(false, "pgc.$pageName.brands.0.show", ParamsBuilder.newBuilder().put("oid", oid ?: "").put("tab_id", ProducerViewHolder.currentPageName).getParams())
    }

    fun reportBrandLabelClick(pageName: String?, tabId: String?) {
        EventReporter2.report(false, "pgc.$pageName.brands.label.click", ParamsBuilder.newBuilder().put("tab_id", tabId ?: "").getParams())
    }

    fun reportBrandWorksClick(pageName: String?, card: CommonCard?) {
        EventReporter2.report(false, "pgc.$pageName.brands.works.click", ParamsBuilder.newBuilder().put("oid", card?.seasonId?.toString() ?: "").put("tab_id", ProducerViewHolder.currentPageName).getParams())
    }

    fun reportBrandMoreClick(pageName: String?) {
        EventReporter2.report(false, "pgc.$pageName.brands.more.click")
    }
}
