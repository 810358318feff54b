/*
 * Sends a click event named pgc.<type>.operation.works.click with the card's module type, module
 * id and item id. A null card yields empty module fields and an item_id of "null".
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder
import com.bilibili.bangumi.data.page.entrance.CommonCard

object OperationClickReporter {
    fun reportOperationClick(type: String?, card: CommonCard?) {
        EventReporter2.reportEvent(false, "pgc." + type + ".operation.works.click",
                ParamsBuilder.newBuilder()
                        .put("module_type", card?.moduleType ?: "")
                        .put("module_id", card?.moduleId ?: "")
                        .put("item_id", card?.itemId.toString())
                        .getParams())
    }
}
