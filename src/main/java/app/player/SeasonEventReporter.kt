/*
 * Sends an event through EventReporter2.reportCustom with only a seasonid parameter, which is left
 * out when null.
 */
package app.player

/**
 * 带上 season 的统一上报类
 */
class SeasonEventReporter {
    companion object {

        @JvmStatic
        fun reportSeasonEvent(eventId: String, seasonId: String?) {

            EventReporter2.reportCustom(false, eventId, ParamsBuilder.newBuilder()
                    .putIfNotNull("seasonid", seasonId)
                    .getParams())
        }

    }
}
