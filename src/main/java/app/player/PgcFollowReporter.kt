/*
 * Reports follow, follow-group and unfollow-cancel clicks on the video detail page through
 * EventReporter2.report. All arguments are non-null and are always put. Numeric statuses pass
 * through the private statusName before they are sent.
 */
package app.player

/**
 * pgc 详情页的关注上报
 */
class PgcFollowReporter {


    companion object {

        /**
         * 关注/取消关注点击
         */
        @JvmStatic
        fun reportFollow(eventFrom: String, seasonType: String, seasonId: String, status: Int, isFollow: Boolean) {

            // The event id embeds eventFrom, so eventFrom "info" with isFollow true gives
            // pgc.pgc-video-detail.info.follow.click.
            val event = if (isFollow)
                "pgc.pgc-video-detail.$eventFrom.follow.click"
            else
                "pgc.pgc-video-detail.$eventFrom.unfollow.click"

            EventReporter2.report(false, event, ParamsBuilder.newBuilder()
                    .put("season_type", seasonType)
                    .put("seasonid", seasonId)
                    .put("status", statusName(status))
                    .getParams())
        }

        /**
         * 点击追番分组
         */
        @JvmStatic
        fun reportFollowGroup(seasonType: String, seasonId: String, status: Int, toStatus: Int) {

            // Both the current and the target status are sent as labels; for example, status 2 and
            // toStatus 3 send watching and watched.
            EventReporter2.report(false, "pgc.pgc-video-detail.info.follow-group.click", ParamsBuilder.newBuilder()
                    .put("season_type", seasonType)
                    .put("seasonid", seasonId)
                    .put("status", statusName(status))
                    .put("to_status", statusName(toStatus))
                    .getParams())
        }

        /**
         * 点击取消不追番
         */
        @JvmStatic
        fun reportUnfollowCancel(seasonType: String, seasonId: String, status: Int) {

            EventReporter2.report(false, "pgc.pgc-video-detail.info.unfollow-cancel.click", ParamsBuilder.newBuilder()
                    .put("season_type", seasonType)
                    .put("seasonid", seasonId)
                    .put("status", statusName(status))
                    .getParams())
        }

        @JvmStatic
        private fun statusName(status: Int): String {
            // Uses the same mapping as EventTracker.statusName: 1, 2 and 3 give will, watching and
            // watched, and anything else gives unknown.
            when (status) {
                1 -> return "will"
                2 -> return "watching"
                3 -> return "watched"
                else -> return "unknown"
            }

        }
    }
}
