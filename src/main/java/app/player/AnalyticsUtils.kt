/*
 * Sends analytics events through EventReporter2, building each parameter map with ParamsBuilder so
 * that null arguments are left out rather than sent. The short reportEvent overload delegates to
 * the full one. reportCancelEvent goes through reportCustom and carries only season type and
 * season id.
 */
package app.player

/**
 * 封装通用上报方法
 */
class AnalyticsUtils {

    companion object AnalyticsReporter {

        /**
         * 公用上报
         */
        @JvmStatic
        fun reportEvent(eventId: String, seasonType: String?, seasonId: String?, styleId: String?, mid: String?) {
            EventReporter2.report(false, eventId, ParamsBuilder.newBuilder()
                    .putIfNotNull("season_type", seasonType)
                    .putIfNotNull("seasonid", seasonId)
                    .putIfNotNull("mid", mid)
                    .putIfNotNull("styleid", styleId)
                    .getParams()
            )
        }

        @JvmStatic
        fun reportEvent(eventId: String, seasonType: String?, seasonId: String?) {
            // Passing null for styleId and mid means those two keys never appear in the map.
            reportEvent(eventId, seasonType, seasonId, null, null)
        }

        @JvmStatic
        fun reportCancelEvent(eventId: String, seasonType: String?, seasonId: String?) {
            EventReporter2.reportCustom(false, eventId, ParamsBuilder.newBuilder()
                    .putIfNotNull("season_type", seasonType)
                    .putIfNotNull("seasonid", seasonId)
                    .getParams())
        }

    }
}
