/*
 * Sends a click event named pgc.<type>.sug.words.click carrying the suggested word's module, item,
 * title and link exactly as passed. A null type appears as "null" in the event name.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder

object SuggestWordReporter {
    fun reportSuggestWordClick(type: String?, moduleId: String, moduleType: String, itemId: String, title: String, link: String) {
        EventReporter2.reportEvent(false, "pgc." + type + ".sug.words.click",
                ParamsBuilder.newBuilder()
                        .put("module_id", moduleId)
                        .put("module_type", moduleType)
                        .put("item_id", itemId)
                        .put("title", title)
                        .put("link", link)
                        .getParams())
    }
}
