package app.player

import kotlin.jvm.JvmStatic

object LongReviewFoldTracker {
    /**
     * 折叠长评列表页面埋点
     *
     * @param seasonId    剧集id
     * @param mediaId     媒体id
     * @param from        来源
     */
    @JvmStatic
    fun reportLongReviewFold(seasonId: Int, mediaId: Int, from: Int) {
        // Page view for the folded long review list; all ids are sent as strings.
        InfoEyesReporter.send(PgcPageEvent("pgc_longreviewfold_list", from.toString(), seasonId.toString(),
                mediaId = mediaId.toString()))
    }
}
