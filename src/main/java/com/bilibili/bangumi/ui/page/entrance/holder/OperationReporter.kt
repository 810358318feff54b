package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2
import app.player.ParamsBuilder
import com.bilibili.bangumi.data.page.entrance.CommonCard

class OperationReporter {
    companion object {

       /**
        * Exposure event. With a null card, oid, item_id and season_type are sent as the text
        * "null", while module_type and module_id become empty.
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
          * Click event with the same parameters as reportShow, under the works.click id.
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
    }
}
