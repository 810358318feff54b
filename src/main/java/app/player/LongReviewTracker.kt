/*
 * Sends page-view and click tracking events for the long-review list page through
 * InfoEyesReporter.
 */
package app.player

import kotlin.jvm.JvmStatic

object LongReviewTracker {
    /**
     * 长评列表页面埋点
     *
     * @param seasonId  剧集id
     * @param mediaId   媒体id
     * @param from      来源
     */
    @JvmStatic
    fun reportLongReviewList(seasonId: Int, mediaId: Int, from: Int) {
        // Ids become strings; from precedes seasonId positionally.
        InfoEyesReporter.send(PgcPageEvent("pgc_longreview_list", from.toString(), seasonId.toString(),
                mediaId = mediaId.toString()))
    }

    /**
     * 长评列表：长评详情点击
     */
    @JvmStatic
    fun reportLongReviewDetailClick(title: String) {
        InfoEyesReporter.send(PgcClickEvent("pgc_longreview_list", "click_longreview_detail", title = title))
    }
}
