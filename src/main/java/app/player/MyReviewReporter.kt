/*
 * Sends analytics events for the user's own reviews screen, split across two page ids:
 * pgc_myreview_works for the works list and pgc_myreview_longreview for the long-review list. The
 * count methods send a page event with the count as a decimal string. The click methods send a
 * click event tagged with an action name and, where the input allows, the media id and the review
 * id. No state is kept, so each call is independent and calls may come in any order.
 */
package app.player

import com.bilibili.bangumi.data.page.review.RecommendReview
import com.bilibili.bangumi.data.page.review.ReviewMediaBase
import kotlin.jvm.JvmStatic

/**
* 我的长评信息上报
*/
object MyReviewReporter {

    @JvmStatic
    fun reportMyReviewWorks(count: Int) {
        InfoEyesReporter.send(
            PgcPageEvent(
                "pgc_myreview_works",
                count.toString()
            )
        )
    }

    @JvmStatic
    fun reportMyReviewLongReview(count: Int) {
        InfoEyesReporter.send(
            PgcPageEvent(
                "pgc_myreview_longreview",
                count.toString()
            )
        )
    }

    /**
     * Cover taps and editor taps on a work share the same page id and media id, and are told apart
     * only by the action string.
     */
    @JvmStatic
    fun reportWorksCover(mediaBase: ReviewMediaBase) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_myreview_works",
                "click_works_cover",
                mediaId = mediaBase.mediaId.toString()
            )
        )
    }

    @JvmStatic
    fun reportWorksEditor(mediaBase: ReviewMediaBase) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_myreview_works",
                "click_works_editor",
                mediaId = mediaBase.mediaId.toString()
            )
        )
    }

    @JvmStatic
    fun reportLongReviewContent(review: RecommendReview) {
        // When the review has no media, the media id falls back to an empty string, so the event
        // is still sent and still carries the review id.
        val mediaId = review.media?.mediaId?.toString() ?: ""
        val reviewId = review.reviewId.toString()
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_myreview_longreview",
                "click_longreview_content",
                mediaId = mediaId,
                reviewId = reviewId
            )
        )
    }

    /**
     * Carries no ids, only the page and the action, so every tap on the "more" entry is counted
     * the same way.
     */
    @JvmStatic
    fun reportLongReviewMore() {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_myreview_longreview",
                "click_longreview_more"
            )
        )
    }

    @JvmStatic
    fun reportLongReviewEditor(review: RecommendReview) {
        // Uses the same media-id fallback as reportLongReviewContent; only the action name
        // differs.
        val mediaId = review.media?.mediaId?.toString() ?: ""
        val reviewId = review.reviewId.toString()
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_myreview_longreview",
                "click_longreview_editor",
                mediaId = mediaId,
                reviewId = reviewId
            )
        )
    }

    @JvmStatic
    fun reportLongReviewDelete(review: RecommendReview) {
        // Uses the same fallback again, so a delete tap on a review without media still reports
        // its review id.
        val mediaId = review.media?.mediaId?.toString() ?: ""
        val reviewId = review.reviewId.toString()
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_myreview_longreview",
                "click_longreview_delete",
                mediaId = mediaId,
                reviewId = reviewId
            )
        )
    }

}
