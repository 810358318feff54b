/*
 * Reports item exposure, status and close events through EventReporter2 with oid, item_id and
 * season_type. These arguments are non-null here and are always put. reportItemClose uses
 * reportCustom, while the other two use report.
 */
package app.player

/**
 * item 上报
 */
class ItemReporter {


    companion object {

        @JvmStatic
        fun reportItemShow(eventId: String, oId: String, itemId: String, seasonType: String) {
            EventReporter2.report(false, eventId, ParamsBuilder.newBuilder()
                    .put("oid", oId)
                    .put("item_id", itemId)
                    .put("season_type", seasonType)
                    .getParams())
        }

        @JvmStatic
        fun reportItemStatus(eventId: String, oId: String, itemId: String, seasonType: String, status: Int) {
            // status is sent as its decimal string, so 2 becomes "2" rather than a label as in
            // EventTracker.statusName.
            EventReporter2.report(false, eventId, ParamsBuilder.newBuilder()
                    .put("oid", oId)
                    .put("item_id", itemId)
                    .put("season_type", seasonType)
                    .put("status", status.toString())
                    .getParams())
        }

        @JvmStatic
        fun reportItemClose(eventId: String, oId: String, itemId: String, seasonType: String) {
            EventReporter2.reportCustom(false, eventId, ParamsBuilder.newBuilder()
                    .put("oid", oId)
                    .put("item_id", itemId)
                    .put("season_type", seasonType)
                    .getParams())
        }
    }

}
