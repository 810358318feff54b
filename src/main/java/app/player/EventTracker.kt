/*
 * Reports season follow-status events through EventReporter2 with the keys seasonid, status and
 * to_status, each left out when null. The four report methods differ only in which EventReporter2
 * call they make. reportShow and reportClick share the private params helper, and statusName maps
 * numeric status codes to labels.
 */
package app.player

class EventTracker {

    companion object {

        @JvmStatic
        fun reportSeasonStatus(eventId: String, seasonId: String?, status: String?, toStatus: String?) {

            // Uses reportCustom here, while reportSeasonEvent below sends identical parameters
            // through report.
            EventReporter2.reportCustom(false, eventId, ParamsBuilder.newBuilder()
                    .putIfNotNull("seasonid", seasonId)
                    .putIfNotNull("status", status)
                    .putIfNotNull("to_status", toStatus)
                    .getParams())
        }

        @JvmStatic
        fun reportSeasonEvent(eventId: String, seasonId: String?, status: String?, toStatus: String?) {

            EventReporter2.report(false, eventId, ParamsBuilder.newBuilder()
                    .putIfNotNull("seasonid", seasonId)
                    .putIfNotNull("status", status)
                    .putIfNotNull("to_status", toStatus)
                    .getParams())
        }

        /** An exposure, with the same parameters as reportSeasonEvent. */
        @JvmStatic
        fun reportShow(eventId: String, seasonId: String?, status: String?, toStatus: String?) {
            EventReporter2.reportShow(false, eventId, params(seasonId, status, toStatus))
        }

        /** A click, with the same parameters as reportSeasonEvent. */
        @JvmStatic
        fun reportClick(eventId: String, seasonId: String?, status: String?, toStatus: String?) {
            EventReporter2.reportClick(false, eventId, params(seasonId, status, toStatus))
        }

        /**
         * Builds a fresh map on each call, so no parameters carry over between reports.
         */
        private fun params(seasonId: String?, status: String?, toStatus: String?) = ParamsBuilder.newBuilder()
                .putIfNotNull("seasonid", seasonId)
                .putIfNotNull("status", status)
                .putIfNotNull("to_status", toStatus)
                .getParams()

        /**
         * 将状态转换为字符串
         */
        @JvmStatic
        fun statusName(status: Int): String {
            // Codes 1, 2 and 3 map to will, watching and watched; any other value, including 0 or
            // a negative, gives unknown.
            when (status) {
                1 -> return "will"
                2 -> return "watching"
                3 -> return "watched"
                else -> return "unknown"
            }

        }
    }

}
