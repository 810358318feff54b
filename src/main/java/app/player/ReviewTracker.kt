/*
 * Both reports build the same page event from a ReviewMediaBase and differ only in pageId. The
 * from code fills the from slot, param's id fills seasonId and mediaId fills the mediaId slot.
 */
package app.player

import com.bilibili.bangumi.data.page.review.ReviewMediaBase

/**
 * 点评页面的 :infoeyes 事件上报。
 */
object ReviewTracker {
    @JvmStatic
    fun reportReviewDisplay(mediaBase: ReviewMediaBase, from: Int) {
        // When param is null the seasonId slot carries "0" rather than an empty string.
        InfoEyesReporter.send(
            PgcPageEvent(
                "pgc_datadisplay",
                from.toString(),
                (mediaBase.param?.id ?: 0).toString(),
                mediaId = mediaBase.mediaId.toString()
            )
        )
    }

    @JvmStatic
    fun reportShortReviewList(mediaBase: ReviewMediaBase, from: Int) {
        InfoEyesReporter.send(
            PgcPageEvent(
                "pgc_shortreview_list",
                from.toString(),
                (mediaBase.param?.id ?: 0).toString(),
                mediaId = mediaBase.mediaId.toString()
            )
        )
    }
}
