/*
 * Sends three follow-up events for the video detail page through EventReporter2.report: exposure,
 * follow click and close click. Each event has a fixed event id and the same season_type, seasonid
 * and mid keys, and any key whose value is null is dropped.
 */
package app.player

/**
 *  关注 up 上报
 */
object FollowUpReporter {

    /**
     * 曝光
     */
    fun reportFollowUpShow(seasonType: String?, seasonId: String?, mid: String?) {

        // Nothing is validated, so with all three arguments null the event is still sent, with an
        // empty map.
        EventReporter2.report(false, "pgc.pgc-video-detail.follow-up.0.show", ParamsBuilder.newBuilder()
                .putIfNotNull("season_type", seasonType)
                .putIfNotNull("seasonid", seasonId)
                .putIfNotNull("mid", mid)
                .getParams())
    }

    /**
     * 关注点击
     */
    fun reportFollowUpFollow(seasonType: String?, seasonId: String?, mid: String?) {

        EventReporter2.report(false, "pgc.pgc-video-detail.follow-up.follow.click", ParamsBuilder.newBuilder()
                .putIfNotNull("season_type", seasonType)
                .putIfNotNull("seasonid", seasonId)
                .putIfNotNull("mid", mid)
                .getParams())
    }


    /**
     * 关闭点击
     */
    fun reportFollowUpClose(seasonType: String?, seasonId: String?, mid: String?) {
        EventReporter2.report(false, "pgc.pgc-video-detail.follow-up.close.click", ParamsBuilder.newBuilder()
                .putIfNotNull("season_type", seasonType)
                .putIfNotNull("seasonid", seasonId)
                .putIfNotNull("mid", mid)
                .getParams())
    }

}
